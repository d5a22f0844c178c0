/*
 * Stores the theme choice from a switch under "mytheme", 0 when checked and 1 when not, then
 * recreates the activity.
 */
package blue.music.com.mag.btmusic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment settingsFragment;

    ThemeSwitchListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit();

        e.putInt("mytheme", (isChecked ? 0 : 1));
        // commit() is synchronous, so the value is written before recreate() rebuilds the
        // activity.
        e.commit();
        settingsFragment.getActivity().recreate();


    }

}
