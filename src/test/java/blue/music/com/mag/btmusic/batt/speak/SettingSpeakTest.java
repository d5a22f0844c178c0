package blue.music.com.mag.btmusic.batt.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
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

@RunWith(RobolectricTestRunner.class)
public class SettingSpeakTest {

    @Test
    public void adsFailToTheFallbackAndNothingShowsOnPause() {
        ActivityController<SettingSpeak> controller = Robolectric.buildActivity(SettingSpeak.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The first banner is made on the screen, its fallback on the application.
        FrameLayout ads = controller.get().findViewById(R.id.speakadView);
        assertEquals(1, ads.getChildCount());
        assertSame(controller.get().getApplication(), ads.getChildAt(0).getContext());
        controller.pause();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void voiceCommandSwitchEnablesTheVoiceCommandScreen() {
        SettingSpeak speak = Robolectric.buildActivity(SettingSpeak.class).setup().get();
        ComponentName voice = new ComponentName(speak, NoBTActivity.class);

        ((Switch) speak.findViewById(R.id.switchVolice)).setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                speak.getPackageManager().getComponentEnabledSetting(voice));

        ((Switch) speak.findViewById(R.id.switchVolice)).setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                speak.getPackageManager().getComponentEnabledSetting(voice));
    }

    @Test
    public void sayButtonSpeaksTheTextAndKeepsIt() {
        SettingSpeak speak = Robolectric.buildActivity(SettingSpeak.class).setup().get();

        speak.findViewById(R.id.btn_say_settingsp).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals("Headset battery 50%", tts.getLastSpokenText());
        assertEquals("Headset battery", Headsets.prefs().getString("textspeak", ""));
        assertTrue(speak.findViewById(R.id.markerBar).getVisibility() == View.VISIBLE);
    }
}
