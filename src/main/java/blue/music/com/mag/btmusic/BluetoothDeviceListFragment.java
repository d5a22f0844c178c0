/*
 * Lists the phone's bonded Bluetooth devices in a RecyclerView, each with an icon, a description
 * and a profile type derived from its device class and advertised service UUIDs. On every resume,
 * refreshDevices rebuilds the static devices array through loadBondedDevices and sends a message
 * with arg1 10 to a handler. That handler's DeviceListCallback turns the array into list items and
 * sets the adapter. buildDeviceInfo picks the icon and description from the major device class,
 * falling back to UUID profile codes from ServiceUuids for audio/video and peripheral devices. The
 * view from onCreateView must exist before the message is handled.
 */
package blue.music.com.mag.btmusic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.Set;

import androidx.fragment.app.Fragment;
import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.profiles.ProfileNames;
import blue.music.com.mag.btmusic.profiles.ServiceUuids;
import blue.music.com.mag.btmusic.ui.BluetoothDeviceInfo;

@SuppressWarnings("deprecation")
public class BluetoothDeviceListFragment extends Fragment {

    /**
     * Static, so the handler callback reads the latest list without holding the fragment's data.
     * Each refresh replaces it, and it is null when nothing is bonded or the array could not be
     * built.
     */
    public static BluetoothDeviceInfo[] devices;
    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment; its messages go to DeviceListCallback.
     */
    Handler handler = new Handler(new DeviceListCallback(this));
    RecyclerView recyclerView;
    private View rootView;

    /**
     * Starts every row with the generic device icon, then chooses the icon and description from
     * the major class. The audio/video, computer, health, peripheral, phone and wearable cases
     * return directly; the remaining cases only set a label that is applied after the switch.
     */
    private BluetoothDeviceInfo buildDeviceInfo(BluetoothDevice bluetoothDevice) {
        BluetoothDeviceInfo row = new BluetoothDeviceInfo();
        BluetoothClass deviceClass = bluetoothDevice.getBluetoothClass();
        int majorClass = deviceClass.getMajorDeviceClass();
        String labeltype = null;
        row.iconId = R.mipmap.ic_bt_device;
        switch (majorClass) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                int lowestCode = 100;
                // When getUuids returns null, the row keeps the generic icon and no description.
                ParcelUuid[] uuids = bluetoothDevice.getUuids();
                if (uuids != null)
                    for (ParcelUuid aParcelUuid : uuids) {
                        try {
                            if (aParcelUuid.getUuid() != null) {
                                int profile = ServiceUuids
                                        .profileCodeOf(ParcelUuid
                                                .fromString(aParcelUuid.getUuid()
                                                        .toString()));
                                // Profile codes above 14, and code 2, are skipped entirely, so
                                // they neither change the icon nor add a name.
                                boolean tag = !(((profile > 14) | (profile == 2)));
                                if (tag) {
                                    // lowestCode starts at 100 and drops once a profile matches, so
                                    // each later match needs a code below the current value.
                                    // Example: after code 1 it becomes 1, so codes 10 and 13 no
                                    // longer change the icon.
                                    boolean a2dp = ((profile == 1) & (profile < lowestCode));
                                    boolean handsFree = (profile == 10) & (profile < lowestCode);
                                    boolean headset = (profile == 13) & (profile < lowestCode);
                                    // Net precedence: code 1 wins whenever present, and 13 beats
                                    // 10 in either order. For 10 then 13, code 10 sets lowestCode
                                    // to 14, then 13 < 14 switches to the headset icon and lowers
                                    // lowestCode to 9. For 13 then 10, the test 10 < 9 fails, so
                                    // the headset icon stays.
                                    if (a2dp) {
                                        lowestCode = profile;
                                        row.iconId = R.mipmap.ic_bt_a2dp;
                                    }
                                    if (handsFree) {
                                        lowestCode = 14;
                                        row.iconId = R.mipmap.ic_bt_speak;
                                    }
                                    if (headset) {
                                        lowestCode = 9;
                                        row.iconId = R.mipmap.ic_bt_head;
                                    }
                                    String profileName = ProfileNames.profileName(profile);
                                    if (profileName != null) {
                                        // Names are joined with newlines in UUID order, so two
                                        // named profiles give "first\nsecond". Codes with no name
                                        // add nothing.
                                        if (row.description != null) profileName = row.description + "\n" + profileName;
                                        row.description = profileName;
                                    }

                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                // Audio/video rows return here even when no UUID matched, keeping the generic icon
                // and whatever description was built.
                return row;
            case BluetoothClass.Device.Major.COMPUTER:
                row.description = "COMPUTER";
                row.iconId = R.mipmap.ic_bt_comp;
                return row;
            case BluetoothClass.Device.Major.HEALTH:
                row.description = "HEALTH";
                row.iconId = R.mipmap.ic_bt_medic;
                return row;
            case BluetoothClass.Device.Major.IMAGING:
                labeltype = "IMAGING";
                break;
            case BluetoothClass.Device.Major.MISC:
                labeltype = "MISC";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                labeltype = "NETWORKING";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:

                int peri;
                int mask = 0x5c0; // <-- mask for HID
                peri = deviceClass.getDeviceClass();
                peri = peri & mask;

                // After masking, only the HID bits remain, so the keyboard, pointing and combined
                // constants compare directly. In each case, a row from buildDeviceInfoFromUuids
                // with a nonzero icon is returned as is; otherwise the class label and icon are
                // filled in.
                switch (peri) {
                    case BluetoothClass.Device.PERIPHERAL_KEYBOARD:
                        row = buildDeviceInfoFromUuids(bluetoothDevice);
                        if (row.iconId != 0) return row;
                        row.description = "KEYBOARD";
                        row.iconId = R.mipmap.ic_bt_keyboard;
                        return row;
                    case BluetoothClass.Device.PERIPHERAL_POINTING:
                        row = buildDeviceInfoFromUuids(bluetoothDevice);
                        if (row.iconId != 0) return row;
                        row.description = "MOUSE";
                        row.iconId = R.mipmap.ic_bt_mous;
                        return row;
                    case BluetoothClass.Device.PERIPHERAL_KEYBOARD_POINTING:
                        row = buildDeviceInfoFromUuids(bluetoothDevice);
                        if (row.iconId != 0) return row;
                        row.description = "KEYBOARD + MOUSE";
                        row.iconId = R.mipmap.ic_bt_keyboard;
                        return row;

                    default:
                        // For other peripheral kinds, the UUID row is kept, and "PERIPHERAL" with
                        // the generic icon is used only when no profile set an icon.
                        row = buildDeviceInfoFromUuids(bluetoothDevice);
                        if (row.iconId == 0) {
                            row.description = "PERIPHERAL";
                            row.iconId = R.mipmap.ic_bt_device;
                        }
                        return row;
                }

            case BluetoothClass.Device.Major.PHONE:
                row.description = "PHONE";
                row.iconId = R.mipmap.ic_bt_phone;
                return row;
            case BluetoothClass.Device.Major.TOY:
                labeltype = "TOY";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.Major.WEARABLE:
                row.description = "WEARABLE";
                row.iconId = R.mipmap.ic_bt_watch;
                return row;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                labeltype = "UNCATEGORIZED";
                break;
            default:
                labeltype = "unknown!";
        }
        // Reached only by the imaging, misc, networking, toy, uncategorized and default cases,
        // which keep the generic icon set at the top.
        row.description = labeltype;
        return row;
    }

    /**
     * Tells whether the device advertises a profile of the requested kind. profileSearch 0 looks
     * for codes 10 or 13, profileSearch 1 looks for code 1, and any other value never matches.
     * Phones and devices without UUIDs give false.
     */
    private boolean hasProfile(int profileSearch, BluetoothDevice device)

    {
        boolean returnvalue = false;
        int major = device.getBluetoothClass().getMajorDeviceClass();
        if (major == BluetoothClass.Device.Major.PHONE) return false;
        ParcelUuid[] uuids = device.getUuids();

        if (uuids == null) return false;

        // Every UUID is checked and any match sets the result. An exception on one UUID resets it
        // to false, but a later matching UUID can set it true again.
        for (ParcelUuid aParcelUuid : uuids) {
            try {
                if (aParcelUuid.getUuid() == null) continue;
                int profile = ServiceUuids.profileCodeOf(ParcelUuid.fromString(aParcelUuid.getUuid().toString()));
                boolean tag = !((profile > 14) | (profile == 2));
                if (!tag) continue;
                boolean isavrc = (profile == 13);
                boolean haspd = ((profile == 1) & (profileSearch == 1));
                boolean isspeak = (profile == 10) & (profileSearch == 0);
                isavrc = isavrc & (profileSearch == 0);
                if (haspd) returnvalue = true;
                if (isspeak) returnvalue = true;
                if (isavrc) returnvalue = true;


            } catch (Exception e) {
                returnvalue = false;
            }
        }

        return returnvalue;
    }

    /**
     * The same UUID scan as the audio/video branch of buildDeviceInfo, used for peripherals.
     * iconId is assigned only for codes 1, 10 or 13, which is what the callers' iconId check
     * relies on. If any UUID throws, null is returned instead of a row.
     */
    private BluetoothDeviceInfo buildDeviceInfoFromUuids(BluetoothDevice bluetoothDevice) {
        BluetoothDeviceInfo row = new BluetoothDeviceInfo();
        int lowestCode = 100;
        ParcelUuid[] uuids = bluetoothDevice.getUuids();
        if (uuids != null)
            for (ParcelUuid aParcelUuid : uuids) {
                try{
                if (aParcelUuid.getUuid() != null) {
                    int profile = ServiceUuids
                            .profileCodeOf(ParcelUuid
                                    .fromString(aParcelUuid.getUuid()
                                            .toString()));
                    boolean tag = !(((profile > 14) | (profile == 2)));
                    if (tag) {
                        // The same precedence as above: code 1 wins over 13, which wins over 10,
                        // whatever the UUID order.
                        boolean a2dp = ((profile == 1) & (profile < lowestCode));
                        boolean handsFree = (profile == 10) & (profile < lowestCode);
                        boolean headset = (profile == 13) & (profile < lowestCode);
                        if (a2dp) {
                            lowestCode = profile;
                            row.iconId = R.mipmap.ic_bt_a2dp;
                        }
                        if (handsFree) {
                            lowestCode = 14;
                            row.iconId = R.mipmap.ic_bt_speak;
                        }
                        if (headset) {
                            lowestCode = 9;
                            row.iconId = R.mipmap.ic_bt_head;
                        }
                        String profileName = ProfileNames.profileName(profile);
                        if (profileName != null) {
                            if (row.description != null) profileName = row.description + "\n" + profileName;
                            row.description = profileName;
                        }

                    }
                }
                }
               catch (Exception e){return null;}
            }
        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so bonding changes made elsewhere appear when the
        // user returns.
        refreshDevices("");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recyclerView must be set here before DeviceListCallback handles the refresh message,
        // because the callback reads it directly.
        rootView = inflater.inflate(R.layout.frg_bt_list, container, false);
        recyclerView = rootView.findViewById(R.id.list_catalog);
        recyclerView.setHasFixedSize(false);
        return rootView;
    }

    /**
     * Returns one entry per bonded device, or null when none are bonded or building the array
     * throws.
     */
    public BluetoothDeviceInfo[] loadBondedDevices(String filter) {
        BluetoothDeviceInfo[] result = null;
        int j;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> list = bluetoothAdapter.getBondedDevices();
        if (list.size() > 0) {
            j = list.size();
            try {
                result = new BluetoothDeviceInfo[j];

                j = 0;
                for (Iterator<BluetoothDevice> it = list.iterator(); it.hasNext(); ) {
                    BluetoothDevice d = it.next();
                    try {
                        // This placeholder is replaced on the next line by buildDeviceInfo's row.
                        // j advances only after an entry is fully filled.
                        result[j] = new BluetoothDeviceInfo();
                        result[j] = buildDeviceInfo(d);
                        result[j].index = j;
                        result[j].name = d.getName();
                        result[j].bondState = String.valueOf(d.getBondState());
                        result[j].address = d.getAddress();
                        // The device is fetched again by address, and that instance is the one
                        // checked for profiles.
                        BluetoothDevice deviceBT = bluetoothAdapter.getRemoteDevice(result[j].address);

                        boolean headsetMatch = false;
                        // profileType is 1 for headset or hands-free only, 2 for A2DP plus headset
                        // or hands-free, and 3 for A2DP alone; with neither, it keeps its
                        // constructed value. For a device with codes 1 and 13, the first check
                        // sets 1, the second sets 2, and the third is skipped because headsetMatch
                        // is true.
                        if (hasProfile(0, deviceBT)) {
                            headsetMatch = true;
                            result[j].profileType = 1;
                        }
                        if (hasProfile(1, deviceBT)) result[j].profileType = 2;
                        if (hasProfile(1, deviceBT) & !headsetMatch) result[j].profileType = 3;


                        j++;
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns 0 once the list is loaded and the message sent, and 1 if either step throws. The
     * list itself is redrawn later, when the handler processes the message.
     */
    public int refreshDevices(String filter) {
        int status = 1;
        try {
            devices = loadBondedDevices(filter);
            Message message = new Message();
            // 10 is the only arg1 value that DeviceListCallback acts on.
            message.arg1 = 10;
            handler.sendMessage(message);
            status = 0;
            return status;
        } catch (Exception ex) {
            return status;
        }
    }

}
