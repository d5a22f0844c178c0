/*
 * Timer task that starts BatteryBTService with plain startService, passing the Bluetooth device
 * under "device.extra" and "device.new" set to true. It has no version check and no
 * foreground-start path.
 */
package blue.music.com.mag.btmusic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import java.util.TimerTask;

class ServiceStartTask extends TimerTask {



    final InfoWidget widget;
    final Context context;
    final BluetoothDevice device;
    ServiceStartTask(InfoWidget widget, Context context, BluetoothDevice device) {
        this.widget = widget;
        this.context = context;
        this.device = device;

    }

    @Override
    public void run() {

        context.startService(new Intent(context, BatteryBTService.class).putExtra("device.extra", device).putExtra("device.new", true));

    }
}
