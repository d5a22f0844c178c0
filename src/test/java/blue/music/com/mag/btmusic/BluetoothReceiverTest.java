/*
 * Robolectric tests of BluetoothReceiver, driven by real broadcasts on the test application. send
 * delivers an intent and drains the main looper, so the receiver has already run when the asserts
 * read preferences, InfoWidget or the started and stopped services. adopt replays the case of an
 * unfamiliar audio device connecting while the saved headset is inactive. The tests cover the
 * progress state and its cleanup, the choice of profile taken from the device's UUIDs, and the two
 * guards that keep the saved device.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the static screen reference before each test, so no activity from an earlier test is
     * left in it.
     */
    @Before
    public void noScreen() {
        BluetoothReceiver.activity = null;
    }

    /**
     * Idling the main looper runs the receivers registered for the action before this returns.
     */
    private void send(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int adopt(String address, ParcelUuid... uuids) {
        Headsets.saved();
        // The value 7 marks the previous profile choice, so a return of 7 shows that it was left
        // unchanged; headset_status false lets a new device replace the saved one.
        Headsets.prefs().edit().putBoolean("headset_status", false).putInt("profileConnect", 7).commit();
        send(BluetoothDevice.ACTION_ACL_CONNECTED, Headsets.bond(address, "New " + address, Headsets.AUDIO_CLASS, uuids));
        assertEquals(address, Headsets.prefs().getString("btHeadAddress", ""));
        return Headsets.prefs().getInt("profileConnect", 0);
    }

    @Test
    public void connectingHeadsetShowsProgressAndDisconnectClearsItsState() {
        BluetoothDevice buds = Headsets.saved();
        Headsets.prefs().edit().putBoolean("connectPhone", true).putBoolean("connectHeadset", true).commit();

        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, buds)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        shadowOf(Looper.getMainLooper()).idle();
        // A STATE_CONNECTING change marks the widget as connecting, and the last broadcast sent is
        // the progress message with progress true.
        assertTrue(InfoWidget.connecting);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent progress = sent.get(sent.size() - 1);
        assertEquals("mag.com.net.auto_bt.Message", progress.getAction());
        assertTrue(progress.getBooleanExtra("progress", false));

        // An ACL disconnect of the saved headset clears the connecting mark and both connect
        // flags, and stops BatteryBTService.
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds);
        assertFalse(InfoWidget.connecting);
        assertFalse(Headsets.prefs().getBoolean("connectPhone", true));
        assertFalse(Headsets.prefs().getBoolean("connectHeadset", true));
        assertEquals(BatteryBTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newDeviceIsAdoptedWithItsProfilesFromUuids() {
        Headsets.prefs().edit().putInt("batt_time_up", 4).commit();
        // A2DP sink plus hands-free gives profile 2 and sets both profile flags, while the
        // unrelated batt_time_up value survives the adoption.
        assertEquals(2, adopt("00:11:22:33:44:01", Headsets.A2DP_SINK, Headsets.HANDS_FREE));
        assertTrue(Headsets.prefs().getBoolean("blPROFILE_HEADSET", false));
        assertTrue(Headsets.prefs().getBoolean("blPROFILE_A2DP", false));
        assertEquals(4, Headsets.prefs().getInt("batt_time_up", 0));

        // A headset UUID alone gives 1 and clears the A2DP flag; an A2DP sink alone gives 2.
        assertEquals(1, adopt("00:11:22:33:44:02", Headsets.HEADSET));
        assertFalse(Headsets.prefs().getBoolean("blPROFILE_A2DP", true));
        assertEquals(2, adopt("00:11:22:33:44:03", Headsets.A2DP_SINK));
        // With neither profile the old choice stays.
        assertEquals(7, adopt("00:11:22:33:44:04"));
    }

    @Test
    public void activeHeadsetOrPowerOffKeepsTheSavedDevice() {
        Headsets.saved();
        Headsets.prefs().edit().putBoolean("headset_status", true).commit();
        // While headset_status is true, a connecting audio device does not replace the saved
        // address.
        send(BluetoothDevice.ACTION_ACL_CONNECTED, Headsets.bond("00:11:22:33:44:05", "Other", Headsets.AUDIO_CLASS));
        assertEquals(Headsets.ADDRESS, Headsets.prefs().getString("btHeadAddress", ""));

        // With the saved headset inactive but flagPower false, a new device is still ignored.
        Headsets.prefs().edit().putBoolean("headset_status", false).putBoolean("flagPower", false).commit();
        send(BluetoothDevice.ACTION_ACL_CONNECTED, Headsets.bond("00:11:22:33:44:06", "Another", Headsets.AUDIO_CLASS));
        assertEquals(Headsets.ADDRESS, Headsets.prefs().getString("btHeadAddress", ""));
    }
}
