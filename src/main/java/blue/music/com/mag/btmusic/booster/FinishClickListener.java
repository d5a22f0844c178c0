/*
 * Click handler that closes the Booster screen by calling finish on the Booster given at
 * construction.
 */
package blue.music.com.mag.btmusic.booster;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final Booster booster;

    FinishClickListener(Booster booster) {
        this.booster = booster;
    }

    @Override
    public void onClick(View view) {
        booster.finish();
    }
}
