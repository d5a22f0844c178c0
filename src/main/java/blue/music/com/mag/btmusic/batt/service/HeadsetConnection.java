/*
 * Plays the phone side of a hands-free AT command exchange over a Bluetooth socket to read a
 * headset's battery level. connect starts a SocketConnectTask thread and a SocketConnector thread.
 * The connector opens the streams and starts a thread running CommandReader, which reads one line
 * at a time and passes each to handleResponse. handleResponse answers with canned replies through
 * sendCommand and write and reports progress to the BatteryListener. On a CSRBATT or IPHONEACCEV
 * report it disconnects and delivers the level. These threads share the socket, stream and
 * disconnected fields and the static flags MainActivity.exchangeOpen and vgmPending, and every
 * teardown goes through the synchronized disconnect.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import blue.music.com.mag.btmusic.MainActivity;
import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class HeadsetConnection {
    private Context context;
    private Handler handler;
    /**
     * Set to the main looper when an exchange arms its timeout, and cleared on ERROR, on an
     * IPHONEACCEV report and by ConnectTimeout.
     */
    Looper looper;
    private boolean connectOnStart;
    BtDeviceState device;
    /**
     * Static, so it is shared with every DelayedHangup. An AT+VGM line sets it and any later line
     * clears it, so the hangup runs only if the VGM line was the last one received within the
     * delay.
     */
    static boolean vgmPending;
    BatteryListener listener;
    /**
     * Starts true, and only SocketConnector clears it, when an attempt begins. write drops all
     * output while it is set, and disconnect sets it again.
     */
    public boolean disconnected = true;
    Thread readerThread = null;
    /**
     * Built once with the instance, so each new reader thread that SocketConnector starts runs
     * this same CommandReader.
     */
    Runnable readerTask = new CommandReader(this);
    BluetoothAdapter adapter = null;
    BluetoothSocket socket = null;
    OutputStream outputStream = null;
    InputStream inputStream = null;
    BufferedReader reader;
    String deviceName;

    HeadsetConnection(Context context, boolean connectOnStart,
                             BatteryListener listener
    ) {
        this.context = context;
        this.connectOnStart = connectOnStart;
        this.listener = listener;
    }

    public void disconnectNow() {
        this.disconnect(0);
    }

    // Answers the AT commands of a hands-free device until it reports its battery level.
    public void handleResponse(String event) {
        String response = null;

        // An empty line is ignored before the timeout is armed and gets no OK reply.
        if (event.equals(""))
            return;

        // The first command of an exchange arms a 12 s timeout; exchangeOpen stays true until the
        // exchange ends so the timer is armed only once.
        if (!MainActivity.exchangeOpen) {
            MainActivity.exchangeOpen = true;
            looper = Looper.getMainLooper();
            handler = new Handler(looper);
            handler.postDelayed(new ConnectTimeout(HeadsetConnection.this), 12000);
        }

        // Branches test substrings in this order and the first match wins. A line that matches
        // none falls through and gets a bare OK.
        if (event.contains("BRSF")) {
            this.listener.onProgressChanged(device, 70);

            response = "+BRSF: 0";

        } else if (event.contains("ERROR")) {
            // The link closes with code 0, so the listener hears onSuccess first and then progress
            // -1.
            looper = null;
            handler = null;
            sendCommand("AT+RESET");
            sendCommand("OK");
            disconnect(0);
            this.listener.onProgressChanged(device, -1);
            return;

        } else if (event.contains("CIND=?")) {
            response = "+CIND: (\"service\",(0-1)),(\"call\",(0-1)),(\"callsetup\",(0-3)),(\"callheld\",(0-2)),(\"signal\",(0-5)),(\"roam\",(0-1)),(\"battchg\",(0-5))";

        } else if (event.contains("CIND?")) {
            response = "+CIND: 0,0,0,0,0,0,0";

        } else if (event.contains("VGM") || event.contains("CMER")) {
            response = null;

        } else if (event.contains("CHLD=?")) {
            response = "+CHLD: 0";

        } else if (event.contains("BTRH=?") || event.contains("BTRH?")) {
            response = "+BTRH: 0";

        } else if (event.contains("CSCS") || event.contains("CLIP")) {
            response = null;

        } else if (event.contains("BIA")) {
            // Switches indicator 4, the fourth entry of the CIND=? list, on and off twice with an
            // OK after each. The 200 ms sleeps block the reader thread, and the usual closing OK
            // still follows.
            sendCommand("+CIEV: 4,1");
            SystemClock.sleep(200);
            sendCommand("OK");
            sendCommand("+CIEV: 4,0");
            sendCommand("OK");
            sendCommand("+CIEV: 4,1");
            SystemClock.sleep(200);
            sendCommand("OK");
            sendCommand("+CIEV: 4,0");

        } else if (event.contains("XAPL")) {
            response = "+XAPL= iPhone,1";

        } else if (event.contains("XEVENT") || event.contains("VGS") || event.contains("NREC")) {
            response = null;

        } else if (event.contains("CSRSF")) {
            // Echoes everything after the first '=', so AT+CSRSF=1,1 gives +CSRSF: 1,1, and then
            // asks for the battery with +CSRBATT? before the closing OK. A line with no '=' throws
            // here, and the reader's catch tears the link down.
            response = "+CSRSF: " + event.split("=")[1];
            sendCommand(response);
            response = "+CSRBATT?";

        } else if (event.contains("CSRBATT")) {
            // The link closes and reports onSuccess before the level goes out. The value v after
            // '=' maps to (1 + v) * 10, so AT+CSRBATT=5 gives 60.
            this.listener.onProgressChanged(device, 90);
            sendCommand("OK");
            disconnect(0);
            this.listener.onLevelChanged(this.device, (1 + Integer.valueOf(event.split("=")[1])) * 10);
            return;
        } else if (event.contains("IPHONEACCEV")) {
            this.listener.onProgressChanged(device, 90);
            sendCommand("OK");
            disconnect(0);

            // count followed by key/value pairs; key 1 is the battery level
            String[] battery = event.split("=")[1].split(",");
            // With AT+IPHONEACCEV=2,1,5,2,0 rows is 2. Pair 0 has key 1 and value 5, giving (1 +
            // 5) * 10 = 60, and pair 1 has key 2 and is skipped. A count larger than the pairs
            // present throws.
            int rows = Integer.parseInt(battery[0]);
            int i = 0;

            while (i < rows) {

                if (battery[1 + i * 2].equalsIgnoreCase("1")) {
                    this.listener.onLevelChanged(this.device, (1 + Integer.valueOf(battery[2 + i * 2])) * 10);
                }

                i++;
            }

            // Ends the exchange. The posted ConnectTimeout stays queued, but it finds exchangeOpen
            // false and does nothing.
            looper = null;
            handler = null;

            MainActivity.exchangeOpen = false;

            return;
        }

        if (response != null) {
            this.sendCommand(response);
        }
        this.sendCommand("OK");

    }

    /**
     * Silently drops the write when the link is down; a failed write tears the connection down.
     * crlf wraps the text in CRLF as AT replies require.
     */
    public void write(String command, boolean crlf) {
        try {
            // With the flag clear, a null socket makes isConnected throw, and the outer catch
            // tears down. disconnectNow passes code 0, so a failed write reaches the listener as
            // onSuccess.
            if (!this.disconnected && this.socket.isConnected() && this.outputStream != null) {
                if (crlf) {
                    // For example, OK goes out as \r\nOK\r\n. getBytes uses the platform default
                    // charset.
                    command = "\r\n" + command + "\r\n";
                }
                try {
                    this.outputStream.write(command.getBytes());
                } catch (Throwable e) {
                    this.disconnected = true;
                    this.disconnectNow();
                }
            }
            return;
        } catch (Throwable e) {
            this.disconnected = true;
            this.disconnectNow();
            return;
        }
    }

    public void sendCommand(String command) {
        this.write(command, true);
    }

    /**
     * Safe to call repeatedly: streams are nulled after closing. Code 0 reports onSuccess;
     * any other code reports onFailure instead.
     */
    public synchronized void disconnect(int errorCode) {
        // Set first so that writes from other threads stop before the streams close.
        this.disconnected = true;
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (Throwable e) {
            }
            try {
                this.outputStream.close();
            } catch (Throwable e) {
            }
            this.outputStream = null;
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (Throwable e) {
            }
            try {
                this.inputStream.close();
            } catch (Throwable e) {
            }
            this.inputStream = null;
        }
        // The interrupt ends the reader loop at its next test. A reader blocked in readLine is
        // released instead by the socket close below.
        if (this.readerThread != null) {
            try {
                this.readerThread.interrupt();
                this.readerThread = null;
            } catch (Throwable e) {}
        }
        if (this.socket != null) {
            try {
                // inputStream is already null at this point, so only the 500 ms wait and the close
                // run.
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                SystemClock.sleep(500L);
                this.socket.close();
            } catch (Throwable e) {
            }
        }

        // A failure code leaves the closed socket in the field; only the code-0 path clears it.
        if (errorCode != 0) {
            this.listener.onFailure(this.device, errorCode);
        } else {
            // Waits another 500 ms and closes again. With no socket, the close throws and is
            // ignored, so this path always waits at least 500 ms before onSuccess.
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                SystemClock.sleep(500L);
                this.socket.close();
                this.socket = null;
            } catch (Throwable e) {
            }
            this.listener.onSuccess(this.device);
        }
    }

    @SuppressLint("NewApi")
    public synchronized void connect(BtDeviceState btDevice, UUID uuid) {
        // Any previous link is closed first, which reports onSuccess for it to the listener.
        disconnect(0);
        // Set before either thread starts, so both threads see the new device.
        device = btDevice;
        try {
            // Socket task and connector start at the same time; the connector fails with 9 if the
            // socket is not yet there.
            new Thread(new SocketConnectTask(this, btDevice, uuid)).start();
        } catch (Throwable e) {
        }
        try {
            new Thread(new SocketConnector(this, btDevice)).start();
        } catch (Throwable e) {
            disconnect(9);
        }
    }

    class CommandReader
            implements Runnable {
        final HeadsetConnection owner;

        CommandReader(HeadsetConnection connection) {
            this.owner = connection;
            // Runs while the owner's fields are still being initialised; the initialisers that
            // follow set these same fields to null again.
            inputStream = null;
            outputStream = null;
            socket = null;
        }

        @Override
        public void run() {
            String in;
            // Raises the reader thread itself, not the thread that constructs the connection.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                // A null input stream makes this throw, and the outer catch disconnects.
                reader = new BufferedReader(new InputStreamReader(inputStream));

                do {
                    // Paces the loop at no more than one line per 100 ms. SystemClock.sleep does
                    // not throw on an interrupt, so the interrupt is seen at the loop test.
                    SystemClock.sleep(100L);
                    try {

                        try {
                            in = reader.readLine();
                        } catch (Exception exception) {
                            // a failed read is answered like an ERROR reply
                            in = "ERROR";
                            // The listener therefore gets onSuccess here, and then progress -1
                            // when the ERROR branch runs.
                            this.owner.disconnect(0);
                        }

                        if (in != null) {
                            vgmPending = false;
                            if (in.contains("AT+VGM=")) {
                                // hang up unless another line arrives within the delay
                                vgmPending = true;
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new DelayedHangup(this), 3500);
                            }
                            this.owner.handleResponse(in);
                        } else {
                            // End of stream is passed on as OK, which matches no command and only
                            // draws an OK reply, and the loop goes on.
                            this.owner.handleResponse("OK");
                        }

                    } catch (Throwable e) {
                        // Thread.interrupted clears the interrupt flag; both branches end in
                        // disconnect(0).
                        if (Thread.interrupted()) {
                            this.owner.disconnect(0);
                            return;
                        }
                        owner.disconnected = true;
                        owner.disconnectNow();
                        return;
                    }
                } while (!Thread.interrupted());
                // Reached once an interrupt is seen at the loop test, for example from disconnect
                // or from SocketConnector replacing the reader.
                this.owner.disconnect(0);
            } catch (Throwable e) {
                owner.disconnected = true;
                owner.disconnectNow();
            }
        }

    }

}
