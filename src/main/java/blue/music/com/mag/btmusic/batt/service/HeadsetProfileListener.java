/*
 * Runs when HeadsetConnector's profile proxy arrives. It looks up the proxy's connect and
 * disconnect methods by reflection, disconnects the headset, and opens a HeadsetConnection on
 * handsfreeUuid. That connection's results go through a ReflectiveHeadsetListener, which
 * reconnects the headset before passing them on.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

class HeadsetProfileListener implements BluetoothProfile.ServiceListener {
    final HeadsetConnector connector;
    final BtDeviceState device;

    HeadsetProfileListener(HeadsetConnector connector, BtDeviceState device) {
        this.connector = connector;
        this.device = device;

    }

    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // The cast holds because HeadsetConnector requests the HEADSET profile.
        BluetoothHeadset headset = (BluetoothHeadset) proxy;
        try {
            // the headset is disconnected here and reconnected by the listener once the query ends
            Method connectMethod = headset.getClass().getDeclaredMethod("connect", new Class[]{BluetoothDevice.class});
            headset.getClass().getDeclaredMethod("disconnect", new Class[]{BluetoothDevice.class}).invoke(headset, new Object[]{this.device.getDevice()});
            try {

                this.connector.connection = new HeadsetConnection(this.connector.context, false, new ReflectiveHeadsetListener(this, connectMethod, headset));

                this.connector.connection.connect(this.device, BatteryBTService.handsfreeUuid);

            } catch (Exception ex) {
                ex.printStackTrace();
                // reconnects the headset and ends the query with code 9
                new ReflectiveHeadsetListener(this, connectMethod, headset).onFailure(this.device, 9);
            }
        } catch (IllegalAccessException ex) {
            // Code 6 covers a missing method or a failed disconnect; it goes straight to the
            // connector's listener, so no reconnect is attempted.
            ex.printStackTrace();
            this.connector.listener.onFailure(this.device, 6);
        } catch (InvocationTargetException ex1) {
            ex1.printStackTrace();
            this.connector.listener.onFailure(this.device, 6);
        } catch (NoSuchMethodException ex2) {
            ex2.printStackTrace();
            this.connector.listener.onFailure(this.device, 6);
        }
    }

    public void onServiceDisconnected(int profile) {
    }
}
