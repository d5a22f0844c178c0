/*
 * Sits between a HeadsetConnection and the HeadsetConnector's listener. Before passing on a
 * failure or a level, it invokes the headset's connect method by reflection for the device,
 * restoring the link that HeadsetProfileListener dropped. Progress passes straight through.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothHeadset;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

class ReflectiveHeadsetListener implements BatteryListener {

    final Method connectMethod;
    final HeadsetProfileListener owner;
    final BluetoothHeadset headset;

    /**
     * The end of a link is passed on; the close that opens a connection comes before it holds a
     * device, so it does not end the query.
     */
    public void onSuccess(BtDeviceState device) {
        if (device != null) {
            this.owner.connector.listener.onSuccess(device);
        }
    }

    ReflectiveHeadsetListener(HeadsetProfileListener owner, Method method, BluetoothHeadset headset) {
        this.owner = owner;
        this.connectMethod = method;
        this.headset = headset;
    }

    public void onFailure(BtDeviceState device, int errorCode) {
        try {
            // Reflection errors are printed and ignored, so the failure is still reported after a
            // reconnect that failed.
            this.connectMethod.invoke(this.headset, new Object[]{device.getDevice()});

        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex1) {
            ex1.printStackTrace();

        }
        this.owner.connector.listener.onFailure(device, errorCode);
    }

    public void onLevelChanged(BtDeviceState device, int level) {

        try {
            // The reconnect runs before the level is reported, and a failed reconnect does not
            // hold the level back.
            this.connectMethod.invoke(this.headset, new Object[]{device.getDevice()});

        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex1) {
            ex1.printStackTrace();

        }
        this.owner.connector.listener.onLevelChanged(device, level);
    }

    public void onProgressChanged(BtDeviceState device, int progress) {
        this.owner.connector.listener.onProgressChanged(device, progress);
    }
}
