// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package com.google.android.gms.ads;

/**
 * An ad request, made by its builder.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
