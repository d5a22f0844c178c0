/*
 * Activity with no screen of its own that, when opened with the voice-command action, reads a
 * saved headset address and restarts BatteryBTService for that device, passing the device and a
 * "new" flag as extras. It always shows a short toast and finishes.
 */
package blue.music.com.mag.btmusic.tws;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

public class NoBTActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Null until loadHeadAddress runs, and both service methods call equals on it, so the address
     * must be loaded first.
     */
    String headAddress;

    private void loadHeadAddress(Context context) {
        // An empty default means no headset is saved, and then both service methods do nothing.
        headAddress = PreferenceManager.getDefaultSharedPreferences(context).getString("btHeadAddress", "");
    }

    public void startBatteryService(Context context) {
        // Stopping first makes the start below create the service anew.
        stopBatteryService(context);
        if (!headAddress.equals("")) {
            // Any exception, such as one from a malformed stored address, is printed and the start
            // is skipped.
            try {
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headAddress);
                Intent intent = new Intent();
                // From Android O, background starts need startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ComponentName name = new ComponentName(context.getPackageName(), BatteryBTService.class.getName());
                    intent.putExtra("device.extra", remoteDevice);
                    intent.putExtra("device.new", true);
                    startForegroundService(intent.setComponent(name));
                } else {
                    intent = new Intent(context, BatteryBTService.class).putExtra("device.extra", remoteDevice).putExtra("device.new", true);
                    context.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopBatteryService(Context context) {
        if (!headAddress.equals("")) {
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headAddress);
            // stopService matches the service by its component, so these extras do not change
            // which service stops.
            context.stopService(new Intent(context, BatteryBTService.class).putExtra("device.extra", remoteDevice).putExtra("device.new", true));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_VOICE_COMMAND)) {
                loadHeadAddress(this);
                startBatteryService(this);
                // finish() does not return, so the toast below still shows.
                finish();
            }
        }

        Toast.makeText(getApplicationContext(),
                getApplicationContext().getString(R.string.batvolice), Toast.LENGTH_SHORT)
                .show();
        finish();
    }
}
