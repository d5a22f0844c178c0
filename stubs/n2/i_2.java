// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package n2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The banner view. A load answers on the main looper, after the caller has returned, with a
 * failure to the listener the banner holds by then.
 */
public class i_2 extends FrameLayout {

    private d_2 listener;
    private boolean destroyed;

    public i_2(Context context) {
        super(context);
    }

    public void setAdSize(h_2 size) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(d_2 listener) {
        this.listener = listener;
    }

    public void b(g_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.k(new m_2("No ad network here: the banner was not loaded"));
            }
        });
    }

    public void a() {
        destroyed = true;
    }
}
