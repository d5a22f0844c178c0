/*
 * Runnable that replaces a HeadsetConnection's socket: it closes and clears any old socket, then
 * stores a new RFCOMM socket for the device's service record on serviceUuid.
 */
package blue.music.com.mag.btmusic.batt.service;

import java.util.UUID;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

class SocketConnectTask implements Runnable {

    final HeadsetConnection connection;
    final BtDeviceState device;
    final UUID serviceUuid;

    SocketConnectTask(HeadsetConnection connection, BtDeviceState device, UUID serviceUuid) {
        this.connection = connection;
        this.device = device;
        this.serviceUuid = serviceUuid;
    }

    public void run() {
        try {
            if (this.connection.socket != null) {
                this.connection.socket.close();
                this.connection.socket = null;
            }
            // The socket is only created here, not connected. If creating it fails, the error is
            // swallowed and socket stays null.
            this.connection.socket = this.device.getDevice().createRfcommSocketToServiceRecord(this.serviceUuid);
        } catch (Throwable th) {
        }

    }
}
