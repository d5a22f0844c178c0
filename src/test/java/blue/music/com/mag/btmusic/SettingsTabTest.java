/*
 * Drives the settings page of MainActivity under Robolectric and checks what its controls store or
 * start: the theme switch, the battery interval dialog and its alarm, the help and privacy pages
 * picked by locale, and the rating bar's store or mail intent. Each test gets a fresh activity
 * from openSettings, which selects the pager's third page and drains the main looper so that
 * page's views exist before any lookup. page clicks an item, takes the newest dialog and walks its
 * view tree for the WebView whose last loaded URL it returns. The default locale is captured per
 * test and restored afterwards.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import blue.music.com.mag.bluetoothstereo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Read when JUnit makes the test instance, which it does for each test, so restoreLocale
     * undoes any JVM-wide Locale.setDefault a test made before the next one runs.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private MainActivity openSettings() {
        // setup runs the activity through create, start and resume; setCurrentItem(2) is the third
        // page, counted from zero.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        // Runs queued main-looper work so the settings page's views are attached before the tests
        // call findViewById on the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Relies on the click opening a new dialog, because getLatestDialog returns whichever dialog
     * was shown last, possibly one from an earlier click.
     */
    private static String page(MainActivity activity, int item) {
        activity.findViewById(item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search: the view itself if it is a WebView, else the first match among its
     * children in index order, else null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void themeSwitchStoresTheTheme() {
        MainActivity activity = openSettings();
        Switch theme = activity.findViewById(R.id.switchtheme);
        // A fresh install starts with the switch checked; unchecking it must write 1 under
        // "mytheme", and the read defaults to 0 so a missing key fails.
        assertTrue(theme.isChecked());

        theme.setChecked(false);

        assertEquals(1, Headsets.prefs().getInt("mytheme", 0));
    }

    @Test
    public void batteryIntervalDialogStoresTheChoiceAndSchedulesTheAlarm() {
        MainActivity activity = openSettings();

        activity.findViewById(R.id.textBatt).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // radio1 is preselected; picking radio3 and pressing the positive button stores 2 under
        // "batt_time_up" and reschedules the alarm at once.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio3)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(2, Headsets.prefs().getInt("batt_time_up", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Time from now to the alarm; the bounds accept five minutes (300000 ms) less up to 10 s
        // spent between scheduling and this line, matching the "5 min." label.
        long delay = alarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > 290000 && delay <= 300000);
        assertEquals("5 min. - check bluetooth battery level", ((TextView) activity.findViewById(R.id.textBatt)).getText());
    }

    @Test
    public void helpPageFollowsTheLanguageAndPrivacyHasItsOwn() {
        MainActivity activity = openSettings();
        // Spanish gets faq_es, Russian the plain faq.html and German faq_en; the privacy item
        // loads its own page whatever the locale.
        Locale.setDefault(new Locale("es"));
        assertEquals("file:///android_asset/faq_es.html", page(activity, R.id.textHelp));
        Locale.setDefault(new Locale("ru"));
        assertEquals("file:///android_asset/faq.html", page(activity, R.id.textHelp));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("file:///android_asset/faq_en.html", page(activity, R.id.textHelp));
        assertEquals("file:///android_asset/privacy_policy.html", page(activity, R.id.textPolic));
    }

    @Test
    public void ratingOpensTheStoreAboveThreeAndMailOtherwise() {
        MainActivity activity = openSettings();
        RatingBar rating = activity.findViewById(R.id.ratingBar);

        // getNextStartedActivity consumes started intents in order, so each call here sees the
        // intent started by the rating set just before it.
        rating.setRating(5);
        assertEquals("market://details?id=blue.music.com.mag.bluetoothstereo",
                shadowOf(activity).getNextStartedActivity().getDataString());
        rating.setRating(2);
        // A rating of 2 starts a chooser whose EXTRA_INTENT is the ACTION_SENDTO mail intent, and
        // the rating is stored as 2.0 under "app_rating".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(2f, Headsets.prefs().getFloat("app_rating", 0f), 0f);
    }
}
