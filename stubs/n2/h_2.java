// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package n2;

import android.content.Context;

/**
 * A banner's size in dp.
 */
public class h_2 {

    public static final h_2 i = new h_2(320, 50);

    final int width;
    final int height;

    h_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static h_2 a(Context context, int widthDp) {
        return new h_2(widthDp, 50);
    }
}
