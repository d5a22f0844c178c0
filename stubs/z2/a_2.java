// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package z2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import n2.g_2;
import n2.m_2;

/**
 * The interstitial. A load answers on the main looper with a failure to the callback it was
 * given, so no interstitial ever exists to be shown.
 */
public class a_2 {

    public static void b(Context context, String unitId, g_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.a(new m_2("No ad network here: the interstitial was not loaded")));
    }

    public void e(Activity activity) {
    }
}
