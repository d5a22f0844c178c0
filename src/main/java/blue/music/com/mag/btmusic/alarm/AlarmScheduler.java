/*
 * Arms, re-arms and cancels the battery alarm that broadcasts "com.mag.broadcast.ALRM_Batt" under
 * one request code. rescheduleAlarm reads the interval choice from preferences, removes any
 * pending alarm and schedules the next one. AlarmReceiver calls it on each delivery to keep the
 * cycle going. Whether an alarm is pending is checked by looking up its PendingIntent with
 * FLAG_NO_CREATE.
 */
package blue.music.com.mag.btmusic.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class AlarmScheduler {
    /**
     * Request code shared by scheduling, lookup and cancellation, because a PendingIntent only
     * matches when the code and the action agree.
     */
    public static int requestCode = 573;

    Context context;

    public AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    private int getIntervalSetting(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Index of the chosen interval. 0, which is also the default when nothing is saved, turns
        // the alarm off.
        return prefs.getInt("batt_time_up", 0);
    }

    /**
     * timing is a delay in milliseconds from now. Below KitKat it is used instead as the repeat
     * period of an alarm that starts immediately.
     */
    private void scheduleAlarm(Context context, int requestCode, int timing) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent("com.mag.broadcast.ALRM_Batt");
            alarmIntent.putExtra("AlarmID", requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + timing, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timing, pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timing, pendingIntent);
            }
        } catch (Exception ignored) {
        }
    }

    private boolean isAlarmSet() {
        // Intent extras are ignored when PendingIntents are matched, so this also finds the alarm
        // that was set with the AlarmID extra.
        return PendingIntent.getBroadcast(context, requestCode, new Intent("com.mag.broadcast.ALRM_Batt"), PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void rescheduleAlarm() {
        int choice = getIntervalSetting(context);
        int timeout = 65000;
        boolean clear = false;
        // Maps the choice to a delay: 1 gives 900000/5 = 180000 ms, 2 gives 1800000/6 = 300000 ms,
        // 3 gives 3600000/6 = 600000 ms, 4 gives 3600000/3 = 1200000 ms and 5 gives 1800000 ms.
        // Any other non-zero value keeps 65000 ms.
        switch (choice) {
            case 0:
                while (isAlarmSet()) {
                    cancelAlarm(context, requestCode);
                }
                clear = true;
                break;
            case 1:
                timeout = (int) (AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5);
                break;
            case 2:
                timeout = (int) (AlarmManager.INTERVAL_HALF_HOUR / 6);
                break;
            case 3:
                timeout = (int) (AlarmManager.INTERVAL_HOUR / 6);
                break;
            case 4:
                timeout = (int) (AlarmManager.INTERVAL_HOUR / 3);
                break;
            case 5:
                timeout = (int) AlarmManager.INTERVAL_HALF_HOUR;
                break;
        }

        if (clear) {
            return;
        }
        // Any pending alarm is removed first, so scheduling leaves one alarm pending rather than
        // adding another.
        while (isAlarmSet()) {
            cancelAlarm(context, requestCode);
        }

        this.scheduleAlarm(context, requestCode, timeout);

    }

    public void cancelAlarm(Context context, int requestCode) {
        while (isAlarmSet()) {

            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent("com.mag.broadcast.ALRM_Batt");
                alarmIntent.putExtra("AlarmID", requestCode);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);

                // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup return null,
                // which ends the loop. The AlarmManager cancel drops the scheduled delivery.
                pendingIntent.cancel();

                alarmManager.cancel(pendingIntent);
            } catch (Exception ignored) {
            }
        }
    }
}
