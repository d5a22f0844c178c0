/*
 * Acts on a Bluetooth profile proxy once it is bound, connecting or disconnecting
 * ProfileController.targetDevice according to the owner's shouldConnect flag. For A2DP it calls
 * the connect or disconnect method by reflection and falls back to the owner's connectA2dp when
 * the reflective connect fails. If locating or connecting the device throws, it opens the system
 * Bluetooth settings. For the headset profile it connects or disconnects the same way and ignores
 * failures. targetDevice is static and shared by every ProfileController; when it is null, the
 * owner's findA2dpDevice or findHeadsetDevice is called first.
 */
package blue.music.com.mag.btmusic.profile;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;

import blue.music.com.mag.btmusic.InfoWidget;

import java.lang.reflect.Method;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final ProfileController owner;

    ProfileServiceListener(ProfileController owner) {
        this.owner = owner;
    }


    public void onServiceConnected(int profileType, BluetoothProfile proxy) {
        if (profileType == BluetoothProfile.A2DP) {
            try {

                if (this.owner.shouldConnect) {

                    if (ProfileController.targetDevice == null) {
                        this.owner.findA2dpDevice();
                    }


                    try {
                        // getDeclaredMethod looks only at methods declared on BluetoothA2dp
                        // itself, and setAccessible allows the call even if the method is not
                        // public.
                        Method connectMethod = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                        connectMethod.setAccessible(true);
                        connectMethod.invoke(proxy, ProfileController.targetDevice);
                        // Returning here keeps a successful or fallback connect from falling
                        // through to the disconnect below.
                        return;
                    } catch (Exception connectError) {
                        this.owner.connectA2dp(this.owner.context, ProfileController.targetDevice);
                        return;
                    }

                }

            } catch (Exception failure) {
                // let the user connect from the system Bluetooth settings
                InfoWidget.connecting = false;
                InfoWidget.updateWidget(this.owner.context);
                Intent settingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // NEW_TASK is needed when starting an activity from a non-activity context.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.owner.context.startActivity(settingsIntent);
                return;
            }

            // Reached only when shouldConnect is false, since every connect path returns earlier.
            try {
                Method disconnectMethod = BluetoothA2dp.class.getDeclaredMethod("disconnect", BluetoothDevice.class);
                disconnectMethod.setAccessible(true);
                disconnectMethod.invoke(proxy, ProfileController.targetDevice);
            } catch (Exception ignored) {
            }
        } else if (profileType == BluetoothProfile.HEADSET) {
            // Unlike the A2DP branch, the device is looked up before shouldConnect is checked, so
            // a disconnect also resolves a missing target.
            if (ProfileController.targetDevice == null) {
                this.owner.findHeadsetDevice();
            }
            try {
                if (this.owner.shouldConnect) {
                    Method connectMethod = BluetoothHeadset.class.getDeclaredMethod("connect", BluetoothDevice.class);
                    connectMethod.setAccessible(true);
                    connectMethod.invoke(proxy, ProfileController.targetDevice);
                } else {
                    Method disconnectMethod = BluetoothHeadset.class.getDeclaredMethod("disconnect", BluetoothDevice.class);
                    disconnectMethod.setAccessible(true);
                    disconnectMethod.invoke(proxy, ProfileController.targetDevice);
                }
            } catch (Exception ignored) {
            }
        }
    }


    public void onServiceDisconnected(int profileType) {
    }
}
