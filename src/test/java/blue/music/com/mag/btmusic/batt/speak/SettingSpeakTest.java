/*
 * Runs SettingSpeak under Robolectric and checks its ad banner and fallback, the switch that
 * enables or disables NoBTActivity, the say button's speech round trip, the shutdown of every
 * TextToSpeech it replaces, and the volume bar saving where the finger lifts. Speech callbacks are
 * fired by hand through ShadowTextToSpeech, which keeps the listeners the activity registered and
 * the last text spoken.
 */
package blue.music.com.mag.btmusic.batt.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.Headsets;
import blue.music.com.mag.btmusic.tws.NoBTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingSpeakTest {

    @Test
    public void adsFailToTheFallbackAndNothingShowsOnPause() {
        ActivityController<SettingSpeak> controller = Robolectric.buildActivity(SettingSpeak.class).setup();
        // Runs posted work, so the first banner's failed load and its fallback have happened
        // before the frame's children are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // The first banner is made on the screen, its fallback on the application.
        FrameLayout ads = controller.get().findViewById(R.id.speakadView);
        assertEquals(1, ads.getChildCount());
        assertSame(controller.get().getApplication(), ads.getChildAt(0).getContext());
        controller.pause();
        // Pausing the screen must not start any activity; a null next started activity shows none
        // was launched.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // A restart replaces the banner instead of adding another.
        controller.stop().restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void voiceCommandSwitchEnablesTheVoiceCommandScreen() {
        SettingSpeak speak = Robolectric.buildActivity(SettingSpeak.class).setup().get();
        // The voice-command screen is switched through its component state: checked gives ENABLED
        // and unchecked DISABLED, never the default state.
        ComponentName voice = new ComponentName(speak, NoBTActivity.class);

        ((Switch) speak.findViewById(R.id.switchVolice)).setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                speak.getPackageManager().getComponentEnabledSetting(voice));

        ((Switch) speak.findViewById(R.id.switchVolice)).setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                speak.getPackageManager().getComponentEnabledSetting(voice));
    }

    @Test
    public void sayButtonSpeaksTheTextAndKeepsIt() throws Exception {
        SettingSpeak speak = Robolectric.buildActivity(SettingSpeak.class).setup().get();

        speak.findViewById(R.id.btn_say_settingsp).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The marker bar is shown while the text is being said.
        assertTrue(speak.findViewById(R.id.markerBar).getVisibility() == View.VISIBLE);

        // The engine reports the utterance on its own thread, once the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // onStart is called from another thread; an exception there would otherwise be lost, so
        // the handler keeps it and the assert on failure makes the test fail.
        Thread engine = new Thread(() -> tts.getUtteranceProgressListener().onStart("say"));
        engine.setUncaughtExceptionHandler((thread, error) -> failure.set(error));
        engine.start();
        engine.join();
        assertNull(failure.get());

        // Reporting init success speaks the text with the level appended, "Headset battery 50%",
        // while only "Headset battery" is stored under "textspeak"; after idle the marker bar is
        // gone and the engine is shut down.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Headset battery 50%", tts.getLastSpokenText());
        assertEquals("Headset battery", Headsets.prefs().getString("textspeak", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, speak.findViewById(R.id.markerBar).getVisibility());
        assertTrue(tts.isShutdown());
    }

    @Test
    public void speechEnginesAreShutDownWhenReplacedOrDestroyed() {
        ActivityController<SettingSpeak> controller = Robolectric.buildActivity(SettingSpeak.class).setup();
        // Each engine is taken right before the step that replaces it: resume makes a new one and
        // shuts the old, the say button does the same, and destroy shuts the last.
        TextToSpeech resumed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.pause().resume();
        assertTrue(shadowOf(resumed).isShutdown());

        TextToSpeech again = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.get().findViewById(R.id.btn_say_settingsp).performClick();
        assertTrue(shadowOf(again).isShutdown());

        TextToSpeech say = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(say).isShutdown());
    }

    @Test
    public void volumeBarSavesThePositionWhereTheFingerLifts() {
        SettingSpeak speak = Robolectric.buildActivity(SettingSpeak.class).setup().get();
        SeekBar bar = speak.findViewById(R.id.seekBar1);
        // x lies 30% along the track between the paddings; the expected progress of 3 fits a
        // maximum of 10.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f;
        long now = SystemClock.uptimeMillis();

        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // Lifted 50 ms later at the same spot; the position reached on lift is stored under
        // "volumSpeech".
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));

        assertEquals(3, bar.getProgress());
        assertEquals(3, Headsets.prefs().getInt("volumSpeech", -1));
    }
}
