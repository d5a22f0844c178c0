/*
 * Applies one dial position on the thread it is posted to. It moves the seek bar, stores and
 * applies the boost level, and vibrates for 40 ms on multiples of five.
 */
package blue.music.com.mag.btmusic.booster;

import android.os.SystemClock;

class ProgressVibrator implements Runnable {

    final RotorProgressListener listener;
    final int progress;

    ProgressVibrator(RotorProgressListener listener, int progress ) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {

        listener.booster.seekBar.setProgress( progress );
        listener.booster.boostLevel = progress;
        listener.booster.applyBoost();

        // Example: progress 35 vibrates, 36 does not.
        if ( progress % 5 == 0 ) {
            listener.booster.vibrator.vibrate( 40 );
        }

        SystemClock.sleep( 50 );
        System.gc();
    }
}
