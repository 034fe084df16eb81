/*
 * The host's part of starting the app, which on a device the Android system does: under Robolectric it
 * launches the launcher activity (MainActivity), lets the main looper run, follows each activity the app
 * starts, saves a PNG of the screen shown and prints the activity's name. The app talks to the replacement
 * backend at -Ddiyi.baseUrl, or to one started here when that is not set.
 * Run: mvn test -Dtest=StartApp   (the picture goes to target/screen.png, or -Dstart.png=FILE)
 */
package com.example.diyiproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("diyi.baseUrl") == null) {
            System.out.println("replacement backend at " + TestSupport.backend().baseUrl());
        }
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        View decor = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("activity shown: " + shown.getClass().getName() + " (screen saved to " + png + ")");
    }
}
