/*
 * Robolectric tests of the main screen's Bluetooth tab after a full launch of MainActivity.
 * Headsets supplies the saved headset and the profile proxies, button clicks drive the profile and
 * battery actions, and broadcasts sent to the activity are followed by a main-looper idle so the
 * receivers redraw before the asserts. icon turns an ImageView's drawable back into its resource
 * id so it can be compared with R.drawable values. The last test checks
 * BluetoothFragment.batteryPic directly.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTabTest {

    private MainActivity launch() {
        // setup runs the activity through create, start, resume and visible, so its views,
        // receivers and fragments all exist.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int icon(View view) {
        // Returns the resource id the drawable was created from, which lets the asserts compare
        // against R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headsetButtonsConnectAndDisconnectTheSavedHeadset() {
        BluetoothDevice buds = Headsets.saved();
        BluetoothHeadset headset = Headsets.headsetProxy();
        // An A2DP proxy must be registered before launch; the A2DP disconnect is later checked
        // through this proxy's log output.
        shadowOf(Headsets.adapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        MainActivity activity = launch();

        activity.findViewById(R.id.bt_on_Headset).performClick();
        // Clicking the headset on button stores profile 1 and connects the saved device on the
        // headset proxy.
        assertEquals(1, Headsets.prefs().getInt("profileConnect", 0));
        assertTrue(headset.getConnectedDevices().contains(buds));

        activity.findViewById(R.id.bt_off_Headset).performClick();
        assertTrue(headset.getConnectedDevices().isEmpty());

        activity.findViewById(R.id.bt_off_A2DP).performClick();
        // The A2DP side is checked by finding a disconnect call with the saved device among the
        // BluetoothA2dp log messages.
        List<String> a2dp = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BluetoothA2dp")) {
            a2dp.add(item.msg);
        }
        assertTrue(a2dp.toString(), a2dp.contains("disconnect(" + buds + ")"));
    }

    @Test
    public void batteryButtonStartsTheBatteryReadingForTheSavedAddress() throws Exception {
        BluetoothDevice buds = Headsets.saved();
        Headsets.prefs().edit().putInt("levelBT", 80).commit();
        MainActivity activity = launch();

        activity.findViewById(R.id.bt_on_Batt).performClick();

        // The click resets levelBT from 80 to -1, hides the button and shows the battery progress
        // bar.
        assertEquals(-1, Headsets.prefs().getInt("levelBT", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.bt_on_Batt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBattFrg).getVisibility());
        Intent started = null;
        // Polls for up to 10 seconds in 20 ms steps, because the service start can arrive after
        // the click returns; if it never arrives, started stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (BatteryBTService.class.getName().equals(intent.getComponent().getClassName())) {
                    started = intent;
                }
            }
            Thread.sleep(20);
        }
        // The service is started for the saved device, with device.new set to true.
        assertEquals(buds, started.getParcelableExtra("device.extra"));
        assertTrue(started.getBooleanExtra("device.new", false));
    }

    @Test
    public void batteryButtonWithoutASavedAddressStaysShown() {
        MainActivity activity = launch();

        activity.findViewById(R.id.bt_on_Batt).performClick();

        // With no saved address, the click changes nothing: the button stays shown and the
        // progress bar stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_on_Batt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBattFrg).getVisibility());
    }

    @Test
    public void receiversRedrawBatteryAndProfileState() {
        Headsets.saved();
        MainActivity activity = launch();
        Button battery = activity.findViewById(R.id.bt_on_Batt);

        // Code 7577 with progress 70 shows the progress bar at 70 and the bat3 text.
        activity.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7577).putExtra("progress", 70));
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar progress = activity.findViewById(R.id.progressBattFrg);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(70, progress.getProgress());
        assertEquals(activity.getString(R.string.bat3), ((TextView) activity.findViewById(R.id.textViewBattery)).getText());

        // Code 7576 with level 45 prints "45%", brings back the button, hides the progress bar and
        // picks battery40.
        activity.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7576).putExtra("level", 45));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45%", battery.getText());
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.battery40, icon(activity.findViewById(R.id.imageBattbt)));

        // Progress -1 under code 7577 shows "???" and the unknown picture battery110.
        activity.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7577).putExtra("progress", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("???", battery.getText());
        assertEquals(R.drawable.battery110, icon(activity.findViewById(R.id.imageBattbt)));

        Headsets.prefs().edit().putBoolean("connectHeadset", true).commit();
        // A 4546 message with progress true shows the main progress bar; with connectHeadset set,
        // only the headset picture turns on.
        activity.sendBroadcast(new Intent("mag.com.net.auto_bt.Message").putExtra("btMessage", 4546).putExtra("progress", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressMain).getVisibility());
        assertEquals(R.drawable.headset_on, icon(activity.findViewById(R.id.imageHSB)));
        assertEquals(R.drawable.headphone_off, icon(activity.findViewById(R.id.imageA2DP)));
    }

    @Test
    public void statusViewsFollowTheMainScreensProfileFlags() {
        Headsets.saved();
        // A headset flag of true and an A2DP flag of false show only the headset view, labelled
        // with the saved name.
        Headsets.prefs().edit().putBoolean("blPROFILE_HEADSET", true).putBoolean("blPROFILE_A2DP", false).commit();
        MainActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewHeadset).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewA2DP).getVisibility());
        assertEquals("Headset: Buds", ((TextView) activity.findViewById(R.id.textViewheadset)).getText().toString());
    }

    @Test
    public void batteryPicStepsEveryTwentyPercentWithUnknownApart() {
        // Values from 0 to 19 map to battery0, 45 maps to battery40 and 100 to battery100; any
        // value outside 0 to 100, such as 101 or -1, maps to battery110.
        assertEquals(R.drawable.battery0, BluetoothFragment.batteryPic(0));
        assertEquals(R.drawable.battery0, BluetoothFragment.batteryPic(19));
        assertEquals(R.drawable.battery40, BluetoothFragment.batteryPic(45));
        assertEquals(R.drawable.battery100, BluetoothFragment.batteryPic(100));
        assertEquals(R.drawable.battery110, BluetoothFragment.batteryPic(101));
        assertEquals(R.drawable.battery110, BluetoothFragment.batteryPic(-1));
    }
}
