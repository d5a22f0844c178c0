package blue.music.com.mag.btmusic.profile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Connects and disconnects the saved headset (preference "btHeadAddress") on one Bluetooth
 * profile: 1 headset, 2 A2DP. The work is done by ProfileServiceListener once the profile proxy
 * arrives.
 */
public class ProfileController {

    /**
     * The main screen, set by MainActivity.onCreate.
     */
    public static Activity activity;

    /**
     * The device that the next proxy callback connects or disconnects; null when the saved headset
     * is not bonded.
     */
    static BluetoothDevice targetDevice;

    final Context context;
    boolean shouldConnect;

    public ProfileController(Context context) {
        this.context = context;
    }

    public void connect(int profile) {
        requestProfile(profile, true);
    }

    public void disconnect(int profile) {
        requestProfile(profile, false);
    }

    /**
     * The target is set to the saved headset, so that the proxy callback connects or disconnects it.
     */
    private void requestProfile(int profile, boolean connect) {
        // Both fields are set before the proxy is requested, because the callback that arrives
        // later works on them.
        shouldConnect = connect;
        targetDevice = findSavedDevice();
        // The proxy arrives later through the listener. Each call makes a new listener bound to
        // this controller, so a second request before the callback changes what the first one acts
        // on.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new ProfileServiceListener(this), profile);
    }

    void findA2dpDevice() {
        targetDevice = findSavedDevice();
    }

    void findHeadsetDevice() {
        targetDevice = findSavedDevice();
    }

    /**
     * Only bonded devices are searched, so this returns null when no address is saved or the saved
     * device is no longer bonded.
     */
    private BluetoothDevice findSavedDevice() {
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString("btHeadAddress", "");
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * This uses the given context and device rather than the field and targetDevice.
     */
    void connectA2dp(Context context, BluetoothDevice device) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new A2dpServiceListener(this, device), BluetoothProfile.A2DP);
    }
}
