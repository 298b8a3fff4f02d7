/*
 * Launches SplashActivity under Robolectric with native graphics and follows every activity it
 * starts, for forty rounds. It then prints the top activity, its visible text and the path of a
 * PNG screenshot. With start.user=paid it first makes sure a user exists on BackendStandIn for a
 * fixed number, marks it paid, and saves its id, number and REGISTER_STAGE in Yaarri_Preferences.
 * Each round advances simulated time and also sleeps in real time, so both looper tasks and work
 * on other threads get to run.
 */
package com.jaldeza.apps.yaarri.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the launcher activity, SplashActivity, under Robolectric against
 * the backend stand-in, follows the screens it starts, and reports the screen it reaches: the
 * activity on top, its visible text, and a screenshot at target/start-screen.png.
 * -Dstart.user=new (default) starts as a new user; -Dstart.user=paid as a registered user whom this
 * command itself marks paid on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.ensureStarted();
        if ("paid".equals(System.getProperty("start.user"))) {
            String mobile = "9800000001";
            String id = BackendStandIn.userId(mobile);
            // An existing user for the number is reused, so repeated runs against the same
            // BackendStandIn don't create another one.
            if (id == null) {
                id = BackendStandIn.createUser(mobile, "userName", "Asha", "gender", "F", "age", "26", "city", "Pune");
            }
            BackendStandIn.markPaid(id);
            SharedPreferences prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("Yaarri_Preferences", 0);
            // commit writes before the activity is built, so the values are stored by the time
            // SplashActivity first starts.
            prefs.edit().putString("USER_ID", id).putString("MOBILE_NUMBER", mobile).putInt("REGISTER_STAGE", 3).commit();
        }
        Activity top = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Forty rounds of one simulated second plus 100 ms of real time give the flow about 40
        // seconds of app time. A started activity found in a round becomes the new top, and later
        // rounds read only its starts.
        for (int step = 0; step < 40; step++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The started class is loaded by name and must be an Activity, otherwise
                // asSubclass throws ClassCastException.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        View root = top.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen reached: " + top.getClass().getName());
        System.out.println("Visible text:" + text);
        // A window that was never laid out reports size 0. In that case 480 by 800 is used, so
        // createBitmap gets positive dimensions.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The target directory may not exist yet, so it is created first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Appends the text of each visible, non-empty TextView in depth-first child order, one
     * indented line each. A view that isn't VISIBLE is skipped along with its whole subtree, so
     * hidden screens add nothing.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
        }
    }
}
