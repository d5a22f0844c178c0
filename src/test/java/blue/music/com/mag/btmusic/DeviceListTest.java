/*
 * Robolectric tests of the bonded-device list. The first test launches MainActivity, moves the
 * pager to the device tab and lays out the RecyclerView so its rows exist, then reads each row's
 * name, description and icon. The other tests call ServiceUuids, ProfileNames and
 * BluetoothDeviceListFragment.loadBondedDevices directly. Those calls check how UUIDs become
 * profile codes and names, and how the device class together with those codes chooses a row's
 * icon, description and profile type.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.os.Looper;
import android.os.ParcelUuid;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.profiles.ProfileNames;
import blue.music.com.mag.btmusic.profiles.ServiceUuids;
import blue.music.com.mag.btmusic.ui.BluetoothDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * The description expected for the saved headset, whose A2DP sink and hands-free UUIDs each
     * give one profile name on its own line.
     */
    private static final String HEADSET_NAMES = "Advanced Audio Distribution (A2DP)\nHands-Free (HFP)";

    @Test
    public void deviceTabListsBondedDevicesWithIconsAndProfiles() {
        Headsets.saved();
        Headsets.bond("00:11:22:33:44:66", "Keys", BluetoothClass.Device.PERIPHERAL_KEYBOARD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_catalog);
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls the child count would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        assertEquals(2, list.getChildCount());
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.deviceName);
            ImageView icon = list.getChildAt(i).findViewById(R.id.deviceIcon);
            rows.put(name.getText().toString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.deviceDescription)).getText() + "|"
                            + shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Rows are keyed by name because the order of the bonded set is not fixed.
        assertEquals(HEADSET_NAMES + "|" + R.mipmap.ic_bt_a2dp, rows.get("Buds"));
        // A device without audio UUIDs is described by its class name, here KEYBOARD, with the
        // keyboard icon.
        assertEquals("KEYBOARD|" + R.mipmap.ic_bt_keyboard, rows.get("Keys"));
    }

    @Test
    public void profileCodesMapUuidsToNames() {
        // The A2DP sink, hands-free and headset UUIDs give the codes 1, 10 and 13; an unknown UUID
        // gives -1.
        assertEquals(1, ServiceUuids.profileCodeOf(Headsets.A2DP_SINK));
        assertEquals(10, ServiceUuids.profileCodeOf(Headsets.HANDS_FREE));
        assertEquals(13, ServiceUuids.profileCodeOf(Headsets.HEADSET));
        assertEquals(3, ServiceUuids.profileCodeOf(ParcelUuid.fromString("0000111C-0000-1000-8000-00805F9B34FB")));
        assertEquals(-1, ServiceUuids.profileCodeOf(ParcelUuid.fromString("0000FFFF-0000-1000-8000-00805F9B34FB")));
        // Code 13 has a name, -1 has none, and an unlisted code such as 99 gets the fallback text.
        assertEquals("Headset (HSP)", ProfileNames.profileName(13));
        assertNull(ProfileNames.profileName(-1));
        assertEquals("Wrong Profile Name", ProfileNames.profileName(99));
    }

    @Test
    public void iconAndProfileTypeFollowClassAndUuids() {
        Headsets.bond("00:11:22:33:44:01", "Stereo", Headsets.AUDIO_CLASS, Headsets.A2DP_SINK, Headsets.HANDS_FREE);
        // A hands-free code 10 sets the floor to 14, so a later headset code 13 still takes the icon.
        Headsets.bond("00:11:22:33:44:02", "Mono", Headsets.AUDIO_CLASS, Headsets.HANDS_FREE, Headsets.HEADSET);
        Headsets.bond("00:11:22:33:44:03", "Music", Headsets.AUDIO_CLASS, Headsets.A2DP_SINK);
        // Phones never report a profile, whatever their UUIDs.
        Headsets.bond("00:11:22:33:44:04", "Phone", BluetoothClass.Device.PHONE_SMART, Headsets.A2DP_SINK);
        Headsets.bond("00:11:22:33:44:05", "Mouse", BluetoothClass.Device.PERIPHERAL_POINTING);
        // A peripheral that is neither keyboard nor mouse and has no audio profile keeps its label.
        Headsets.bond("00:11:22:33:44:06", "Pad", BluetoothClass.Device.Major.PERIPHERAL);

        Map<String, BluetoothDeviceInfo> rows = new HashMap<>();
        // Calls the loader directly, so no activity or view is involved.
        for (BluetoothDeviceInfo row : new BluetoothDeviceListFragment().loadBondedDevices("")) {
            rows.put(row.name, row);
        }

        // The A2DP sink with hands-free gives the A2DP icon and type 2; hands-free with headset
        // gives the head icon and type 1; the A2DP sink alone gives type 3.
        assertEquals(R.mipmap.ic_bt_a2dp, rows.get("Stereo").iconId);
        assertEquals(2, rows.get("Stereo").profileType);
        assertEquals(R.mipmap.ic_bt_head, rows.get("Mono").iconId);
        assertEquals(1, rows.get("Mono").profileType);
        assertEquals(3, rows.get("Music").profileType);
        // The phone keeps its phone icon and type 0, even with an A2DP sink UUID.
        assertEquals(R.mipmap.ic_bt_phone, rows.get("Phone").iconId);
        assertEquals(0, rows.get("Phone").profileType);
        assertEquals("MOUSE", rows.get("Mouse").description);
        assertEquals(R.mipmap.ic_bt_mous, rows.get("Mouse").iconId);
        // bondState holds the numeric bond state as text.
        assertEquals(String.valueOf(android.bluetooth.BluetoothDevice.BOND_BONDED), rows.get("Mouse").bondState);
        assertEquals("PERIPHERAL", rows.get("Pad").description);
        assertEquals(R.mipmap.ic_bt_device, rows.get("Pad").iconId);
    }
}
