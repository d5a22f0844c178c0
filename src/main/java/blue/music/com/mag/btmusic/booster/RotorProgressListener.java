/*
 * Posts each dial progress value as a ProgressVibrator through percentText.post, so the updates
 * run on that view's thread.
 */
package blue.music.com.mag.btmusic.booster;

class RotorProgressListener implements RotorView.ProgressCallback {

    final Booster booster;

    RotorProgressListener(Booster booster ) {
        this.booster = booster;
    }

    @Override
    synchronized public void onProgress( final int progress ) {
        booster.percentText.post( new ProgressVibrator( this, progress ) );
    }
}
