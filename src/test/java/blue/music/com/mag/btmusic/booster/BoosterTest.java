/*
 * Covers the volume booster: the Booster screen's wiring to preferences and BoosterService, the
 * service's notification and its mapping from percentage to gain on a static LoudnessEnhancer, and
 * RotorView's mapping between percentages, angles and drags. enhancer reads the service's private
 * static field by reflection, and rotation reads the rotor image's angle from its matrix.
 * Preferences are seeded before a screen is built because its creation reads them.
 */
package blue.music.com.mag.btmusic.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Matrix;
import android.media.audiofx.LoudnessEnhancer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.Headsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void boosterScreenDrivesTheBoostAndItsService() {
        // Stored before building so the screen opens with the boost on at 40, which also starts
        // BoosterService.
        Headsets.prefs().edit().putBoolean("bboost", true).putInt("boost", 40).commit();
        Booster booster = Robolectric.buildActivity(Booster.class).setup().get();

        Switch power = booster.findViewById(R.id.switch_boost);
        assertTrue(power.isChecked());
        assertEquals("On", power.getText());
        assertTrue(((RelativeLayout) booster.findViewById(R.id.top1)).getChildAt(0) instanceof RotorView);
        SeekBar seek = booster.findViewById(R.id.seekBar2);
        assertEquals(40, seek.getProgress());
        assertEquals(BoosterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The listener is called directly with fromUser true; it must update the label to "70%"
        // and store 70 under "boost".
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 70, true);
        assertEquals("70%", ((TextView) booster.findViewById(R.id.textprocent)).getText());
        assertEquals(70, Headsets.prefs().getInt("boost", 0));

        // Turning the switch off hides the controls in lincontr and stores false under "bboost".
        power.setChecked(false);
        assertEquals(View.GONE, booster.findViewById(R.id.lincontr).getVisibility());
        assertFalse(Headsets.prefs().getBoolean("bboost", true));
    }

    @Test
    public void serviceShowsItsNotificationAndMapsThePercentageToGain() {
        // init is called before the service is created; the service must post its notification
        // under id 131 with the booster icon, title and text, and report itself running.
        BoosterService.init(app);
        Robolectric.buildService(BoosterService.class).create();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(131);
        assertEquals(R.drawable.ic_booster, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.booster1), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.booster2), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(BoosterService.isRunning());

        // 50 percent must give a target gain of 4000, within 0.5.
        BoosterService.saveBoost(0, 50, app);
        assertEquals(4000f, enhancer().getTargetGain(), 0.5f);
        // A later init keeps the enhancer and its gain instead of leaking it for a new one.
        LoudnessEnhancer boosting = enhancer();
        BoosterService.init(app);
        assertSame(boosting, enhancer());
        assertEquals(4000f, enhancer().getTargetGain(), 0.5f);
    }

    private static LoudnessEnhancer enhancer() {
        try {
            java.lang.reflect.Field field = BoosterService.class.getDeclaredField("enhancer");
            field.setAccessible(true);
            // A null target works because the field is static; the lookup needs the exact name
            // "enhancer".
            return (LoudnessEnhancer) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static float rotation(RotorView dial) {
        float[] values = new float[9];
        ((ImageView) dial.getChildAt(1)).getImageMatrix().getValues(values);
        // For a uniformly scaled rotation matrix atan2(skewY, scaleX) is the rotation angle; child
        // 1 is the rotor image.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void dialMapsPercentagesToAnglesAndDragsToProgress() {
        RotorView dial = new RotorView(app, R.drawable.stator7, R.drawable.rotorn, 200, 200);
        dial.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 200, 200);
        // The angle is (percentage − 50) × 3 degrees: 50 gives 0, 0 gives −150 and 100 gives 150.
        dial.setRotorPercentage(50);
        assertEquals(0, rotation(dial), 0.01);
        dial.setRotorPercentage(0);
        assertEquals(-150, rotation(dial), 0.01);
        dial.setRotorPercentage(100);
        assertEquals(150, rotation(dial), 0.01);

        List<Integer> progress = new ArrayList<>();
        dial.setListener(progress::add);
        long now = SystemClock.uptimeMillis();
        // The view is 200 by 200 with its centre at (100, 100); a drag point's angle from the top,
        // divided by 3 and added to 50, is the progress, so left at −90° gives 20 and right at
        // +90° gives 80.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0);
        // Top gives 50, left 20, right 80; the bottom lies in the dead zone and reports nothing.
        assertTrue(dial.onScroll(down, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 0, 0), 0, 0));
        assertTrue(dial.onScroll(down, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 100, 0), 0, 0));
        assertTrue(dial.onScroll(down, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 100, 0), 0, 0));
        // The bottom lies at 180°, past the ±150° range, so onScroll returns false and reports
        // nothing.
        assertFalse(dial.onScroll(down, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0), 0, 0));
        assertEquals(List.of(50, 20, 80), progress);
        // The last accepted drag set 80 percent, which is (80 − 50) × 3 = 90 degrees.
        assertEquals(90, rotation(dial), 0.01);
    }
}
