/*
 * Saves the on/off state of a settings toggle to the default shared preferences under
 * "conectsound" each time the user flips it.
 */
package blue.music.com.mag.btmusic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class ConnectSoundListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment settingsFragment;

    ConnectSoundListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit();

        e.putBoolean("conectsound", isChecked);
        // commit() writes synchronously, so the new value is stored before the callback returns.
        e.commit();
    }

}
