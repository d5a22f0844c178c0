/*
 * Exercises AlarmScheduler and the battery alarm broadcast through ShadowAlarmManager. scheduleFor
 * stores an interval choice under "batt_time_up", reschedules, and returns how far ahead the next
 * alarm fires, or -1 when none is set. One test sends the alarm action and checks the service
 * start and the follow-up alarm; the other walks the choices, an out-of-range one, zero and an
 * explicit cancel.
 */
package blue.music.com.mag.btmusic.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import blue.music.com.mag.btmusic.Headsets;
import blue.music.com.mag.btmusic.batt.service.BatteryBTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private long scheduleFor(int choice) {
        Headsets.prefs().edit().putInt("batt_time_up", choice).commit();
        // Taken before rescheduling, so the returned delay can exceed the interval by the time
        // rescheduleAlarm takes; the callers' 1000 ms tolerance covers that.
        long now = System.currentTimeMillis();
        new AlarmScheduler(app).rescheduleAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        return alarm == null ? -1 : alarm.getTriggerAtMs() - now;
    }

    @Test
    public void alarmRestartsTheBatteryReadingAndSchedulesTheNext() {
        BluetoothDevice buds = Headsets.saved();
        Headsets.prefs().edit().putInt("batt_time_up", 3).commit();

        // The alarm action, delivered when the looper idles, must start BatteryBTService with the
        // saved device under "device.extra" and leave exactly one alarm set for the next reading.
        app.sendBroadcast(new Intent("com.mag.broadcast.ALRM_Batt"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryBTService.class.getName(), started.getComponent().getClassName());
        assertEquals(buds, started.getParcelableExtra("device.extra"));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void intervalsFollowTheChoiceAndZeroCancels() {
        // Choices 1 to 5 mean 3, 5, 10, 20 and 30 minutes; for example choice 3 reads expected[2],
        // 600000 ms. The size check after each call shows a reschedule replaces the earlier alarm
        // rather than adding one.
        long[] expected = {180000, 300000, 600000, 1200000, 1800000};
        for (int choice = 1; choice <= 5; choice++) {
            long delay = scheduleFor(choice);
            assertEquals(expected[choice - 1], delay, 1000);
            assertEquals(1, alarms.getScheduledAlarms().size());
        }
        // A choice outside 0 to 5, here 9, falls back to 65000 ms; choice 0 leaves no alarm at
        // all.
        assertEquals(65000, scheduleFor(9), 1000);

        assertEquals(-1, scheduleFor(0));
        assertNull(alarms.peekNextScheduledAlarm());

        scheduleFor(1);
        // Cancelling with the scheduler's requestCode must remove the alarm that scheduleFor(1)
        // just set.
        new AlarmScheduler(app).cancelAlarm(app, AlarmScheduler.requestCode);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
