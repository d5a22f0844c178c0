/*
 * Keeps a headset battery service running while a Bluetooth audio device is connected, and re-arms
 * itself from each run. In doWork, if neither static flag is set, the current A2DP and headset
 * profile states are first written to default shared preferences. Then the saved address, interval
 * choice and flags are loaded. If an interval is chosen and a device counts as connected,
 * BatteryBTService is stopped and started again, and a new request for this class, built with that
 * interval in seconds, is passed to t_2. The static fields outlive a single worker instance, so
 * flags loaded by one run decide whether the next run re-reads profile states.
 */
package blue.music.com.mag.btmusic.alarm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import e1.l_2;
import e1.t_2;

import java.util.concurrent.TimeUnit;

import schedule.TimerWorkState;
import status.BatteryServiceStatus;

@SuppressLint("MissingPermission")
public class TimerWorker extends Worker {
    
    /**
     * Static, so values loaded in one run are still set when the next run in the same process
     * checks them at the start of doWork.
     */
    public static boolean headsetConnected;
    private static boolean phoneConnected;
    public static Context appContext;
    /**
     * Null until loadPreferences runs, and the service start and stop methods call equals on it,
     * so they rely on doWork loading first; empty means no headset address was stored.
     */
    private static String headAddress;
    /**
     * Interval choice from preferences: 0 turns off restarting and rescheduling, and 1 to 5 pick
     * an interval in doWork.
     */
    int battTimeUp = 0;
    
    public TimerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
    }
    
    private void loadPreferences(Context context) {
        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        headAddress = sharedPref.getString("btHeadAddress", "");
        battTimeUp = sharedPref.getInt("batt_time_up", 0);
        phoneConnected = sharedPref.getBoolean("connectPhone", false);
        headsetConnected = sharedPref.getBoolean("connectHeadset", false);
    }
    
    public void saveConnectionState(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        boolean state;
        
        int stateConPhone = BluetoothAdapter
                .getDefaultAdapter()
                .getProfileConnectionState(BluetoothProfile.A2DP);
        // Reduces to "state is connected": connecting and disconnecting states are stored as
        // false.
        state = BluetoothProfile.STATE_DISCONNECTED != stateConPhone && BluetoothProfile
                .STATE_CONNECTED == stateConPhone;
        editor.putBoolean("connectPhone", state);
        
        int stateConHeadset = BluetoothAdapter
                .getDefaultAdapter()
                .getProfileConnectionState(BluetoothProfile.HEADSET);
        state = BluetoothProfile.STATE_DISCONNECTED != stateConHeadset && BluetoothProfile
                .STATE_CONNECTED == stateConHeadset;
        editor.putBoolean("connectHeadset", state);
        editor.apply();
    }
    
    public void startBatteryService(Context context) {
        
        // Any running instance is stopped first, so the service is started fresh with device.new
        // set.
        stopBatteryService(getApplicationContext());
        
        if (!headAddress.equals("")) {
            try {
                BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                // getRemoteDevice throws for a malformed address; the catch leaves the service
                // unstarted and BatteryServiceStatus.started unchanged.
                BluetoothDevice btHeadset = blueAdapter.getRemoteDevice(headAddress);
                Intent intent = new Intent();
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ComponentName cn = new ComponentName(getApplicationContext().getPackageName(), BatteryBTService.class
                            .getName());
                    intent.putExtra("device.extra", btHeadset);
                    intent.putExtra("device.new", true);
                    ContextCompat.startForegroundService(getApplicationContext(), intent.setComponent(cn));
                } else {
                    getApplicationContext().startService(new Intent(getApplicationContext(), BatteryBTService.class)
                            .putExtra("device.extra", btHeadset)
                            .putExtra("device.new", true));
                }
                
                // Reached only when neither start call threw.
                BatteryServiceStatus.started = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public Result doWork() {
        appContext = getApplicationContext();
        
        // Once either flag is true from an earlier run, profile states are not re-read here, and
        // the values already stored are loaded as they are.
        if (!(headsetConnected | phoneConnected)) {
            saveConnectionState(appContext);
        }
        
        loadPreferences(appContext);
        
        if (battTimeUp > 0 & (headsetConnected | phoneConnected)) {
            startBatteryService(appContext);
            
            int timeInterval;
            
            // Maps the choice to seconds; any other positive value, such as 7, falls to 1200.
            switch (battTimeUp) {
                case 1:
                    timeInterval = 180; // 3 min
                    break;
                case 2:
                    timeInterval = 300; // 5 min
                    break;
                case 3:
                    timeInterval = 600; // 10 min
                    break;
                case 4:
                    timeInterval = 1200; // 20 min
                    break;
                case 5:
                    timeInterval = 1800; // 30 min
                    break;
                default:
                    timeInterval = 1200; // 20 min
                    break;
            }
            
            // The interval goes to f with TimeUnit.SECONDS, for example 300 for choice 2. The id
            // from a() is stored in TimerWorkState.workId before the request is passed on, so a
            // run sets up the next one only while the condition above holds.
            l_2 disabledBattWork =
                    new l_2.a_2(TimerWorker.class).f(timeInterval, TimeUnit.SECONDS)
                            .b();
            
            TimerWorkState.workId = disabledBattWork.a();
            t_2.e(getApplicationContext()).c(disabledBattWork);
        }
        
        return Result.c();
    }
    
    
    /**
     * Uses the caller's context; an empty address skips the stop, and any exception from the
     * device lookup or stopService is only logged.
     */
    public void stopBatteryService(Context context) {
        
        if (!headAddress.equals("")) {
            try {
                BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice btHeadset = blueAdapter.getRemoteDevice(headAddress);
                context.stopService(new Intent(context, BatteryBTService.class)
                        .putExtra("device.extra", btHeadset)
                        .putExtra("device.new", true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onStopped() {
        super.onStopped();
        
    }
}
