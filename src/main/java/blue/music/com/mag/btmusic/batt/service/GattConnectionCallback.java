/*
 * Handles the GATT link that BatteryBTService.connectGatt opens for a device flagged new in the
 * start intent. Once the device answers service discovery successfully, it marks the device phone
 * and headset and starts a battery query for it through startConnection.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

class GattConnectionCallback extends BluetoothGattCallback {

    final BatteryBTService service;
    final BluetoothDevice device;

    GattConnectionCallback(BatteryBTService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // This connection is closed on disconnect, on an error status and once discovery has
        // answered.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
        } else {
            gatt.close();
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        gatt.close();
        // The link is closed before the status check, so a failed discovery only drops it and
        // starts no query. On success the flags are set before startConnection, so
        // PeriodicSyncTask will also query the device later.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BtDeviceState state = this.service.getOrCreateDevice(this.device);
            state.setPhone(true);
            state.setHeadset(true);
            this.service.startConnection(this.device);
        }
    }

}
