/* Stand-in for Google Mobile Ads' LoadAdError: the "no fill" error that AdView and AdLoader report. */
package com.google.android.gms.ads;

public final class LoadAdError {
    private static final int NO_FILL = 3;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No fill.");
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
