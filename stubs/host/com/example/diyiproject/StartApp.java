/*
 * The host's part of starting the app, which on a device the Android system does: under Robolectric it
 * launches the launcher activity (MainActivity), lets the main looper run, follows each activity the app
 * starts, saves a PNG of the screen shown and prints the activity's name. The app talks to the replacement
 * backend at -Ddiyi.baseUrl, or to one started here when that is not set; the picture addresses' hosts are
 * reached through that backend as an HTTP proxy (http.proxyHost/http.proxyPort). With -Dstart.user and
 * -Dstart.password it also types them into the login screen and presses 登录, as the user would.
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
import android.widget.EditText;

import com.example.diyiproject.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("diyi.baseUrl") == null) {
            System.out.println("replacement backend at " + TestSupport.backend().baseUrl());
        } else if (System.getProperty("http.proxyHost") == null) {
            // the picture addresses' hosts are reached through that backend
            URL server = new URL(System.getProperty("diyi.baseUrl"));
            System.setProperty("http.proxyHost", server.getHost());
            System.setProperty("http.proxyPort", "" + server.getPort());
        }
        String user = System.getProperty("start.user");
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int step = 0; step < 30; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100); // replies come from the backend on Volley's threads
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component is only printed here; Android would resolve it to a
            // matching activity or throw ActivityNotFoundException.
            if (next != null && next.getComponent() == null) {
                System.out.println("started outside the app: " + next.getAction());
            } else if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The new activity is created and resumed while the previous one stays resumed,
                // unlike Android, which pauses and stops it; an activity that finishes never
                // brings back the one below it.
                shown = Robolectric.buildActivity(type, next).setup().get();
            } else if (user != null && shown instanceof LoginActivity) {
                ((EditText) shown.findViewById(R.id.edit_username)).setText(user);
                ((EditText) shown.findViewById(R.id.edit_password)).setText(System.getProperty("start.password", ""));
                shown.findViewById(R.id.btn_login).performClick();
                user = null;
            }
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
