/*
 * Robolectric tests of MainActivity and App. They launch the activity fully and then check,
 * through the shadows, the toolbar, the power switch, the tabs and the services started or
 * stopped. One test drives the reset dialog from the action bar's reset image. The last test
 * checks App's screen scaling and its rounding in scaleValue.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.booster.BoosterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsItsControlsAndStartsTheServices() {
        // bboost true leads to BoosterService being started, and the adapter starts disabled so
        // the launch can be seen to enable it.
        Headsets.prefs().edit().putBoolean("bboost", true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Bluetooth Music", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Switch power = activity.findViewById(R.id.switchOn);
        assertTrue(power.isChecked());
        assertEquals("On", power.getText());
        assertEquals(3, MainActivity.tabLayout.getTabCount());
        assertEquals("Settings", MainActivity.tabLayout.getTabAt(2).getText());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The music service is started first and the booster service second.
        assertEquals(BluetoothMusic.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(BoosterService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(Headsets.prefs().getBoolean("flagPower", false));
    }

    @Test
    public void powerSwitchStopsTheMusicServiceAndDropsTheProfiles() {
        Headsets.saved();
        BluetoothHeadset headset = Headsets.headsetProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The headset is connected after launch, so that turning the switch off has a connection
        // to drop.
        headset.connect(Headsets.adapter().getRemoteDevice(Headsets.ADDRESS));
        Headsets.prefs().edit().putBoolean("connectHeadset", true).commit();

        ((Switch) activity.findViewById(R.id.switchOn)).setChecked(false);

        assertEquals("Off", ((Switch) activity.findViewById(R.id.switchOn)).getText());
        assertFalse(Headsets.prefs().getBoolean("flagPower", true));
        assertFalse(Headsets.prefs().getBoolean("connectHeadset", true));
        assertTrue(headset.getConnectedDevices().isEmpty());
        assertEquals(BluetoothMusic.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void resetDialogClearsSettingsStopsServicesAndSwitchesBluetoothOff() {
        Headsets.saved();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.getSupportActionBar().getCustomView().findViewById(R.id.imgActReset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.messag1), shadowOf(dialog).getMessage());
        // Confirming the dialog removes the saved address, stops both services in this order and
        // disables the adapter; idling lets queued work finish first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(Headsets.prefs().getString("btHeadAddress", null));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(BluetoothMusic.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(BoosterService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void appScalesTheDesignToTheScreenWidth() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App app = App.getInstance();
        assertTrue(app == RuntimeEnvironment.getApplication());
        app.initScreen(activity);
        // scale is the screen width divided by 640, and designHeight is scale times 960, cast to
        // int.
        assertEquals(app.screenWidth / 640.0f, app.scale, 0.0001f);
        assertEquals((int) (app.scale * 960.0f), app.designHeight);

        // Half up: with scale 1.5, 3 gives 4.5 and so 5, 1 gives 1.5 and so 2, 2 gives exactly 3.
        app.scale = 1.5f;
        assertEquals(5, app.scaleValue(3));
        assertEquals(2, app.scaleValue(1));
        assertEquals(3, app.scaleValue(2));
        // With scale 1.4, 1 gives 1.4, which rounds down to 1.
        app.scale = 1.4f;
        assertEquals(1, app.scaleValue(1));
    }
}
