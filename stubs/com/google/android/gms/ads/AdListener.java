// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package com.google.android.gms.ads;

/**
 * The banner's listener: loaded, failed, closed and opened, all doing nothing here.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
