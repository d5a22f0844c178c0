/*
 * Test helpers that prepare Robolectric's Bluetooth shadows and the default preferences. adapter
 * switches the default adapter on at every call. bond makes a named device with a class and UUIDs
 * and adds it to the adapter's bonded set. saved bonds the headset at ADDRESS and stores its name
 * and address under the keys the app reads. headsetProxy registers a shadow BluetoothHeadset for
 * profile 1, so the app's proxy requests receive it.
 */
package blue.music.com.mag.btmusic;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.HashSet;
import java.util.Set;

/**
 * Sets up the Bluetooth side of a test: the adapter, bonded devices, the saved headset and the
 * headset profile proxy.
 */
public final class Headsets {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HANDS_FREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HEADSET = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final int AUDIO_CLASS = BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;

    private Headsets() {
    }

    public static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Setting enabled and STATE_ON at every call means a device can be bonded or looked up
        // even after a test has turned the adapter off.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    /** A bonded device, also what getRemoteDevice returns for its address. */
    public static BluetoothDevice bond(String address, String name, int deviceClass, ParcelUuid... uuids) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // No UUIDs are stored as null, the same as a device that reported none.
        shadowOf(device).setUuids(uuids.length == 0 ? null : uuids);
        // The current bonded set is copied and extended, so earlier bonds stay; bonding the same
        // address again adds no second entry, because devices are equal by address.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return device;
    }

    /** The saved headset: bonded, with A2DP and hands-free, and stored in the preferences. */
    public static BluetoothDevice saved() {
        BluetoothDevice device = bond(ADDRESS, "Buds", AUDIO_CLASS, A2DP_SINK, HANDS_FREE);
        // commit writes synchronously, so the app reads the saved headset at once.
        prefs().edit().putString("btHeadName", "Buds").putString("btHeadAddress", ADDRESS).commit();
        return device;
    }

    public static BluetoothHeadset headsetProxy() {
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // Profile 1 is the headset profile, so a later getProfileProxy for it hands back this
        // instance.
        shadowOf(adapter()).setProfileProxy(1, headset);
        return headset;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
