/*
 * Copies the user's seek bar moves onto the dial, the percent label and the boost level, then
 * applies boost.
 */
package blue.music.com.mag.btmusic.booster;

import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Booster booster;

    SeekListener(Booster booster) {
        this.booster = booster;
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

        // setProgress calls made in code, as in ProgressVibrator, arrive with fromUser false and
        // are skipped, so the dial and the bar don't drive each other.
        if ( fromUser ) {

            booster.dial.setRotorPercentage( progress );
            booster.percentText.setText( progress +"%" );

            booster.boostLevel = progress;
            booster.applyBoost();
        }
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar ) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
