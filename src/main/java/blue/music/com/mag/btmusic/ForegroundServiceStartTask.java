/*
 * Timer task that starts BatteryBTService for one Bluetooth device, passing it under
 * "device.extra" with "device.new" set to true. On API 26 (O) and above it goes through
 * ContextCompat.startForegroundService, which requires the service to call startForeground soon
 * after it starts. Older releases get a plain startService with the same extras.
 */
package blue.music.com.mag.btmusic;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import java.util.TimerTask;

class ForegroundServiceStartTask extends TimerTask {



    final InfoWidgetBatsmall widget;
    final Context context;
    final BluetoothDevice device;

    ForegroundServiceStartTask(InfoWidgetBatsmall widget, Context context, BluetoothDevice device) {
        this.widget = widget;
        this.context = context;
        this.device = device;

    }

    @Override
    public void run() {


        Intent notificationIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The explicit component is built from the context's package name, so the service
            // resolves inside this app.
            ComponentName componentName = new ComponentName(context.getPackageName(), BatteryBTService.class.getName());
            notificationIntent.putExtra("device.extra", device).putExtra("device.new", true);
            ContextCompat.startForegroundService(context, notificationIntent.setComponent(componentName));
        } else {
            context.startService(new Intent(context, BatteryBTService.class).putExtra("device.extra", device).putExtra("device.new", true));

        }





    }
}
