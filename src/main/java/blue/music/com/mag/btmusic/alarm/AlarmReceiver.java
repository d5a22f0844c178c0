/*
 * Handles the battery alarm broadcast. Each delivery reloads the saved headset name, address and
 * connection flags into static fields. It then re-arms the next alarm through AlarmScheduler and
 * starts BatteryBTService for the saved headset address. Because settings are reloaded on every
 * broadcast, the public headsetConnected field reflects preferences as of the most recent alarm.
 */
package blue.music.com.mag.btmusic.alarm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

public class AlarmReceiver extends BroadcastReceiver {
    public static boolean headsetConnected;

    private static boolean phoneConnected;
    private static String headName, headAddress;


    private void loadSettings(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        headName = prefs.getString("btHeadName", "...");
        headAddress = prefs.getString("btHeadAddress", "");
        headsetConnected = prefs.getBoolean("connectHeadset", false);
        phoneConnected = prefs.getBoolean("connectPhone", false);
    }

    /**
     * Does nothing when no headset address is saved. The address is resolved to a BluetoothDevice
     * and passed under "device.extra", with "device.new" set to true. A missing adapter or a
     * malformed address throws inside the try and is swallowed, so no service is started.
     */
    public void startBatteryService(Context context) {
        if (!headAddress.equals("")) {
            try {

                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice btDevice = btAdapter.getRemoteDevice(headAddress);

                Intent serviceIntent = new Intent();
                // From Android O a background start must use a foreground service, so an explicit
                // component is set and ContextCompat.startForegroundService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ComponentName component = new ComponentName(context.getPackageName(), BatteryBTService.class.getName());
                    serviceIntent.putExtra("device.extra", btDevice);
                    serviceIntent.putExtra("device.new", true);
                    ContextCompat.startForegroundService(context, serviceIntent.setComponent(component));

                } else {
                    context.startService(new Intent(context, BatteryBTService.class)
                            .putExtra("device.extra", btDevice)
                            .putExtra("device.new", true));
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        loadSettings(appContext);

        String action = intent.getAction();
        // Intents without an action are ignored, and only the battery alarm action is acted on.
        if (action == null)
            return;
        if (action.equals("com.mag.broadcast.ALRM_Batt")) {
            // setExact and setExactAndAllowWhileIdle alarms fire once, so from KitKat on the next
            // alarm is scheduled here. Older releases were given a repeating alarm that needs no
            // re-arming.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlarmScheduler alarmScheduler = new AlarmScheduler(appContext);
                alarmScheduler.rescheduleAlarm();
            }
            startBatteryService(context);
        }
    }


}
