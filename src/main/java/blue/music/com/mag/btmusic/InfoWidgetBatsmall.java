/*
 * Drives a small home-screen widget that shows a Bluetooth headset battery level read from default
 * shared preferences and offers three tap targets. updateWidgets is the shared refresh path: it
 * reloads settings, picks the background from the stored theme, fills the percentage text and bar,
 * and attaches broadcast intents that come back to this provider. onReceive handles those taps:
 * two of them open MainActivity with a different keystart extra, and the battery tap registers the
 * level receiver, starts BatteryBTService and schedules a foreground start task. Static fields
 * carry the loaded settings and the levelHold flag between these calls, so loadSettings runs
 * before they are read.
 */
package blue.music.com.mag.btmusic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import java.util.Timer;
import java.util.TimerTask;

public class InfoWidgetBatsmall extends AppWidgetProvider {

    /**
     * Action strings set on the click intents in updateWidgets and matched in onReceive; they are
     * what tells the three PendingIntents apart, since all of them use request code 0.
     */
    private static String actionSetting = "ActionReceiversmSetting";
    private static String actionTimer = "ActionReceiversmTimer";
    private static String actionBattery = "ActionReceiversmBarety";
    private static boolean connectPhone = false;
    /**
     * Cleared on every updateWidgets call.
     */
    public static boolean needsRefresh = false;
    public static boolean connectHeadset = false;
    /**
     * One-shot guard for the battery tap: that branch sets it to false, and nothing in this class
     * sets it back to true.
     */
    public static boolean canStart = true;
    static String headName;
    protected static String headAddress;
    protected int readingProgress;
    /**
     * levelBT holds the stored level, with 110 (the loadSettings default) and -1 both shown as
     * "??"; levelHold is nonzero only between a battery tap and the next updateWidgets call.
     */
    protected static int levelBT, levelHold;
    /**
     * One receiver instance per provider object; onDeleted and onDisabled set it to null once
     * unregistered, while onEnabled and the battery tap register it again.
     */
    private BroadcastReceiver levelReceiver = new BatteryWidgetReceiver(this);

    /**
     * Builds one RemoteViews and pushes it to every placed instance of this provider, printing
     * rather than throwing any exception, then requests a garbage collection even when the update
     * failed.
     */
    public static void updateWidgets(Context paramContext) {
        try {
            loadSettings(paramContext);

            final ComponentName cn = new ComponentName(paramContext, InfoWidgetBatsmall.class);
            AppWidgetManager mgr = AppWidgetManager.getInstance(paramContext);
            int[] widgetsHandles = mgr.getAppWidgetIds(cn);

            RemoteViews views = new RemoteViews(paramContext.getPackageName(), R.layout.widgetsmall);

            // Overwrites the shared static MainActivity.theme, which after this block holds the
            // opposite of the stored value: for example, a stored 0 selects custom_dwidget and
            // leaves theme at 1.
            MainActivity.theme = PreferenceManager.getDefaultSharedPreferences(paramContext).getInt("mytheme", 0);

            if (MainActivity.theme == 0) {
                MainActivity.theme = 1;
                views.setInt(R.id.relativclick, "setBackgroundResource", R.drawable.custom_dwidget);
            } else {
                MainActivity.theme = 0;
                views.setInt(R.id.relativclick, "setBackgroundResource", R.drawable.custom_widget);
            }
            // a pending hold skips one level refresh and is then cleared
            if (levelHold == 0) {
                // The non-short-circuit & evaluates both tests. For example, levelBT 73 shows
                // "73%" and a bar at 73 of 100, while 110 or -1 shows "??" and an empty bar.
                boolean vis = levelBT != 110 & levelBT != -1;
                if (vis) {
                    views.setTextViewText(R.id.textProcent, String.valueOf(levelBT) + "%");
                    views.setProgressBar(R.id.progressBarToday, 100, levelBT, false);
                } else {
                    views.setTextViewText(R.id.textProcent, "??");
                    views.setProgressBar(R.id.progressBarToday, 100, 0, false);
                }
            } else {
                levelHold = 0;
            }

            needsRefresh = false;


            // These per-id pushes send the views before any click intent is set. The batch call at
            // the end sends them again with all three intents, so that call must stay after the
            // setOnClickPendingIntent steps or the taps stay unbound.
            int i = widgetsHandles.length;

            try {
                for (int x = 0; x < i; x++) {
                    try {
                        mgr.updateAppWidget(widgetsHandles[x], views);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }

            // Each intent names this provider explicitly, so the tap comes back through onReceive;
            // with flags 0, an existing PendingIntent for the same action is reused.
            Intent barIntent = new Intent(paramContext, InfoWidgetBatsmall.class);
            barIntent.setAction(actionBattery);
            PendingIntent barPendingIntent = PendingIntent.getBroadcast(paramContext, 0, barIntent, 0);
            views.setOnClickPendingIntent(R.id.txtNotifBat, barPendingIntent);


            Intent settingIntent = new Intent(paramContext, InfoWidgetBatsmall.class);
            settingIntent.setAction(actionSetting);
            PendingIntent settingPendingIntent = PendingIntent.getBroadcast(paramContext, 0, settingIntent, 0);
            views.setOnClickPendingIntent(R.id.relativclick, settingPendingIntent);



            Intent mainIntent = new Intent(paramContext, InfoWidgetBatsmall.class);
            mainIntent.setAction(actionTimer);
            PendingIntent mainPendingIntent = PendingIntent.getBroadcast(paramContext, 0, mainIntent, 0);
            views.setOnClickPendingIntent(R.id.textTimer, mainPendingIntent);

            mgr.updateAppWidget(widgetsHandles, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }


    /**
     * Fills the static fields from default shared preferences; levelBT falls back to 110 and the
     * address to a fixed default when nothing is stored.
     */
    private static void loadSettings(Context paramContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
        headName = prefs.getString("btHeadName", "...");
        headAddress = prefs.getString("btHeadAddress", "00:11:22:33:44:55");
        levelBT = prefs.getInt("levelBT", 110);
        connectHeadset = prefs.getBoolean("connectHeadset", false);
        connectPhone = prefs.getBoolean("connectPhone", false);
    }


    /**
     * commit writes synchronously, so the "startwidget" flag is stored before the battery tap
     * continues.
     */
    protected void savePowerState(Context context, boolean power) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("startwidget", power);
        ed.commit();
    }


    @Override
    public void onDeleted(Context context, int[] widgetsHandles) {

        // The receiver was registered on the application context, so it is unregistered there. If
        // it was never registered, the IllegalArgumentException is printed and the field keeps its
        // receiver.
        try {
            if (levelReceiver != null) {

                context.getApplicationContext().unregisterReceiver(levelReceiver);
                levelReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDeleted(context, widgetsHandles);
    }

    @Override
    public void onDisabled(Context context) {
        // Same unregister step as onDeleted, run when the last instance of the widget is removed.
        try {
            if (levelReceiver != null) {

                context.getApplicationContext().unregisterReceiver(levelReceiver);
                levelReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


        super.onDisabled(context);
    }

    /**
     * The receiver is unregistered before it is registered, so a repeated onEnabled cannot
     * register it twice; a receiver that was not registered yet is still registered.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        try {
            if (levelReceiver != null) {

                context.getApplicationContext().unregisterReceiver(levelReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Registration goes through the application context, because the context handed to a
        // manifest-declared receiver is not allowed to register receivers.
        IntentFilter intentFilter = new IntentFilter("mag.com.battery.Level");
        context.getApplicationContext().registerReceiver(levelReceiver, intentFilter);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {

        // Runs for every broadcast this provider receives, including the framework's widget update
        // broadcasts. If getting the adapter or starting discovery throws, for instance with a
        // null adapter, only a toast is shown and handling goes on.
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            btAdapter.startDiscovery();
        } catch (Exception e) {
            Toast.makeText(paramContext, "turn on the bluetooth", Toast.LENGTH_SHORT).show();
        }

        // The timer tap opens MainActivity in a new task with keystart 2, then refreshes the
        // widgets; the settings tap below does the same with keystart 0.
        if (actionTimer.equals(paramIntent.getAction())) {
            Intent intent = new Intent();
            intent.setClass(paramContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("keystart", 2);
            paramContext.startActivity(intent);
            updateWidgets(paramContext);
        }

        if (actionSetting.equals(paramIntent.getAction())) {
            Intent intent = new Intent();
            intent.setClass(paramContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("keystart", 0);
            paramContext.startActivity(intent);
            updateWidgets(paramContext);
        }

        if (actionBattery.equals(paramIntent.getAction())) {
            // Ignores repeat taps once canStart is false.
            if (!canStart) {
                return;
            }
            // Same unregister-then-register sequence as onEnabled, so the level receiver ends up
            // registered once.
            try {
                if (levelReceiver != null) {

                    paramContext.getApplicationContext().unregisterReceiver(levelReceiver);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            IntentFilter intentFilter = new IntentFilter("mag.com.battery.Level");
            paramContext.getApplicationContext().registerReceiver(levelReceiver, intentFilter);
            canStart = false;
            savePowerState(paramContext, true);
            loadSettings(paramContext);
            // The hold makes the updateWidgets call at the end of this branch skip setting the
            // level text and bar and clear the hold, so the next refresh shows the level again.
            levelHold = 120;
            BluetoothDevice headDevice;

            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // getRemoteDevice throws on a malformed address. That is logged here and skips
                // both the timer and the service start, but the widgets are still refreshed after
                // the catch.
                headDevice = adapter.getRemoteDevice(headAddress);
                // The start task runs once, on the Timer's own thread, one second after the tap,
                // while BatteryBTService is started at once below.
                Timer t = new Timer();
                TimerTask startTask = new ForegroundServiceStartTask(this, paramContext, headDevice);
                t.schedule(startTask, 1000);

                Intent intent2 = new Intent(paramContext, BatteryBTService.class);
                paramContext.startService(intent2);


            } catch (Exception e) {
                Log.d("BatteryWidget", "onReceive ACTION_WIDGET_BATTERY = " + e.getMessage());
            }

            updateWidgets(paramContext);

        }


        // Lets AppWidgetProvider route its standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled.
        super.onReceive(paramContext, paramIntent);
    }

    /**
     * Refreshes every placed instance of this provider, not only the ids passed in.
     */
    @Override
    public void onUpdate(Context paramContext, AppWidgetManager paramAppWidgetManager, int[] paramArrayOfInt) {
        super.onUpdate(paramContext, paramAppWidgetManager, paramArrayOfInt);

        loadSettings(paramContext);
        updateWidgets(paramContext);
    }
}
