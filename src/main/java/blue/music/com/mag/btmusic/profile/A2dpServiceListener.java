/*
 * Once the A2DP profile proxy is available, asks it to connect the device given at construction by
 * calling its connect(BluetoothDevice) method through reflection. getMethod finds only public
 * methods. Lookup and invocation failures are printed and otherwise ignored.
 */
package blue.music.com.mag.btmusic.profile;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

class A2dpServiceListener implements BluetoothProfile.ServiceListener {
    final ProfileController owner;

    final BluetoothDevice device;

    A2dpServiceListener(ProfileController owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }


    public void onServiceConnected(int profileType, BluetoothProfile proxy) {

        BluetoothA2dp a2dp = (BluetoothA2dp) proxy;

        try {
            Method connect = a2dp.getClass().getMethod("connect", BluetoothDevice.class);
            connect.invoke(a2dp, device);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    public void onServiceDisconnected(int profileType) {
    }
}
