/*
 * Tests the ways BatteryBTService obtains a headset's battery level: the hands-free AT exchange
 * over an RFCOMM socket, reads of GATT battery characteristics, the callbacks that turn GATT
 * events and AT lines into BatteryListener reports, a refused socket connect, and teardown of the
 * service's periodic sync. Recorder turns every listener call into a string so a whole sequence is
 * compared at once. Paths that finish on other threads are checked through awaitLevel polling
 * "levelBT". Before each test BLUETOOTH_CONNECT is granted and the static
 * MainActivity.exchangeOpen is set to false.
 */
package blue.music.com.mag.btmusic.batt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import blue.music.com.mag.btmusic.Headsets;
import blue.music.com.mag.btmusic.MainActivity;
import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class BatteryReadingTest {

    /** Records what a battery query reports, as "progress 70", "level 60", "success", "failure 3". */
    static class Recorder implements BatteryListener {
        final List<String> events = new ArrayList<>();

        public void onSuccess(BtDeviceState device) {
            events.add("success");
        }

        public void onFailure(BtDeviceState device, int code) {
            events.add("failure " + code);
        }

        public void onLevelChanged(BtDeviceState device, int level) {
            events.add("level " + level);
        }

        public void onProgressChanged(BtDeviceState device, int progress) {
            events.add("progress " + progress);
        }
    }

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        MainActivity.exchangeOpen = false;
    }

    /**
     * Polls every 20 ms for up to 15 s until "levelBT" holds a non-negative value; -1 is both the
     * missing-key default and the timeout result, so a test must start with no level stored.
     */
    private static int awaitLevel() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            int level = Headsets.prefs().getInt("levelBT", -1);
            if (level >= 0) {
                return level;
            }
        }
        return -1;
    }

    /**
     * Wraps one readable characteristic with the given bytes in a new primary service; the service
     * is reached again through getService(), which the GATT tests hand to the shadow for
     * discovery.
     */
    private static BluetoothGattCharacteristic characteristic(String serviceUuid, UUID uuid, byte... value) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void handsFreeExchangeReportsTheHeadsetsLevel() throws Exception {
        BluetoothDevice buds = Headsets.saved();
        Headsets.headsetProxy();
        // The feeder's bytes are queued before the service starts, each line ending in CR LF; the
        // test expects the service to connect over this socket and read them.
        BluetoothSocket socket = buds.createRfcommSocketToServiceRecord(BatteryBTService.handsfreeUuid);
        OutputStream headsetSays = shadowOf(socket).getInputStreamFeeder();
        headsetSays.write("AT+BRSF=191\r\nAT+IPHONEACCEV=1,1,5\r\n".getBytes());
        headsetSays.flush();

        Robolectric.buildService(BatteryBTService.class, new Intent().putExtra("device.extra", buds))
                .create().startCommand(0, 1);

        // 5 becomes 60 here; with 9 giving 100 and CSRBATT 4 giving 50 in the last test, every
        // case fits level = (value + 1) × 10.
        assertEquals(60, awaitLevel());
        BufferedReader phoneSays = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink()));
        // An empty first line means the reply written to the headset opens with a line break
        // before "+BRSF: 0".
        assertEquals("", phoneSays.readLine());
        assertEquals("+BRSF: 0", phoneSays.readLine());
    }

    @Test
    public void gattReadReportsTheBatteryCharacteristic() throws Exception {
        // With "device.new" set, the service opens a first GATT connection on the band, the probe;
        // both it and the query connection held in GattConnector.gatt need the battery service
        // added and a connection notified before a read can happen.
        BluetoothDevice band = Headsets.bond(Headsets.ADDRESS, "Band", Headsets.AUDIO_CLASS, Headsets.A2DP_SINK);
        Robolectric.buildService(BatteryBTService.class,
                new Intent().putExtra("device.extra", band).putExtra("device.new", true)).create().startCommand(0, 1);
        // 0x180F is the Bluetooth SIG Battery Service; the single byte 75 is the level expected
        // back.
        BluetoothGattCharacteristic level = characteristic("0000180F-0000-1000-8000-00805f9b34fb",
                GattConnector.batteryLevelCharacteristicUuid, (byte) 75);

        BluetoothGatt probe = shadowOf(band).getBluetoothGatts().get(0);
        shadowOf(probe).addDiscoverableService(level.getService());
        shadowOf(probe).notifyConnection(Headsets.ADDRESS);
        // Read only after the probe reports its connection, the point by which the test expects
        // the query connection to exist.
        BluetoothGatt query = GattConnector.gatt;
        shadowOf(query).addDiscoverableService(level.getService());
        shadowOf(query).notifyConnection(Headsets.ADDRESS);

        assertEquals(75, awaitLevel());
        assertTrue(shadowOf(probe).isClosed());
    }

    @Test
    public void gattCallbackReadsTheOffsetAndReportsFailures() {
        BluetoothDevice band = Headsets.bond(Headsets.ADDRESS, "Band", Headsets.AUDIO_CLASS);
        Recorder recorder = new Recorder();
        // Driven directly with a ShadowBluetoothGatt instance, no connection, so each call's
        // reports can be matched one by one.
        GattServiceCallback callback = new GattServiceCallback(
                new GattConnector(RuntimeEnvironment.getApplication(), recorder), new BtDeviceState(band));
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(band);

        // Expected: alt bytes 0x10 0x4B give level 75 from the second byte, the vendor bytes 0x21
        // 0x4B give 33 from the first byte, and the one-byte alt value gives failure 5.
        callback.onCharacteristicRead(gatt, characteristic("0000FEE0-0000-1000-8000-00805f9b34fb",
                GattConnector.altCharacteristicUuid, (byte) 0x10, (byte) 0x4B), 0);
        callback.onCharacteristicRead(gatt, characteristic("0000FEE0-0000-1000-8000-00805f9b34fb",
                GattConnector.vendorCharacteristicUuid, (byte) 0x21, (byte) 0x4B), 0);
        // The alt characteristic keeps its level in the second byte, which this value lacks.
        callback.onCharacteristicRead(gatt, characteristic("0000FEE0-0000-1000-8000-00805f9b34fb",
                GattConnector.altCharacteristicUuid, (byte) 0x10), 0);
        // A non-zero status reports progress 60 and failure 3; status 0 with no services in this
        // gatt reports progress 60 and failure 4.
        callback.onServicesDiscovered(gatt, 133);
        callback.onServicesDiscovered(gatt, 0);
        // newState 0 is BluetoothProfile.STATE_DISCONNECTED, reported as failure 1.
        callback.onConnectionStateChange(gatt, 0, 0);

        assertEquals(List.of("progress 80", "level 75", "success", "progress 80", "level 33", "success",
                "progress 80", "failure 5", "progress 60", "failure 3", "progress 60", "failure 4", "failure 1"), recorder.events);
    }

    @Test
    public void refusedLinkEndsTheHandsFreeQuery() throws Exception {
        BluetoothDevice buds = Headsets.saved();
        Recorder recorder = new Recorder();
        // device and socket are set by hand because SocketConnector works on the connection's
        // fields rather than opening its own.
        HeadsetConnection connection = new HeadsetConnection(RuntimeEnvironment.getApplication(), false, recorder);
        connection.device = new BtDeviceState(buds);
        connection.socket = buds.createRfcommSocketToServiceRecord(BatteryBTService.handsfreeUuid);
        // A closed socket is how the shadow refuses a connect.
        shadowOf(connection.socket).setConnectException(new IOException("refused"));
        connection.socket.close();

        // run executes on this thread, so the refused connect's reports (progress 20, 25, then
        // failure 9) are all recorded when it returns, and no reader thread is left behind.
        new SocketConnector(connection, connection.device).run();

        assertEquals(List.of("progress 20", "progress 25", "failure 9"), recorder.events);
        assertNull(connection.readerThread);
    }

    @Test
    public void handsFreeQueryIsNotEndedWhenItOpens() {
        BtDeviceState buds = new BtDeviceState(Headsets.saved());
        Recorder recorder = new Recorder();
        HeadsetConnector connector = new HeadsetConnector(RuntimeEnvironment.getApplication(), recorder, false);

        // Profile 1 is BluetoothProfile.HEADSET; opening it must not be reported as success, and
        // the test ends by disconnecting the device.
        new HeadsetProfileListener(connector, buds).onServiceConnected(1, Headsets.headsetProxy());
        assertFalse(recorder.events.contains("success"));
        connector.disconnect(buds);
    }

    @Test
    public void destroyedServiceEndsItsPeriodicSync() {
        ServiceController<BatteryBTService> service = Robolectric.buildService(BatteryBTService.class).create();
        // Read by reflection from the private field "syncExecutor", so renaming that field breaks
        // this test.
        ScheduledThreadPoolExecutor sync = ReflectionHelpers.getField(service.get(), "syncExecutor");

        service.destroy();

        assertTrue(sync.isShutdown());
    }

    @Test
    public void headsetAnswersAndLevelArithmetic() {
        BtDeviceState buds = new BtDeviceState(Headsets.saved());
        Recorder recorder = new Recorder();
        HeadsetConnection connection = new HeadsetConnection(RuntimeEnvironment.getApplication(), false, recorder);
        connection.device = buds;

        // The nine expected events arrive in call order: BRSF gives progress 70, each level line
        // reports success and its level, and the list ends with progress -1.
        connection.handleResponse("AT+BRSF=191");
        // Two pairs: key 2 is ignored, key 1 with value 9 is 100 percent.
        connection.handleResponse("AT+IPHONEACCEV=2,2,0,1,9");
        // Once a level has been reported the exchange is marked closed.
        assertTrue(!MainActivity.exchangeOpen);
        connection.handleResponse("AT+CSRBATT=4");
        connection.handleResponse("ERROR");

        assertEquals(List.of("progress 70", "progress 90", "success", "level 100",
                "progress 90", "success", "level 50", "success", "progress -1"), recorder.events);
    }
}
