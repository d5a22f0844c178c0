/*
 * Drives one GattConnector query through its callback steps. On connect it reports progress 40 and
 * discovers services; on discovery it reports 60 and picks a service and a characteristic; on read
 * it reports 80, then the level, then success. Each dead end calls finishWithStatus with its own
 * code, which closes the shared link and reaches onFailure.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

class GattServiceCallback extends BluetoothGattCallback {

    final GattConnector connector;
    final BtDeviceState device;

    GattServiceCallback(GattConnector connector, BtDeviceState device) {
        this.connector = connector;
        this.device = device;
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only newState decides: any other state, including a drop during the query, ends with
        // code 1 whatever the status.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.connector.listener.onProgressChanged(this.device, 40);
            gatt.discoverServices();
            return;
        }
        this.connector.finishWithStatus(this.device, 1);
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.connector.listener.onProgressChanged(this.device, 60);
        if (status == this.connector.gattErrorCode || status == this.connector.gattTimeoutCode) {
            this.connector.finishWithStatus(this.device, 3);
            return;
        }
        // The battery service is tried first and the vendor service only if it is absent; neither
        // gives code 4.
        BluetoothGattService gattService = gatt.getService(GattConnector.batteryServiceUuid);
        if (gattService == null) {
            gattService = gatt.getService(GattConnector.vendorServiceUuid);
        }
        if (gattService == null) {
            this.connector.finishWithStatus(this.device, 4);
            return;
        }
        // Phone is set as soon as a known service exists, even if no characteristic is found
        // afterwards.
        this.device.setPhone(true);
        // All three characteristics are searched only in the one chosen service. For example, a
        // battery service lacking all three gives code 5, even if the vendor service has one.
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(GattConnector.batteryLevelCharacteristicUuid);
        if (characteristic == null) {
            characteristic = gattService.getCharacteristic(GattConnector.vendorCharacteristicUuid);
        }
        if (characteristic == null) {
            characteristic = gattService.getCharacteristic(GattConnector.altCharacteristicUuid);
        }
        if (characteristic != null) {
            gatt.readCharacteristic(characteristic);
        } else {
            this.connector.finishWithStatus(this.device, 5);
        }
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.connector.listener.onProgressChanged(this.device, 80);
        Integer characteristicId = GattConnector.characteristicIdMap.get(characteristic.getUuid());
        // Reads one unsigned byte at the offset given by characteristicIdMap, or 0. For example,
        // value [0x4B] gives 75, while the alt characteristic reads its second byte. A failed read
        // or a value too short for the offset gives no level and ends the query with code 5, as a
        // missing characteristic does.
        Integer level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, characteristicId != null ? characteristicId.intValue() : 0);
        if (level == null) {
            this.connector.finishWithStatus(this.device, 5);
            return;
        }
        // The level is reported before success, so BatteryLevelListener stores and broadcasts it
        // before onSuccess clears connecting.
        this.connector.listener.onLevelChanged(this.device, level);
        this.connector.finishWithStatus(this.device, 0);
    }

}
