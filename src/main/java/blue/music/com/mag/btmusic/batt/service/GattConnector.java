/*
 * Reads a battery level over GATT. connect opens a direct link whose GattServiceCallback walks
 * through connection, discovery and read, reporting progress on the way. finishWithStatus closes
 * the link and reports code 0 as onSuccess and any other code as onFailure.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

public class GattConnector implements DeviceConnector {

    final int gattErrorCode;
    final int gattTimeoutCode;
    BatteryListener listener;

    private Context context;

    /**
     * Static, so every GattConnector shares one link, and connect closes whatever link any
     * instance left open.
     */
    public static BluetoothGatt gatt;

    public static final UUID batteryServiceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorServiceUuid = UUID.fromString("0000FEE0-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryLevelCharacteristicUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorCharacteristicUuid = UUID.fromString("0000FF0C-0000-1000-8000-00805f9b34fb");
    public static final UUID altCharacteristicUuid = UUID.fromString("00000006-0000-3512-2118-0009af100700");
    /**
     * Byte offset of the level within each characteristic's value; only the alt characteristic has
     * an entry, and the others read from offset 0.
     */
    public static final Map<UUID, Integer> characteristicIdMap;

    static {
        characteristicIdMap = new CharacteristicIdMap();
    }


    static class CharacteristicIdMap extends HashMap<UUID, Integer> {
        CharacteristicIdMap() {
            put(altCharacteristicUuid, 1);
        }
    }

    public GattConnector(Context context, BatteryListener listener) {

        // onServicesDiscovered treats these two statuses as a failed discovery and ends the query
        // with code 3.
        this.gattErrorCode = 129;
        this.gattTimeoutCode = 133;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Codes used: 0 success, 1 any connection state other than connected, 2 disconnect, 3 failed
     * discovery, 4 no known service, 5 no characteristic or no level. Errors from closing are
     * dropped, so the listener is still told.
     */
    final void finishWithStatus(BtDeviceState device, int code) {

        try {
            if (gatt != null) {
                gatt.close();
                gatt.disconnect();
            }
        } catch (Exception ex) {

        }
        if (code != 0) {
            this.listener.onFailure(device, code);
        } else {
            this.listener.onSuccess(device);
        }
    }

    public void disconnect(BtDeviceState device) {
        finishWithStatus(device, 2);
    }

    public void connect(BtDeviceState device) {
        // Any earlier session is closed first, without a report. autoConnect false asks for a
        // direct connection.
        if (gatt != null) {
            gatt.close();
        }
        this.listener.onProgressChanged(device, 20);

        gatt = device.getDevice().connectGatt(context, false, new GattServiceCallback(this, device)); //gatt service
    }
}
