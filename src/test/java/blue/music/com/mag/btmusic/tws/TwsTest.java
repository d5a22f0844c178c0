/*
 * Robolectric tests for two screens, sharing the application's shadow and the prefs from Headsets.
 * The first launches NoBTActivity with a voice-command intent and expects it to start
 * BatteryBTService for the saved device, show a toast and finish. The second opens TWS_permiss
 * with GPS off, checks that the permission and location panels are shown, and checks the request
 * made by the permission button. It then grants access and resumes the screen, expecting the
 * panels to hide and the "twsststart" flag to be set.
 */
package blue.music.com.mag.btmusic.tws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.Headsets;
import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwsTest {

    /**
     * Started services, granted permissions and toasts are all read through this application's
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void voiceCommandStartsTheBatteryReadingAndCloses() {
        // The started service's "device.extra" must equal this device.
        BluetoothDevice buds = Headsets.saved();

        NoBTActivity activity = Robolectric.buildActivity(NoBTActivity.class,
                new Intent(Intent.ACTION_VOICE_COMMAND)).create().get();

        // getNextStartedService returns null if the activity started no service, so the next line
        // would then throw instead of failing the assertion.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryBTService.class.getName(), started.getComponent().getClassName());
        assertEquals(buds, started.getParcelableExtra("device.extra"));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.batvolice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionPanelsFollowWhatIsGranted() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off before setup, the location panel starts out visible.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<TWS_permiss> controller = Robolectric.buildActivity(TWS_permiss.class).setup();
        TWS_permiss screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layPermis).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layLocal).getVisibility());
        assertEquals("Close", ((Button) screen.findViewById(R.id.offperm)).getText());
        assertTrue(Headsets.prefs().getBoolean("ferststart", false));
        assertFalse(Headsets.prefs().getBoolean("twsststart", true));

        screen.findViewById(R.id.permisBtn).performClick();
        // The test expects coarse location as the second entry of the permission request.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);

        // Access and overlays are granted before pause and resume, so the screen sees them when it
        // resumes and hides both panels.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();

        assertEquals(View.GONE, screen.findViewById(R.id.layPermis).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layLocal).getVisibility());
        assertTrue(Headsets.prefs().getBoolean("twsststart", false));
    }
}
