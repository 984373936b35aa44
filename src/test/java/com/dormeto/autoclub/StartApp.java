/*
 * Starts the server first, since the launched activity runs against it, then builds the launcher
 * activity. TestHost runs the main looper until that activity starts another, and that intent
 * names the screen to build next. From that second activity the test prints the login button's
 * text and each grid item's name.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher would, against the server stand-in, and prints the main screen.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        Intent next = TestHost.waitForStartedActivity();
        // ShadowToast keeps the latest toast, or null when none was shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity main = open(next);
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("title button: " + ((Button) main.findViewById(R.id.btn_login)).getText());
        GridView grid = main.findViewById(R.id.gv_main);
        // Passing null as the view means no view is reused, so the adapter builds each item fresh.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            System.out.println("grid item " + i + ": " + ((TextView) item.findViewById(R.id.tv_name)).getText());
        }
    }

    /** Opens the activity that the intent names, as the system would. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here: with no component named, getComponent returns null and
        // this line throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
