/*
 * Builds MainActivity from the same intent the launcher would send, prints the toolbar title, the
 * switchOn label and every tab's text, then draws the whole window into a bitmap and writes it as
 * a PNG. The qualifiers fix screen size and density so the picture's size does not change between
 * runs, and native graphics mode makes the drawing produce real pixels.
 */
package blue.music.com.mag.btmusic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import blue.music.com.mag.bluetoothstereo.R;

/**
 * The start: launches the main screen as the launcher does, prints what it shows and saves a
 * picture of it to target/start.png. It asserts nothing, and the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("blue.music.com.mag.bluetoothstereo");
        // Resolving against the package manager sets the component that answers MAIN with
        // CATEGORY_LAUNCHER in this package, so the activity is built from the launcher's intent.
        launch.setComponent(launch.resolveActivity(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Switch: " + ((Switch) activity.findViewById(R.id.switchOn)).getText());
        // tabLayout is a static on MainActivity, filled during setup, so it is read only after the
        // activity is built.
        for (int i = 0; i < MainActivity.tabLayout.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + MainActivity.tabLayout.getTabAt(i).getText());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: 411 dp by 731 dp at xhdpi's factor of 2
        // gives 822 by 1462 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so a missing target folder
        // makes FileOutputStream throw; try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
