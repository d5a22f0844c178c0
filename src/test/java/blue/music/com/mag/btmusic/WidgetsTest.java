/*
 * Checks the three home-screen widgets through Robolectric's ShadowAppWidgetManager: each test
 * creates a widget instance, has the widget class redraw, then reads the rendered view back with
 * getViewFor. The info widget's taps are checked against the headset proxy's connected devices and
 * the "profileConnect" preference, the small battery widget against "levelBT" and the level
 * broadcast, and the boost widget against the booster's state and the activity it opens. text and
 * image read a TextView's string and the resource id an ImageView's drawable came from.
 */
package blue.music.com.mag.btmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.booster.BoostWidget;
import blue.music.com.mag.btmusic.booster.Booster;
import blue.music.com.mag.btmusic.booster.BoosterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * createWidget returns a widget id; getViewFor(id) gives the view last rendered for that id,
     * so it is read again after every redraw.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // Compares resource ids rather than pixels, so a drawable is matched by which resource it
        // was made from.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void infoWidgetShowsTheHeadsetAndItsTapsReachTheProfiles() {
        BluetoothDevice buds = Headsets.saved();
        BluetoothHeadset headset = Headsets.headsetProxy();
        int id = widgets.createWidget(InfoWidget.class, R.layout.widgetmain);
        // updateWidget takes only the context; the shown name comes from the saved device, "Buds",
        // and a powered-on icon is expected.
        InfoWidget.updateWidget(app);
        assertEquals("Device: Buds", text(widgets.getViewFor(id), R.id.textWidget));
        assertEquals(R.drawable.power_on, image(widgets.getViewFor(id), R.id.imagePow));

        // onReceive is called directly. actionHeadset must connect the saved device on the headset
        // profile and set profileConnect to 1; the later actionPhone tap, with "connectPhone" set,
        // expects that connection to exist and must end it, setting 2.
        new InfoWidget().onReceive(app, new Intent(app, InfoWidget.class).setAction(InfoWidget.actionHeadset));
        assertTrue(headset.getConnectedDevices().contains(buds));
        assertEquals(1, Headsets.prefs().getInt("profileConnect", 0));

        Headsets.prefs().edit().putBoolean("connectPhone", true).commit();
        new InfoWidget().onReceive(app, new Intent(app, InfoWidget.class).setAction(InfoWidget.actionPhone));
        assertTrue(headset.getConnectedDevices().isEmpty());
        assertEquals(2, Headsets.prefs().getInt("profileConnect", 0));
    }

    @Test
    public void smallWidgetShowsTheLevelAndFollowsABatteryReading() throws Exception {
        Headsets.saved();
        Headsets.prefs().edit().putInt("levelBT", 57).commit();
        int id = widgets.createWidget(InfoWidgetBatsmall.class, R.layout.widgetsmall);
        InfoWidgetBatsmall.updateWidgets(app);
        assertEquals("57%", text(widgets.getViewFor(id), R.id.textProcent));

        // The intent names no component; onReceive is called directly. The loop then polls every
        // 20 ms for up to 10 s until two services are recorded as started, so starts made later,
        // off this thread, are still counted.
        new InfoWidgetBatsmall().onReceive(app, new Intent("ActionReceiversmBarety"));
        for (long end = System.currentTimeMillis() + 10000; shadowOf(app).getAllStartedServices().size() < 2
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(2, shadowOf(app).getAllStartedServices().size());
        // The service stores the level before it broadcasts it; the widget's receiver redraws it.
        Headsets.prefs().edit().putInt("levelBT", 80).commit();
        // Delivered to receivers registered with the application only when the main looper idles
        // on the next line, after which the widget's text is read.
        app.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7576).putExtra("level", 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80%", text(widgets.getViewFor(id), R.id.textProcent));
    }

    @Test
    public void smallWidgetListensOnceEnabledAndOpensTheTimerPage() {
        Headsets.saved();
        int id = widgets.createWidget(InfoWidgetBatsmall.class, R.layout.widgetsmall);
        // Called by hand; the test expects onEnabled to register the receiver that redraws the
        // widget on the level broadcast below.
        new InfoWidgetBatsmall().onEnabled(app);
        Headsets.prefs().edit().putInt("levelBT", 80).commit();
        app.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7576).putExtra("level", 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80%", text(widgets.getViewFor(id), R.id.textProcent));

        // Redrawn again before clicking so the rendered view carries textTimer's click action; the
        // click's broadcast is the last one the shadow application recorded.
        InfoWidgetBatsmall.updateWidgets(app);
        widgets.getViewFor(id).findViewById(R.id.textTimer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent timer = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ActionReceiversmTimer", timer.getAction());
    }

    @Test
    public void boostWidgetShowsTheBoosterStateAndOpensIt() {
        // Clearing the static instance makes the widget render the state with no running service,
        // which shows ic_boost_widget_round.
        BoosterService.instance = null;
        int id = widgets.createWidget(BoostWidget.class, R.layout.widget_boost);
        BoostWidget.updateWidgets(app);
        assertEquals(R.mipmap.ic_boost_widget_round, image(widgets.getViewFor(id), R.id.img_boost_widget));

        new BoostWidget().onReceive(app, new Intent("ActionShowBooster"));
        // "ActionShowBooster" must start the Booster activity, checked by the started intent's
        // class name.
        assertEquals(Booster.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
