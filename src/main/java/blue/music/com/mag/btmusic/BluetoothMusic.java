/*
 * Foreground service that keeps one ongoing notification, id 101. Its custom layout shows a
 * headset name, profile and connection icons, a power icon, a battery level and a timer label. Its
 * state lives in static fields that loadSettings fills from default SharedPreferences, so each
 * showNotification call rereads the settings before drawing. onCreate posts a minimal notification
 * and enters the foreground; each onStartCommand then reposts the full one and replaces its two
 * broadcast receivers, which onDestroy unregisters. The nested BTNotificationReceiver draws the
 * same notification from a broadcast, reusing the static state and icon helpers.
 */
package blue.music.com.mag.btmusic;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.TaskStackBuilder;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.alarm.AlarmScheduler;

public class BluetoothMusic extends Service {

    private static boolean headsetProfile = false;
    private static boolean a2dpProfile = false;
    private static boolean powerOn = true;
    private static String headName;
    private static String headAddress;
    public static boolean headsetConnected;
    private static boolean phoneConnected;
    BroadcastReceiver scoReceiver;
    private BroadcastReceiver messageReceiver;
    /**
     * -1 means unknown. loadSettings overwrites it from "levelBT", whose default is also -1.
     */
    static int batteryLevel = -1;
    static int lastBatteryLevel = -1;
    static boolean soundEnabled;
    /**
     * Every branch of both showNotification methods resets this to false.
     */
    public static boolean headsetNotified;

    /**
     * Maps a percentage to one of eleven steps by rounding to the nearest ten. For example, 47
     * gives 4.7, rounded to 5, which is battery_50; 95 rounds to 10, the full icon. 0 and below
     * pick index 0 and 100 and above pick index 10; a negative value is then replaced by
     * battery_unknown, so index 11 is never chosen here.
     */
    public static int getBatteryIcon(int percent, boolean colored) {
        int[] icons = colored ? batteryIcons : batteryIconsWhite;

        int level;
        if (percent <= 0) {
            level = icons[0];
        } else if (percent >= 100) {
            level = icons[10];
        } else {
            int i = Math.round(percent / 10.0f);
            level = icons[i];
        }
        if (percent < 0) {
            level = R.drawable.battery_unknown;
        }
        return level;
    }

    /**
     * Uses the same rounding as getBatteryIcon and feeds the status-bar small icon. Only a
     * negative percentage differs: it gives ic_notbt_a2dp instead of battery_unknown.
     */
    public static int getNotifIcon(int percent, boolean colored) {
        int[] icons = colored ? batteryIcons : batteryIconsWhite;

        int level;
        if (percent <= 0) {
            level = icons[0];
        } else if (percent >= 100) {
            level = icons[10];
        } else {
            int i = Math.round(percent / 10.0f);
            level = icons[i];
        }
        if (percent < 0) {
            level = R.drawable.ic_notbt_a2dp;
        }
        return level;
    }

    /**
     * Index i is the icon for about i times ten percent. Both arrays have twelve entries matched
     * by position, and they end with the same unknown icon.
     */
    public static final int[] batteryIcons = {
            R.drawable.battery_outline, R.drawable.battery_10,
            R.drawable.battery_20, R.drawable.battery_30, R.drawable.battery_40,
            R.drawable.battery_50, R.drawable.battery_60, R.drawable.battery_70,
            R.drawable.battery_80, R.drawable.battery_90, R.drawable.battery,
            R.drawable.battery_unknown
    };

    public static final int[] batteryIconsWhite = {
            R.drawable.battery_outline_white, R.drawable.battery_10_white,
            R.drawable.battery_20_white, R.drawable.battery_30_white,
            R.drawable.battery_40_white, R.drawable.battery_50_white,
            R.drawable.battery_60_white, R.drawable.battery_70_white,
            R.drawable.battery_80_white, R.drawable.battery_90_white,
            R.drawable.battery_white, R.drawable.battery_unknown
    };

    public static boolean started = false;
    static boolean forceUpdate = false;
    public static boolean notificationsEnabled = true;

    /**
     * Refreshes the static state from default SharedPreferences. Both showNotification methods
     * call it first, so values written elsewhere appear on the next redraw. Defaults apply when a
     * key is absent, e.g. power on and battery -1.
     */
    private static void loadSettings(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        headsetProfile = settings.getBoolean("blPROFILE_HEADSET", false);
        a2dpProfile = settings.getBoolean("blPROFILE_A2DP", false);
        powerOn = settings.getBoolean("flagPower", true);
        headName = settings.getString("btHeadName", "...");
        headAddress = settings.getString("btHeadAddress", "");
        headsetConnected = settings.getBoolean("connectHeadset", false);
        phoneConnected = settings.getBoolean("connectPhone", false);
        batteryLevel = settings.getInt("levelBT", -1);
        soundEnabled = settings.getBoolean("conectsound", true);
    }

    /**
     * Rebuilds the whole notification from the settings and posts it as id 101, replacing whatever
     * was posted before under that id. Views are set in passes where later passes override earlier
     * ones, then click targets are wired, then the builder is filled.
     */
    public void showNotification(Context context, String title, String text,
                                 Intent intention) {
        loadSettings(context);

        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                R.layout.notiflayout);
        mRemoteViews.setTextViewText(R.id.ntextWidget, headName);
        // Placeholder image, replaced below whenever a level is known.
        mRemoteViews.setImageViewResource(R.id.imgNotifBat,
                R.drawable.battery_unknown);

        if (headsetProfile) {
            mRemoteViews.setViewVisibility(R.id.nimgheadset, View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.nimgheadset, View.GONE);
        }
        if (a2dpProfile) {
            mRemoteViews.setViewVisibility(R.id.nimgphone, View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.nimgphone, View.GONE);
        }

        // A known level shows as text such as 80% with a matching icon. An unknown level, -1 by
        // default, shows the time30 string instead.
        if (batteryLevel >= 0) {
            mRemoteViews.setTextViewText(R.id.txtNotifBat,
                    String.valueOf(batteryLevel) + "%");
            // Uses colored icons from Android M on and white ones before.
            mRemoteViews.setImageViewResource(
                    R.id.imgNotifBat,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? getBatteryIcon(batteryLevel, true)
                            : getBatteryIcon(batteryLevel, false));
        } else {

            mRemoteViews.setImageViewResource(R.id.imgNotifBat,
                    R.drawable.battery_unknown);
            mRemoteViews.setTextViewText(R.id.txtNotifBat,
                    context.getString(R.string.time30));
        }

        // ntextWidget visibility is written by several branches. The power block runs last, so its
        // value is the one the layout ends with.
        if (headsetConnected) {

            headsetNotified = false;
            mRemoteViews.setImageViewResource(R.id.nimgheadset,
                    R.drawable.headset_on);
            mRemoteViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
        } else {

            headsetNotified = false;
            mRemoteViews.setImageViewResource(R.id.nimgheadset,
                    R.drawable.headset_off);
        }

        if (phoneConnected) {
            headsetNotified = false;
            mRemoteViews.setImageViewResource(R.id.nimgphone,
                    R.drawable.headphone_on);
            mRemoteViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
        } else {

            headsetNotified = false;
            mRemoteViews.setImageViewResource(R.id.nimgphone,
                    R.drawable.headphone_off);
            mRemoteViews.setViewVisibility(R.id.ntextWidget, View.GONE);
        }

        // Power off hides both profile icons, whatever the profile settings applied above.
        if (powerOn) {
            mRemoteViews.setImageViewResource(R.id.nimagePow,
                    R.drawable.power_on);
            mRemoteViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.nimgheadset, View.GONE);
            mRemoteViews.setViewVisibility(R.id.nimgphone, View.GONE);
            mRemoteViews.setViewVisibility(R.id.ntextWidget, View.GONE);
            mRemoteViews.setImageViewResource(R.id.nimagePow,
                    R.drawable.power_off);
        }
        mRemoteViews.setTextViewText(R.id.textTimer, getTimerText(context));
        // Each tap target broadcasts to InfoWidget with its own action. All use request code 0,
        // but the differing actions make the intents distinct, so each gets its own PendingIntent
        // instead of sharing one.
        Intent ac = new Intent(context, InfoWidget.class);
        ac.setAction(InfoWidget.actionPhone);
        PendingIntent actionPhoneIntent = PendingIntent.getBroadcast(context,
                0, ac, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.nimgphone, actionPhoneIntent);

        Intent actheadset = new Intent(context, InfoWidget.class);
        actheadset.setAction(InfoWidget.actionHeadset);
        PendingIntent actionheadsetIntent = PendingIntent.getBroadcast(context,
                0, actheadset, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.nimgheadset,
                actionheadsetIntent);

        Intent acbat = new Intent(context, InfoWidget.class);
        acbat.setAction(InfoWidget.actionBattery);
        PendingIntent actionbatIntent = PendingIntent.getBroadcast(context, 0,
                acbat, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.txtNotifBat, actionbatIntent);

        Intent acpow = new Intent(context, InfoWidget.class);
        acpow.setAction(InfoWidget.actionPower);
        PendingIntent actionpowIntent = PendingIntent.getBroadcast(context, 0,
                acpow, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.nimagePow, actionpowIntent);

        Intent acset = new Intent(context, InfoWidget.class);
        acset.setAction(InfoWidget.actionSetting);
        PendingIntent actionsetIntent = PendingIntent.getBroadcast(context, 0,
                acset, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.ntextWidget, actionsetIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Builder builder;
        int icon;
        // Android O and later require a channel before posting. Creating one with an id that
        // already exists does not add a second channel, and IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "btmusic";
            String CHANNEL_NAME = "Bluetooth Music";
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel);
            // On O and later the M check is always true, so the colored set is used.
            icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getNotifIcon(batteryLevel, true)
                    : getNotifIcon(batteryLevel, false);
            builder = new Builder(context, CHANNEL_ID);
            builder.setOngoing(true);
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            builder.setContentText(text);

        } else {
            icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getNotifIcon(batteryLevel, true)
                    : getNotifIcon(batteryLevel, false);
            builder = new Builder(context);
            builder.setOngoing(true);
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            builder.setContentText(text);

        }
        // Kept in the field so the service holds the builder of its last posted notification.
        notificationBuilder = builder;
        PendingIntent mPendingIntent;
        TaskStackBuilder mStackBuilder;
        // A tap launches intention through a back stack built from it. Request code 0 with
        // FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and swaps in the newest
        // intent's extras.
        mStackBuilder = TaskStackBuilder.create(context);
        mStackBuilder.addNextIntent(intention);
        // FLAG_UPDATE_CURRENT表示当前的PendingIntent存在的话就直接更新
        mPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(mPendingIntent);
        // The same layout serves both the collapsed and the expanded view.
        notificationBuilder.setCustomContentView(mRemoteViews);
        notificationBuilder.setCustomBigContentView(mRemoteViews);
        // startForeground uses the same id 101, so every post updates the foreground notification
        // in place.
        notificationManager.notify(101, notificationBuilder.build());

        System.gc();
    }

    /**
     * Posts caller-supplied views and tap intent under id 101, with fixed title and text. It does
     * not reload settings, so the small icon reflects whatever batteryLevel was last loaded.
     */
    public void updateNotification(Intent intent, Context context,
                                   RemoteViews mRemoteViews) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Builder builder;
        int icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "btmusic";
            String CHANNEL_NAME = "Bluetooth Music";
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel);
            icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getNotifIcon(batteryLevel, true)
                    : getNotifIcon(batteryLevel, false);
            builder = new Builder(context, CHANNEL_ID);

        } else {
            icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getNotifIcon(batteryLevel, true)
                    : getNotifIcon(batteryLevel, false);
            builder = new Builder(context);

        }

        builder.setOngoing(true);
        builder.setSmallIcon(icon);
        builder.setContentTitle("2345");
        builder.setContentText("21111");

        notificationBuilder = builder;

        PendingIntent mPendingIntent;
        TaskStackBuilder mStackBuilder;
        mStackBuilder = TaskStackBuilder.create(context);
        mStackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT表示当前的PendingIntent存在的话就直接更新
        mPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(mPendingIntent);
        notificationBuilder.setCustomContentView(mRemoteViews);
        notificationBuilder.setCustomBigContentView(mRemoteViews);
        notificationManager.notify(101, notificationBuilder.build());
        System.gc();
    }

    public void showLaunchNotification(String buildTime, String title,
                                       String content) {
        // A tap opens MainActivity as the launcher would.
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        showNotification(this, title, content, launchIntent);
    }

    /**
     * Turns the stored "batt_time_up" index into a label: 0 is OFF, and 1 to 5 are 3, 5, 10, 20
     * and 30 minutes. Any other index yields an empty string.
     */
    public String getTimerText(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int index = settings.getInt("batt_time_up", 0);
        String timeValue = "";

        switch (index) {
            case 0:
                timeValue = "OFF";
                break;
            case 1:
                timeValue = "3 min.";
                break;
            case 2:
                timeValue = "5 min.";
                break;
            case 3:
                timeValue = "10 min.";
                break;
            case 4:
                timeValue = "20 min.";
                break;
            case 5:
                timeValue = "30 min.";
                break;
        }
        return timeValue;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Builder notificationBuilder = null;

    /**
     * Enters the foreground as soon as the service is created. On O and later, a bare notification
     * with only a small icon is posted and passed to startForeground; showLaunchNotification then
     * replaces it with the full layout under the same id. Before O nothing is posted in the
     * branch, so the full notification is the first one. Any exception is swallowed.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知渠道的id
            String id = "btmusic";

            // Built with the channel id before the version check; both branches below replace it.
            notificationBuilder = new Builder(this, id);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String CHANNEL_ID = "btmusic";
                String CHANNEL_NAME = "Bluetooth Music";
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);

                notificationManager
                        .createNotificationChannel(notificationChannel);
                int icon;
                // batteryLevel is the current static value here, -1 in a fresh process, which
                // gives battery_unknown.
                icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? getBatteryIcon(batteryLevel, true)
                        : getBatteryIcon(batteryLevel, false);
                Builder builder = new Builder(this, id);
                builder.setOngoing(true);
                builder.setSmallIcon(icon);

                notificationBuilder = builder;
                notificationManager.notify(101, notificationBuilder.build());
                // startForeground needs a notification. Using id 101 ties the foreground state to
                // the notification the other methods keep replacing.
                startForeground(101, notificationBuilder.build());
            } else {

                int icon;
                icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? getBatteryIcon(batteryLevel, true)
                        : getBatteryIcon(batteryLevel, false);
                Builder builder = new Builder(this);
                builder.setOngoing(true);
                builder.setSmallIcon(icon);

                notificationBuilder = builder;
            }
            showLaunchNotification("Bluetooth Music", "Bluetooth Music",
                    "stating");
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the scheduled alarm and unregisters the receivers from onStartCommand. An
            // exception in this block is swallowed, so the notification cancel and the reset of
            // the audio mode to normal below still run.
            AlarmScheduler scheduler = new AlarmScheduler(this);
            scheduler.cancelAlarm(this, AlarmScheduler.requestCode);

            unregisterReceiver(scoReceiver);
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(101);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                .setMode(AudioManager.MODE_NORMAL);
        stopSelf();
        System.gc();// 系统回收
    }

    /**
     * Each start unregisters the receivers of the start before and registers new ones, so the
     * pair in the fields is the one onDestroy unregisters. Returns START_STICKY so the system
     * restarts the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Lifts the thread running onStartCommand, the main thread, to urgent-audio priority, as
        // App.onCreate does.
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Reposts the full notification on every start, so a restart after START_STICKY redraws it
        // from the current settings.
        showLaunchNotification("Bluetooth Music", "Bluetooth Music",
                "stating");

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        // Filter messages
        if (messageReceiver != null) {
            // Drops the receiver from the previous start, so repeated starts never leave two
            // registered for the same broadcast.
            unregisterReceiver(messageReceiver);
        }
        messageReceiver = new BatteryInfoReceiver(this);
        IntentFilter filter = new IntentFilter("mag.com.batt.Message");
        registerReceiver(messageReceiver, filter);
        // Filter SCO messages
        IntentFilter filterSco = new IntentFilter();
        filterSco.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        if (scoReceiver != null) {
            // Same replacement as above, for the SCO audio state receiver.
            unregisterReceiver(scoReceiver);
        }
        scoReceiver = new ScoStateReceiver(this);
        registerReceiver(scoReceiver, filterSco);

        return Service.START_STICKY;
    }

    /**
     * Broadcast entry point that redraws the notification without a service instance. It shares
     * the outer class's static state and icon helpers but keeps its own copy of the layout and
     * timer logic.
     */
    public static class BTNotificationReceiver extends BroadcastReceiver {

        public String getTimerText(Context context) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            int index = settings.getInt("batt_time_up", 0);
            String timeValue = "";

            switch (index) {
                case 0:
                    timeValue = "OFF";
                    break;
                case 1:
                    timeValue = "3 min.";
                    break;
                case 2:
                    timeValue = "5 min.";
                    break;
                case 3:
                    timeValue = "10 min.";
                    break;
                case 4:
                    timeValue = "20 min.";
                    break;
                case 5:
                    timeValue = "30 min.";
                    break;
            }
            return timeValue;
        }

        /**
         * Differs from the outer showNotification in three ways: power off also hides layBat, the
         * headset-off branch hides ntextWidget, and the builder stays local instead of being
         * stored. It posts under the same id 101, so it replaces the service's notification.
         */
        public void showNotification(Context context, String title, String text,
                                     Intent intention) {
            // A static call, so settings are read through the receiving context rather than a
            // service.
            loadSettings(context);

            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notiflayout);
            mRemoteViews.setTextViewText(R.id.ntextWidget, headName);

            if (headsetProfile) {
                mRemoteViews.setViewVisibility(R.id.nimgheadset, View.VISIBLE);
            } else {
                mRemoteViews.setViewVisibility(R.id.nimgheadset, View.GONE);
            }
            if (a2dpProfile) {
                mRemoteViews.setViewVisibility(R.id.nimgphone, View.VISIBLE);
            } else {
                mRemoteViews.setViewVisibility(R.id.nimgphone, View.GONE);
            }

            if (batteryLevel >= 0) {
                mRemoteViews.setTextViewText(R.id.txtNotifBat,
                        String.valueOf(batteryLevel) + "%");
                mRemoteViews.setImageViewResource(
                        R.id.imgNotifBat,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? getBatteryIcon(batteryLevel, true)
                                : getBatteryIcon(batteryLevel, false));
            } else {

                mRemoteViews.setImageViewResource(R.id.imgNotifBat,
                        R.drawable.battery_unknown);
                mRemoteViews.setTextViewText(R.id.txtNotifBat,
                        context.getString(R.string.time30));
            }

            // Each branch sets ntextWidget, but the power block below decides its final state.
            if (headsetConnected) {

                headsetNotified = false;
                mRemoteViews.setImageViewResource(R.id.nimgheadset,
                        R.drawable.headset_on);
                mRemoteViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
            } else {

                headsetNotified = false;
                mRemoteViews.setImageViewResource(R.id.nimgheadset,
                        R.drawable.headset_off);
                mRemoteViews.setViewVisibility(R.id.ntextWidget, View.GONE);
            }

            if (phoneConnected) {
                headsetNotified = false;
                mRemoteViews.setImageViewResource(R.id.nimgphone,
                        R.drawable.headphone_on);
                mRemoteViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
            } else {

                headsetNotified = false;
                mRemoteViews.setImageViewResource(R.id.nimgphone,
                        R.drawable.headphone_off);
                mRemoteViews.setViewVisibility(R.id.ntextWidget, View.GONE);
            }

            if (powerOn) {
                mRemoteViews.setImageViewResource(R.id.nimagePow,
                        R.drawable.power_on);
                mRemoteViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
            } else {
                mRemoteViews.setViewVisibility(R.id.nimgheadset, View.GONE);
                mRemoteViews.setViewVisibility(R.id.nimgphone, View.GONE);
                mRemoteViews.setViewVisibility(R.id.ntextWidget, View.GONE);
                // Only this copy hides the battery row when power is off.
                mRemoteViews.setViewVisibility(R.id.layBat, View.GONE);
                mRemoteViews.setImageViewResource(R.id.nimagePow,
                        R.drawable.power_off);
            }
            mRemoteViews.setTextViewText(R.id.textTimer, getTimerText(context));

            Intent ac = new Intent(context, InfoWidget.class);
            ac.setAction(InfoWidget.actionPhone);
            PendingIntent actionPhoneIntent = PendingIntent.getBroadcast(context,
                    0, ac, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.nimgphone, actionPhoneIntent);

            Intent actheadset = new Intent(context, InfoWidget.class);
            actheadset.setAction(InfoWidget.actionHeadset);
            PendingIntent actionheadsetIntent = PendingIntent.getBroadcast(context,
                    0, actheadset, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.nimgheadset,
                    actionheadsetIntent);

            Intent acpow = new Intent(context, InfoWidget.class);
            acpow.setAction(InfoWidget.actionPower);
            PendingIntent actionpowIntent = PendingIntent.getBroadcast(context, 0,
                    acpow, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.nimagePow, actionpowIntent);

            Intent acbat = new Intent(context, InfoWidget.class);
            acbat.setAction(InfoWidget.actionBattery);
            PendingIntent actionbatIntent = PendingIntent.getBroadcast(context, 0,
                    acbat, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.txtNotifBat, actionbatIntent);

            Intent acset = new Intent(context, InfoWidget.class);
            acset.setAction(InfoWidget.actionSetting);
            PendingIntent actionsetIntent = PendingIntent.getBroadcast(context, 0,
                    acset, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.ntextWidget, actionsetIntent);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Builder builder;
            int icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String CHANNEL_ID = "btmusic";
                String CHANNEL_NAME = "Bluetooth Music";
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(notificationChannel);
                icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? getNotifIcon(batteryLevel, true)
                        : getNotifIcon(batteryLevel, false);
                builder = new Builder(context, CHANNEL_ID);
                builder.setOngoing(true);
                builder.setSmallIcon(icon);
            } else {
                icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? getNotifIcon(batteryLevel, true)
                        : getNotifIcon(batteryLevel, false);
                builder = new Builder(context);
                builder.setOngoing(true);
                builder.setSmallIcon(icon);
            }
            builder.setContentTitle(title);
            builder.setContentText(text);

            TaskStackBuilder mStackBuilder = TaskStackBuilder.create(context);
            mStackBuilder.addNextIntent(intention);
            // FLAG_UPDATE_CURRENT表示当前的PendingIntent存在的话就直接更新
            builder.setContentIntent(mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setCustomContentView(mRemoteViews);
            builder.setCustomBigContentView(mRemoteViews);
            notificationManager.notify(101, builder.build());
            System.gc();
        }

        /**
         * Any broadcast delivered here, whatever its action, redraws the notification with a tap
         * target that opens MainActivity and fixed title and text.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            showNotification(context, "1", "2", launchIntent);
        }
    }
}
