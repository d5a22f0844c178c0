/*
 * Reacts to the power switch. Turning it on stores powerOn, saves it, refreshes the info widget,
 * relabels the switch and starts the BluetoothMusic service. Turning it off does the same steps in
 * reverse and stops the service. It then disconnects both audio profiles, clears the saved headset
 * and phone connection flags and sends a progress message with false. In both cases a
 * ParentRefreshTask is posted to run 500 ms later on the calling thread's Looper.
 */
package blue.music.com.mag.btmusic;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.profile.ProfileController;

class ToggleListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    ToggleListener(MainActivity activity) {
        this.activity = activity;
    }


    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.powerOn = true;
            activity.savePowerFlag(this.activity.appContext);
            InfoWidget.updateWidget(this.activity.appContext);
            activity.onOffSwitch.setText(R.string.onoff1);
            activity.startService(new Intent(this.activity.appContext, BluetoothMusic.class));
        } else {
            activity.powerOn = false;
            activity.savePowerFlag(this.activity.appContext);
            InfoWidget.updateWidget(this.activity.appContext);
            activity.onOffSwitch.setText(R.string.onoff2);
            activity.stopService(new Intent(this.activity.appContext, BluetoothMusic.class));
            // Switching off also drops both profiles, A2DP and then headset, 100 ms apart, from the
            // UI thread.
            ProfileController profileController = new ProfileController(this.activity.appContext);
            profileController.disconnect(BluetoothProfile.A2DP);
            SystemClock.sleep(100);
            profileController.disconnect(BluetoothProfile.HEADSET);
            // Clearing both saved flags means readers of these preferences, such as AlarmReceiver
            // when it loads headsetConnected, see nothing connected after power-off.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.appContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("connectHeadset", false);
            editor.putBoolean("connectPhone", false);
            editor.apply();
            activity.sendProgressMessage(this.activity.appContext, false);
        }

        (new Handler()).postDelayed(new ParentRefreshTask(this), 500);
    }
}
