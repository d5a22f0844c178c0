/*
 * Mutable per-device record used for battery monitoring. It holds the connection state, battery
 * level, headset and phone roles, notification and disposal flags, and a Timer slot for work tied
 * to the device. Two records are equal when they wrap equal BluetoothDevice objects, and the hash
 * comes from the device. As a result, a set or map holds at most one record per device.
 */
package blue.music.com.mag.btmusic.battery.model;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import java.util.Timer;

public class BtDeviceState {

    private int state;
    private int level;
    private boolean connecting;
    private boolean headset;
    private boolean phone;
    private boolean notified;
    private boolean disposed;
    private BluetoothDevice device;
    private Timer timer;

    public BtDeviceState(BluetoothDevice device) {
        // -1 marks a state that has not been reported yet.
        this.state = -1;
        this.level = 0;
        this.connecting = false;
        this.headset = false;
        this.phone = false;
        this.notified = false;
        this.disposed = false;
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    /**
     * Setting a state ends any pending connection attempt, which is why connecting is cleared
     * here.
     */
    public void setState(int state) {
        this.state = state;
        this.connecting = false;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    /**
     * True when the device's cached service UUIDs include BatteryBTService.headsetUuid. A null
     * UUID list, or any exception thrown while reading it, gives false.
     */
    public boolean hasBatteryUuid() {
        try {
            ParcelUuid[] uuidExtra = device.getUuids();
            if (uuidExtra == null)
                return false;
            for (ParcelUuid uuid : uuidExtra) {
                if (uuid.getUuid().equals(BatteryBTService.headsetUuid)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public void setHeadset(boolean headset) {
        this.headset = headset;
    }

    /**
     * Same check as hasBatteryUuid, but against BatteryBTService.handsfreeUuid.
     */
    public boolean hasBatteryV2Uuid() {
        try {
            ParcelUuid[] uuidExtra = device.getUuids();
            if (uuidExtra == null)
                return false;
            for (ParcelUuid uuid : uuidExtra) {
                if (uuid.getUuid().equals(BatteryBTService.handsfreeUuid)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public Timer getTimer() {
        return this.timer;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }


    /**
     * Falls back to "UNKNOWN" when reading the name throws, for example a SecurityException
     * without Bluetooth permission.
     */
    public String getName() {
        try {
            return this.device.getName();
        } catch (Exception ignored) {
            return "UNKNOWN";
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Null and objects of any other type compare unequal.
        if (!(obj instanceof BtDeviceState))
            return false;
        return ((BtDeviceState) obj).getDevice().equals(this.getDevice());
    }

    /**
     * A record counts as finished once it is disposed, or when its device is marked as a phone.
     */
    public boolean isDone() {
        return disposed || isPhone();
    }

    public boolean isPhone() {
        return this.phone;
    }

    public boolean isConnecting() {
        return this.connecting;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    public boolean isHeadset() {
        return headset;
    }

    public boolean isNotified() {
        return this.notified;
    }

    public void dispose() {
        this.disposed = true;
    }
}
