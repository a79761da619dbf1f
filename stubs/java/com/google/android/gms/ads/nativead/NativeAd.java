/* Stand-in for Google Mobile Ads' NativeAd: only the loaded-listener type; no native ad is ever made. */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
