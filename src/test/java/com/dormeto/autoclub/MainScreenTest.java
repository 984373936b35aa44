/*
 * Robolectric tests for the main grid screen. Before each test, the server's list is stored under
 * DATA/data and the screen is built. The tests cover the login or profile button, exiting only
 * through the Back dialog, taps on grid items, launching an installed app, and the
 * download-and-install path through DownloadUpdateService.
 */
package com.dormeto.autoclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dormeto.autoclub.services.DownloadUpdateService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import server.AutoClubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AutoClubActivity main;
    private GridView grid;

    @Before
    public void openMainScreen() throws Exception {
        server = TestHost.startServer();
        String list = TestHost.serverList();
        // The list must be stored before the activity is built, because the test expects the grid
        // to be filled from it.
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("data", list).commit();
        main = Robolectric.buildActivity(AutoClubActivity.class).setup().get();
        grid = main.findViewById(R.id.gv_main);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void showsStoredListAndLoginOrProfile() {
        // The stored server list holds three entries.
        assertEquals(3, grid.getAdapter().getCount());
        // With a null convertView, getView inflates a fresh cell; entry 1 is the violation-lookup
        // app.
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_name);
        assertEquals("违章查询", name.getText().toString());
        Button title = main.findViewById(R.id.btn_login);
        assertEquals("登录", title.getText().toString());
        title.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The button text is read only when the screen is built, so the activity is built again
        // after the login flag changes.
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
        main = Robolectric.buildActivity(AutoClubActivity.class).setup().get();
        title = main.findViewById(R.id.btn_login);
        assertEquals("个人资料", title.getText().toString());
        title.performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesOnlyThroughTheExitDialog() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of the Back press are sent; the test expects only the exit dialog and no
        // finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出车友行吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(main.isFinishing());
        // Choosing the negative button closes the dialog and leaves the screen running.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        // Calling onKeyDown directly must open the same dialog, whose positive button finishes the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstItemOpensRescueAndBlankAppSaysThereIsNone() {
        // performItemClick takes a view, a position and an id; entry 0 opens the rescue screen.
        grid.performItemClick(null, 0, 0);
        assertEquals(RescueActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Entry 2 has no app to launch, so the screen shows a dialog instead.
        grid.performItemClick(null, 2, 2);
        assertEquals("暂时没有车险软件，请使用其他功能！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void installedAppIsLaunched() {
        ComponentName app = new ComponentName("com.example.violation", "com.example.violation.MainActivity");
        // The fake package is added with an ACTION_VIEW filter so the entry's activity resolves as
        // installed; without it, the next test sees the app as missing.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_VIEW));
        grid.performItemClick(null, 1, 1);
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void missingAppIsDownloadedAndInstalled() throws Exception {
        grid.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有安装违章查询软件，请点击确定下载并安装！", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button only asks for the service; the test runs it itself below.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(DownloadUpdateService.class.getName(), start.getComponent().getClassName());

        ServiceController<DownloadUpdateService> service = Robolectric.buildService(DownloadUpdateService.class, start);
        // create runs onCreate before onStartCommand, which the service needs; flags 0 and start
        // id 1 are passed through.
        service.create().startCommand(0, 1);
        // The worker thread ends by starting the installer, so waiting for that activity waits for
        // the download to finish.
        Intent install = TestHost.waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // An equal length to the server's file shows every byte was written.
        assertEquals(Files.size(AutoClubServer.DATA.resolve("files/violation.apk")), file.length());
        // The service stops itself after the install intent is sent.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the dialog's posted click work before any assertion.
        ShadowLooper.idleMainLooper();
    }
}
