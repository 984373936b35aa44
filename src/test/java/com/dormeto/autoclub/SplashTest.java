/*
 * Robolectric tests for the splash screen's startup. It compares the server's version with the
 * stored one, may store a newer list and its icons, and falls back to the stored list when the
 * request fails or the reply is not a number. It exits when it has neither a list from the server
 * nor a stored one. The last test shows that bad lines are kept in storage but skipped when the
 * grid is built.
 */
package com.dormeto.autoclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.AutoClubServer;


@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerDataIsStoredThenMainScreenOpens() throws Exception {
        HttpServer server = TestHost.startServer();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = TestHost.waitForStartedActivity();
            assertEquals(AutoClubActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // This toast appears only when the server reports newer data.
            assertEquals("发现新数据，程序将自动更新！", ShadowToast.getTextOfLatestToast());
            String list = TestHost.serverList();
            assertEquals(list, app.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("data", ""));
            // The version served, 1, is stored under UPDATE/ver.
            assertEquals(1, app.getSharedPreferences("UPDATE", Context.MODE_PRIVATE).getInt("ver", 0));
            for (String icon : new String[] {"rescue.png", "violation.png", "insurance.png"}) {
                // Each list entry's icon is saved to the app's internal files directory.
                assertTrue(icon, new File(app.getFilesDir(), icon).length() > 0);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedReplyExitsWithoutStoredListAndOpensItWithOne() throws Exception {
        // No server is running here, so the request fails.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.waitFor(splash::isFinishing);
        assertEquals("数据获取失败，程序将自动退出！", ShadowToast.getTextOfLatestToast());
        // With no stored list, the splash screen finishes without opening another screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A stored line with eight pipe-separated fields is enough for the fallback to open the
        // main screen.
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("data", "1|rescue|救援|x.png| | | | ").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = TestHost.waitForStartedActivity();
        assertEquals(AutoClubActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nonNumericVersionFallsBackToStoredList() throws Exception {
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("data", TestHost.serverList()).commit();
        // The reply here is not a number, so the splash screen uses the stored list.
        HttpServer server = TestHost.startServer("<html>error</html>");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = TestHost.waitForStartedActivity();
            assertEquals(AutoClubActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void blankAndShortLinesAreSkippedOnDownloadAndOnTheMainScreen() throws Exception {
        // With no stored list, the grid is empty.
        assertEquals(0, ((GridView) Robolectric.buildActivity(AutoClubActivity.class).setup().get()
                .findViewById(R.id.gv_main)).getAdapter().getCount());

        Path data = Files.createTempDirectory("data");
        Files.createDirectories(data.resolve("update"));
        // The server directory holds update/ver and update/list; the list adds a blank line and a
        // two-field line after the served entries.
        Files.write(data.resolve("update/ver"), "1".getBytes("UTF-8"));
        String list = TestHost.serverList() + "\nx|y\n";
        Files.write(data.resolve("update/list"), list.getBytes("UTF-8"));
        HttpServer server = AutoClubServer.start(AutoClubServer.PORT, data);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = TestHost.waitForStartedActivity();
            assertEquals(AutoClubActivity.class.getName(), next.getComponent().getClassName());
            // The list is stored exactly as served, bad lines included, so filtering happens only
            // when the grid is built.
            assertEquals(list, app.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("data", ""));
            GridView grid = Robolectric.buildActivity(AutoClubActivity.class, next).setup().get().findViewById(R.id.gv_main);
            // Only the three well-formed entries become grid items.
            assertEquals(3, grid.getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }
}
