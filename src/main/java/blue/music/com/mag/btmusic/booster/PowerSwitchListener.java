/*
 * Turns boost on or off as the power switch flips. When on, it shows the controls layout, relabels
 * the switch, saves the enabled flag and starts BoosterService unless it is already running. When
 * off, it disables boost, saves the flag and stops a running service, then hides the layout and
 * relabels the switch.
 */
package blue.music.com.mag.btmusic.booster;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import blue.music.com.mag.bluetoothstereo.R;

class PowerSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final Booster booster;
    final LinearLayout layout;
    final Switch powerSwitch;

    PowerSwitchListener( Booster booster, LinearLayout layout, Switch powerSwitch ) {
        this.booster = booster;
        this.layout = layout;
        this.powerSwitch = powerSwitch;
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {

        if ( isChecked ) {

            layout.setVisibility( View.VISIBLE );
            powerSwitch.setText( booster.getString( R.string.onoff1 ) );
            booster.saveBoostEnabled( booster,true );

            // Skips the start when the service is already running, so turning the switch on again
            // sends no second start request.
            if ( !booster.isServiceRunning( BoosterService.class ) ) {

                // init runs before the start request, so the service already holds the context
                // and preferences when it starts.
                BoosterService.init( booster );

                // startForegroundService exists only from API 26 (O), so earlier releases fall
                // back to startService.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    booster.startForegroundService( new Intent( booster, BoosterService.class ) );
                }
                else {

                    booster.startService( new Intent( booster, BoosterService.class ) );
                }
            }
        }
        else {

            // Boost is switched off before the service is stopped, and the flag is saved as false
            // even when no service is running.
            BoosterService.disableBoost();
            booster.saveBoostEnabled(booster,false);

            if ( booster.isServiceRunning( BoosterService.class ) ) {
                booster.stopService( new Intent( booster, BoosterService.class ) );
            }

            layout.setVisibility( View.GONE );
            powerSwitch.setText( booster.getString( R.string.onoff2 ) );
        }
    }
}
