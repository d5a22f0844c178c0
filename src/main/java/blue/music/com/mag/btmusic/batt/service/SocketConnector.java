/*
 * Checks the adapter, the Bluetooth state and the device's bond, then connects the socket that
 * owner.socket must already hold, without waiting for it. After connecting it publishes the
 * socket's streams on the owner and starts a fresh reader thread. Progress 20 is reported after
 * the adapter is found and 25 once the socket is there. Every failed step ends in owner.disconnect
 * with a code; a successful run returns with the link open and owner.disconnected left false.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

import java.io.IOException;

/**
 * Runs on its own thread; every exit path ends in owner.disconnect with a nonzero code, so the
 * listener always hears onFailure on failure.
 */
class SocketConnector implements Runnable {
    final HeadsetConnection owner;
    final BtDeviceState device;

    SocketConnector(HeadsetConnection connection, BtDeviceState btDevice) {
        this.owner = connection;
        this.device = btDevice;
    }

    // Error codes passed to disconnect: 6 no adapter or cancelled, 7 Bluetooth off,
    // 8 device not bonded, 9 socket failure.
    @Override
    public void run() {
        int state;
        try {
            try {
                owner.adapter = BluetoothAdapter.getDefaultAdapter();
                if (owner.adapter == null) {
                    owner.disconnect(6);
                    return;
                }
                // Cleared before the progress callback so a disconnect made from inside
                // onProgressChanged sets it again and is caught on the next check.
                owner.disconnected = false;
                owner.listener.onProgressChanged(owner.device, 20);
                if (owner.disconnected) {
                    owner.disconnect(6);
                    return;
                }
                if (!owner.adapter.isEnabled()) {
                    owner.disconnect(7);
                    return;
                }
                state = owner.adapter.getState();
                if (state != BluetoothAdapter.STATE_ON) {
                    owner.disconnect(7);
                    return;
                }
                // Recorded before the bond check, so the name is set even when the attempt fails
                // with code 8.
                owner.deviceName = this.device.getName();
                if (this.device.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
                    owner.disconnect(8);
                    return;
                }
            } catch (Throwable throwable) {
                owner.disconnect(9);
                return;
            }
            try {
                // Discovery is stopped first because an ongoing scan slows a Bluetooth connect.
                // The socket check that follows depends on SocketConnectTask, which started at the
                // same moment.
                owner.adapter.cancelDiscovery();
                if (owner.socket == null) {
                    owner.disconnect(9);
                    return;
                }
                owner.listener.onProgressChanged(owner.device, 25);
            } catch (Throwable throwable) {
                try {
                    owner.disconnect(9);
                    return;
                } catch (Throwable throwable2) {
                    owner.disconnect(9);
                    return;
                }
            }
            try {
                try {
                    // A failed connect ends the attempt with code 9.
                    owner.socket.connect();
                } catch (IOException iOException) {
                    owner.disconnect(9);
                    return;
                }
                try {
                    // Both streams are stored on the owner before the reader starts, since
                    // CommandReader wraps owner.inputStream as its first step.
                    owner.inputStream = owner.socket.getInputStream();
                    owner.outputStream = owner.socket.getOutputStream();
                } catch (Throwable throwable) {
                    owner.disconnect(9);
                    return;
                }
                try {
                    // The reader task object is shared, so the old thread is interrupted before a
                    // new thread runs the same CommandReader.
                    if (owner.readerThread != null) {
                        try {
                            owner.readerThread.interrupt();
                        } catch (Throwable throwable) {
                            // the old reader is replaced anyway
                        }
                    }
                    owner.readerThread = new Thread(owner.readerTask);
                    if (owner.readerThread != null) {
                        owner.readerThread.start();
                    }
                } catch (Throwable throwable) {
                    owner.disconnect(9);
                    return;
                }
            } catch (Throwable throwable) {
                // An unexpected error after the checks closes the socket directly before the usual
                // disconnect(9).
                try {
                    owner.socket.close();
                    owner.disconnect(9);
                    return;
                } catch (Throwable throwable2) {
                    owner.disconnect(9);
                    return;
                }
            }
        } catch (Throwable throwable) {
            owner.disconnect(9);
            return;
        }
    }
}
