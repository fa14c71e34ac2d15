// Stand-in for the ads SDK's AdListener: ads are not rebuilt here. No ad ever loads, so none of
// these callbacks is ever called by the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
