/*
 * Robolectric tests of the BluetoothMusic notification and its icon tables. posted fetches
 * notification 101 from the shadow NotificationManager, and shown inflates its RemoteViews into a
 * throwaway FrameLayout to read a text view. Broadcasts are followed by a main-looper idle, so the
 * service's receivers have already rebuilt the notification when the asserts run.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import blue.music.com.mag.bluetoothstereo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private String shown(int id) {
        // RemoteViews hold no views of their own, so the content view is applied in order to read
        // what would be displayed.
        return ((TextView) posted().contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void serviceShowsTheHeadsetAndRedrawsOnItsBroadcasts() {
        Headsets.prefs().edit().putString("btHeadName", "Buds").putInt("levelBT", 47).commit();
        // startCommand makes the service post its notification, built from btHeadName and levelBT.
        Robolectric.buildService(BluetoothMusic.class).create().startCommand(0, 1);

        Notification notification = posted();
        // Level 47 gives the battery_50 small icon.
        assertEquals(R.drawable.battery_50, notification.getSmallIcon().getResId());
        assertEquals("Bluetooth Music", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("stating", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentIntent);
        assertEquals("Buds", shown(R.id.ntextWidget));
        assertEquals("47%", shown(R.id.txtNotifBat));

        // A batt message with code 7576 and level 80 redraws the notification with battery_80 and
        // "80%".
        app.sendBroadcast(new Intent("mag.com.batt.Message").putExtra("btMessage", 7576).putExtra("level", 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.battery_80, posted().getSmallIcon().getResId());
        assertEquals("80%", shown(R.id.txtNotifBat));

        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // A connected SCO state turns the static flag off; it is set back afterwards so later
        // tests in the same process start with it on.
        assertFalse(BluetoothMusic.notificationsEnabled);
        BluetoothMusic.notificationsEnabled = true;
    }

    @Test
    public void notificationReceiverRebuildsTheNotification() {
        Headsets.prefs().edit().putString("btHeadName", "Buds").putBoolean("flagPower", false).commit();

        app.sendBroadcast(new Intent("BTNotificationReceiver"));
        shadowOf(Looper.getMainLooper()).idle();

        // With flagPower false, the rebuilt notification's title is "1" and its battery text is
        // time30.
        assertEquals("1", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.time30), shown(R.id.txtNotifBat));
    }

    @Test
    public void batteryIconsStepByTenWithUnknownApart() {
        // From 0 to 4 the icon is the outline, 47 gives the 50 icon, 100 or more gives the full
        // icon, and -1 gives the unknown icon; false selects the white variant.
        assertEquals(R.drawable.battery_outline, BluetoothMusic.getBatteryIcon(0, true));
        assertEquals(R.drawable.battery_outline, BluetoothMusic.getBatteryIcon(4, true));
        assertEquals(R.drawable.battery_50, BluetoothMusic.getBatteryIcon(47, true));
        assertEquals(R.drawable.battery_50_white, BluetoothMusic.getBatteryIcon(47, false));
        assertEquals(R.drawable.battery, BluetoothMusic.getBatteryIcon(100, true));
        assertEquals(R.drawable.battery_white, BluetoothMusic.getBatteryIcon(150, false));
        assertEquals(R.drawable.battery_unknown, BluetoothMusic.getBatteryIcon(-1, true));
        // The notification table maps 94 to battery_90 and uses the A2DP icon when the level is
        // -1.
        assertEquals(R.drawable.battery_90, BluetoothMusic.getNotifIcon(94, true));
        assertEquals(R.drawable.ic_notbt_a2dp, BluetoothMusic.getNotifIcon(-1, true));
    }
}
