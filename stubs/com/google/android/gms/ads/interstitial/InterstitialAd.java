// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * The interstitial. A load answers on the main looper with a failure to the callback it was
 * given, so no interstitial ever exists to be shown.
 */
public class InterstitialAd {

    /**
     * This always fails, unlike the SDK, which fetches an ad.
     */
    public static void load(Context context, String unitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(new LoadAdError("No ad network here: the interstitial was not loaded")));
    }

    public void show(Activity activity) {
    }
}
