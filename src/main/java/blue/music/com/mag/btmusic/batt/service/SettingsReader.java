/*
 * Reads the service's options from the default shared preferences on each call, so changed
 * settings show up without a new reader.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class SettingsReader {

    private Context context;

    public SettingsReader(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getSyncFrequency() {
        // Stored as a string of minutes, which restartSyncTimer uses; a missing key gives 180, and
        // a non-numeric value makes parseInt throw.
        return Integer.parseInt(getPreferences().getString("sync_frequency", "180"));
    }

    public Set<String> getIgnoredDevices() {
        // A missing key gives an empty set, so no device is ignored.
        return getPreferences().getStringSet("devices.ignored", new HashSet<String>());
    }

    public Set<String> getLesmDevices() {
        return getPreferences().getStringSet("devices.lesm", new HashSet<String>());
    }
}
