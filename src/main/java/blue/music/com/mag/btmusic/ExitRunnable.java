/*
 * Exit task that closes the main activity, waits 1.5 seconds, then ends the whole process with
 * System.exit.
 */
package blue.music.com.mag.btmusic;

import android.os.SystemClock;

class ExitRunnable implements Runnable {

    final MainActivity activity;

    ExitRunnable(MainActivity activity) {
        this.activity = activity;
    }


    public void run() {
        this.activity.closeActivity();
        SystemClock.sleep(1500);
        System.exit(0);
    }
}
