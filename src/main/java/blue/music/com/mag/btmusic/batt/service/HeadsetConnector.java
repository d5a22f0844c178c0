/*
 * Queries a headset through the HEADSET profile. connect asks the adapter for a profile proxy and
 * passes the state to a HeadsetProfileListener, which does the work once the proxy arrives and
 * stores the HeadsetConnection it opens in connection.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

public class HeadsetConnector implements DeviceConnector {

    HeadsetConnection connection;
    final Context context;
    final BatteryListener listener;
    private boolean autoReconnect;

    public HeadsetConnector(Context context, BatteryListener listener, boolean autoReconnect) {
        this.context = context;
        this.listener = listener;
        this.autoReconnect = autoReconnect;
    }


    public void disconnect(BtDeviceState device) {
        // Acts only once a connection has been stored, passing code 2 to it.
        if (this.connection != null) {
            this.connection.disconnect(2);
        }
    }

    public void connect(BtDeviceState device) {

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        manager.getAdapter().getProfileProxy(this.context, new HeadsetProfileListener(this, device), BluetoothProfile.HEADSET);

    }
}
