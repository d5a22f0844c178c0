/*
 * Application subclass that stores itself in a static field when constructed and holds
 * screen-scaling values shared across the app. initScreen must run with an Activity first: scale
 * starts at 0, so until then scaleValue returns 0 for every input.
 */
package blue.music.com.mag.btmusic;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class App extends Application {

    /**
     * Set by the constructor. getInstance constructs an App only while this is still null.
     */
    private static App instance;

    private WindowManager.LayoutParams layoutParams = null;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    public static boolean running = true;

    public App() {
        instance = this;
    }

    /**
     * get singleton;
     */
    public static App getInstance() {
        if (App.instance == null) {
            synchronized (App.class) {
                if (App.instance == null) {
                    new App();
                }
            }
        }
        return App.instance;
    }

    public float scale = 0;
    public int designWidth = 0;
    public int designHeight = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int marginLeft = 0;
    public int marginTop = 0;

    /**
     * Multiplies by scale and rounds half up. For example, scale 1.6875 and value 10 give 16.875,
     * which truncates to 16; the remainder 0.875 is at least 0.5, so the result is 17.
     */
    public int scaleValue(int value) {

        float result = value * scale;
        int newValue = (int) result;
        if (result - newValue >= 0.5) {

            return newValue + 1;
        } else {

            return newValue;
        }
    }

    public void initScreen(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Scale is width-based against a 640-wide design, so a 1080-pixel screen gives 1.6875 and
        // a designHeight of 1620. Because designWidth equals screenWidth, marginLeft always comes
        // out 0.
        scale = screenWidth / 640.0f;
        designWidth = screenWidth;
        designHeight = (int) (scale * 960.0f);
        marginTop = 0;
        marginLeft = (screenWidth - designWidth) / 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Raises the thread running onCreate, the main thread, to urgent-audio priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        running = true;
    }
}
