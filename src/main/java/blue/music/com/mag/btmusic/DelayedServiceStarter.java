/*
 * A TimerTask that, when its timer fires, starts BatteryBTService with the stored device under
 * "device.extra" and the flag "device.new" set to true. It runs on the Timer's own thread, and run
 * uses only the stored context and device.
 */
package blue.music.com.mag.btmusic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import java.util.TimerTask;

class DelayedServiceStarter extends TimerTask {
    final BluetoothFragment host;
    final Context context;
    final BluetoothDevice device;

    DelayedServiceStarter(BluetoothFragment host, Context context, BluetoothDevice device) {
        this.host = host;
        this.context = context;
        this.device = device;
    }

    @Override
    public void run() {
        context.startService(new Intent(context, BatteryBTService.class).putExtra("device.extra", device).putExtra("device.new", true));
    }
}
