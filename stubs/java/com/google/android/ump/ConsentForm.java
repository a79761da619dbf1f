/* Stand-in for Google UMP's ConsentForm: only the dismissed-listener type that loadAndShowConsentFormIfRequired takes. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
