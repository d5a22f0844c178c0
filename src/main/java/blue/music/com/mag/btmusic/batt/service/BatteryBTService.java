/*
 * Keeps a BtDeviceState for each bonded or connected Bluetooth device and queries battery levels
 * through DeviceConnector objects. onCreate runs initDevices, which fills the devices list,
 * requests the headset profile proxy, queries each device connected as GATT server and schedules
 * PeriodicSyncTask. onStartCommand queries a device named in the intent. startConnection picks a
 * GattConnector or a HeadsetConnector for a state, and BatteryLevelListener turns that connector's
 * callbacks into state changes, a stored levelBT preference and broadcasts. The list is shared by
 * the main thread, the sync executor thread and Bluetooth callback threads: changes take lock's
 * write lock, and getOrCreateDevice searches under its read lock.
 */
package blue.music.com.mag.btmusic.batt.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.Process;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

public class BatteryBTService extends Service {

    /**
     * Set to this service only in onStartCommand, and read by onLevelChanged for preferences, so
     * it is null until a start command has arrived.
     */
    public Context context;
    /**
     * Assigned by each BatteryLevelListener constructor; onFailure reaches the lock and
     * startConnection through it.
     */
    BatteryBTService service;

    private SettingsReader settings;
    /**
     * Null until initDevices builds it, so getOrCreateDevice and startConnection need onCreate to
     * have run; volatile for the unlocked first null check in initDevices.
     */
    private volatile List<BtDeviceState> devices;
    private ScheduledThreadPoolExecutor syncExecutor;
    /**
     * Reentrant: a thread holding the write lock may take it again, as startConnection does, and
     * may take the read lock in getOrCreateDevice. A read lock cannot be upgraded, which is why
     * getOrCreateDevice releases it before writing.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Proxy delivered to ProfileServiceListener; connectHeadsetProxy, onServiceDisconnected and
     * onDestroy close it.
     */
    public BluetoothProfile headsetProfile;

    public static final UUID headsetUuid = UUID.fromString("00001108-0000-1000-8000-00805F9B34FB");
    /**
     * HeadsetProfileListener opens its HeadsetConnection on this UUID.
     */
    public static final UUID handsfreeUuid = UUID.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid a2dpSinkUuid = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid a2dpSourceUuid = ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid headsetParcelUuid = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid headsetAudioGatewayUuid = ParcelUuid.fromString("00001112-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid handsfreeParcelUuid = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid handsfreeAudioGatewayUuid = ParcelUuid.fromString("0000111F-0000-1000-8000-00805F9B34FB");

    /**
     * Static, so shared by every instance; startConnection stores each device passed to it,
     * including ones it then skips.
     */
    private static BluetoothDevice currentDevice;

    class PeriodicSyncTask implements Runnable {

        final BatteryBTService service;

        PeriodicSyncTask(BatteryBTService service) {
            this.service = service;
        }

        public void run() {
            // A copy, so a device added meanwhile by another thread cannot break the loop.
            for (BtDeviceState device : new ArrayList<>(this.service.devices)) {
                // Only states marked headset or done are queried again, and startConnection still
                // skips any that are connecting or notified.
                if (device.isHeadset() || device.isDone()) {
                    this.service.startConnection(device.getDevice());
                }
            }
        }
    }

    private DeviceConnector createHeadsetConnector(BtDeviceState device) {
        return new HeadsetConnector(this.getApplicationContext(), new BatteryLevelListener(this), false);
    }

    class BatteryLevelListener implements BatteryListener {
        BatteryLevelListener(BatteryBTService service) {
            // Raises the priority of the thread that creates the listener, the one running
            // startConnection, not of the threads that later call these methods.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            BatteryBTService.this.service = service;
        }

        /**
         * A finished query ends the connecting phase, so the next query of the device is not
         * skipped.
         */
        public void onSuccess(BtDeviceState device) {
            device.setConnecting(false);
        }

        public void onFailure(BtDeviceState device, int errorCode) {
            // Resets the state to -1 with level 0 and connecting cleared. Codes 3, 4 and 5, which
            // GattServiceCallback sends for failed discovery, no known service, or no
            // characteristic or level, also clear phone and start a new query at once. Other
            // codes, such as 1, 2, 6 or 9, only reset. For example, code 4 calls setPhone(false)
            // and then startConnection, which passes its connecting check because connecting was
            // just cleared, and picks a connector again.
            service.lock.writeLock().lock();
            try {
                device.setState(-1);
                device.setLevel(0);
                device.setConnecting(false);
                if (errorCode != 3 && errorCode != 5 && errorCode != 4) {
                } else {
                    device.setPhone(false);
                    service.startConnection(device.getDevice());
                }
                service.lock.writeLock().unlock();
            } catch (Throwable th) {
                service.lock.writeLock().unlock();
            }
        }

        public void onLevelChanged(BtDeviceState device, int level) {
            // Stores the level as levelBT and sends it on two actions with the same extras;
            // btMessage 7576 marks a level, 7577 a progress step. The state's own level is not set
            // here.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("levelBT", level);
            editor.apply();
            Intent i = new Intent("mag.com.batt.Message");

            try {
                i.putExtra("btMessage", 7576);
                i.putExtra("level", level);
                sendBroadcast(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent i1 = new Intent("mag.com.battery.Level");

            try {
                i1.putExtra("btMessage", 7576);
                i1.putExtra("level", level);
                sendBroadcast(i1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        public void onProgressChanged(BtDeviceState device, int progress) {
            // The state's level holds the progress step, so a GATT query puts 20, 40, 60 and then
            // 80 there.
            device.setLevel(progress);

            Intent i = new Intent("mag.com.batt.Message");

            try {
                i.putExtra("btMessage", 7577);
                i.putExtra("progress", progress);
                sendBroadcast(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent i1 = new Intent("mag.com.battery.Level");

            try {
                i1.putExtra("btMessage", 7577);
                i1.putExtra("progress", progress);
                sendBroadcast(i1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class ProfileServiceListener implements BluetoothProfile.ServiceListener {

        final BatteryBTService service;

        /**
         * Runs once connectHeadsetProxy's request is answered; each device the proxy already
         * reports connected is marked headset and queried.
         */
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            headsetProfile = proxy;
            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                this.service.getOrCreateDevice(device).setHeadset(true);
                service.startConnection(device);
            }
        }

        public void onServiceDisconnected(int profile) {
            if (BatteryBTService.this.headsetProfile != null) {
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, BatteryBTService.this.headsetProfile);
            }
        }

        ProfileServiceListener(BatteryBTService service) {
            this.service = service;
        }
    }

    private BluetoothManager getBluetoothManager() {
        return (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Builds the list once: the volatile null test skips the lock on later calls, and the second
     * test under the write lock stops two threads from both building it. It also asks the adapter
     * to turn on. Addresses in devices.ignored are marked notified, which makes startConnection
     * skip them. The proxy request, the connected-device queries and the timer run while the write
     * lock is still held, so their getOrCreateDevice and startConnection calls re-enter it.
     */
    private void initDevices() {
        this.settings = new SettingsReader(getApplicationContext());
        if (this.devices == null) {
            this.lock.writeLock().lock();
            try {
                if (this.devices == null) {
                    BluetoothManager manager = getBluetoothManager();
                    manager.getAdapter().enable();
                    this.devices = new ArrayList();
                    Set<String> ignored = this.settings.getIgnoredDevices();
                    Set<String> lesm = this.settings.getLesmDevices();
                    for (BluetoothDevice device : manager.getAdapter().getBondedDevices()) {
                        BtDeviceState state = new BtDeviceState(device);
                        this.devices.add(state);
                        if (ignored.contains(device.getAddress())) {
                            state.setNotified(true);
                        }
                        if (lesm.contains(device.getAddress())) {
                            state.dispose();
                        }
                    }
                    connectHeadsetProxy(manager);
                    addConnectedDevices(manager);
                    restartSyncTimer();
                }
                this.lock.writeLock().unlock();
            } catch (Throwable th) {
                this.lock.writeLock().unlock();
            }
        }
    }

    /**
     * The new proxy arrives later through ProfileServiceListener.onServiceConnected; exceptions
     * from either call are dropped.
     */
    private void connectHeadsetProxy(BluetoothManager manager) {
        try {
            if (this.headsetProfile != null) {
                manager.getAdapter().closeProfileProxy(BluetoothProfile.HEADSET, this.headsetProfile);
            }
            manager.getAdapter().getProfileProxy(this, new ProfileServiceListener(this), BluetoothProfile.HEADSET);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the list's state for the device, or adds a new one. A newly added device whose
     * address is in devices.ignored is marked notified.
     */
    BtDeviceState getOrCreateDevice(BluetoothDevice device) {
        this.lock.readLock().lock();
        Iterator<BtDeviceState> it = this.devices.iterator();
        BtDeviceState found = null;
        while (found == null && it.hasNext()) {
            BtDeviceState next = it.next();
            if (device.equals(next.getDevice())) {
                found = next;
            }
        }
        this.lock.readLock().unlock();
        if (found != null) {
            return found;
        }
        // Another thread may add the device between the read unlock and this lock, so the contains
        // check, which relies on BtDeviceState.equals, looks again under the write lock.
        this.lock.writeLock().lock();
        BtDeviceState state = new BtDeviceState(device);
        try {
            if (!this.devices.contains(state)) {
                this.devices.add(state);
                if (this.settings.getIgnoredDevices().contains(device.getAddress())) {
                    state.setNotified(true);
                }
            }
            this.lock.writeLock().unlock();
        } catch (Throwable th) {
            this.lock.writeLock().unlock();
        }
        return state;
    }

    /**
     * Starts a query unless the state is already connecting or is notified. Under the write lock
     * it sets level 5, state -1 and connecting, replaces the state's Timer, then calls disconnect
     * and connect with the lock still held. Results arrive later through BatteryLevelListener.
     */
    void startConnection(BluetoothDevice device) {

        currentDevice = device;

        BtDeviceState state = getOrCreateDevice(device);
        if (!state.isConnecting() && !state.isNotified()) {
            this.lock.writeLock().lock();
            try {
                // Repeated under the lock, since another thread may have started this device after
                // the unlocked check.
                if (!state.isConnecting()) {
                    state.setLevel(5);
                    state.setState(-1);
                    state.setConnecting(true);
                    DeviceConnector connector = null;
                    // Done states use GATT; otherwise either battery UUID selects the headset
                    // path. For example, a state that is not done but has hasBatteryUuid true gets
                    // a HeadsetConnector.
                    if (state.isDone()) {
                        connector = createGattConnector(state);
                    } else if (state.hasBatteryUuid() || state.hasBatteryV2Uuid()) {
                        connector = createHeadsetConnector(state);
                    }
                    if (connector != null) {
                        cancelTimer(state);
                        state.setTimer(new Timer());
                        if (state.isConnecting()) {
                            this.lock.writeLock().lock();
                            try {
                                if (state.isConnecting()) {
                                    // For GattConnector this reports code 2 to onFailure, which
                                    // clears connecting, so it is set again before connect runs.
                                    connector.disconnect(state);
                                    state.setConnecting(true);
                                }
                                this.lock.writeLock().unlock();
                            } catch (Throwable th) {
                                this.lock.writeLock().unlock();
                            }
                        }
                        connector.connect(state);
                    } else {
                        // No matching path: the query ends at once with level 0 and nothing sent.
                        state.setLevel(0);
                        state.setConnecting(false);
                    }
                }
                this.lock.writeLock().unlock();
            } catch (Throwable th2) {
                this.lock.writeLock().unlock();
            }
        }
    }

    private DeviceConnector createGattConnector(BtDeviceState device) {
        return new GattConnector(getApplicationContext(), new BatteryLevelListener(this));
    }

    /**
     * GattConnectionCallback marks the device phone and headset and queries it once services are
     * discovered.
     */
    private void connectGatt(BluetoothDevice device) {
        device.connectGatt(this, false, new GattConnectionCallback(this, device));
    }

    private void cancelTimer(BtDeviceState device) {
        Timer timer = device.getTimer();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Marking these devices headset and phone before the query lets PeriodicSyncTask pick them up
     * again later.
     */
    private void addConnectedDevices(BluetoothManager manager) {
        for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
            BtDeviceState deviceState = getOrCreateDevice(device);
            deviceState.setHeadset(true);
            deviceState.setPhone(true);

            startConnection(device);
        }
    }

    /**
     * Shutting down the old executor also stops its periodic task under the default policy. The
     * task runs every sync_frequency minutes, first after one period: with the default 180, the
     * first sync comes 180 minutes after start. A value of 0 or less leaves no sync running.
     */
    private void restartSyncTimer() {
        if (this.syncExecutor != null) {
            this.syncExecutor.shutdown();
        }
        if (this.settings.getSyncFrequency() > 0) {
            this.syncExecutor = new ScheduledThreadPoolExecutor(1);
            this.syncExecutor.scheduleAtFixedRate(new PeriodicSyncTask(this), this.settings.getSyncFrequency(), this.settings.getSyncFrequency(), TimeUnit.MINUTES);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null makes the service unbindable; it runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
      initDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.headsetProfile != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, this.headsetProfile);
        }
        // The periodic sync and the devices' timers end with the service.
        if (this.syncExecutor != null) {
            this.syncExecutor.shutdown();
        }
        if (this.devices != null) {
            for (BtDeviceState device : this.devices) {
                cancelTimer(device);
            }
        }
    }

    /**
     * Reads the device from the device.extra extra. When device.new is true, a plain GATT link is
     * opened first through connectGatt, and startConnection runs either way. An intent without a
     * device does nothing, and START_NOT_STICKY keeps the system from recreating the service for
     * this command after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = BatteryBTService.this;
        BluetoothDevice device = intent.getParcelableExtra("device.extra");
        if (device != null) {
            if (intent.getBooleanExtra("device.new", false)) {
                connectGatt(device);
            }
            startConnection(device);
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }
}
