/*
 * Robolectric tests for the account screens: register, login, profile, change info and change
 * password. They run against a local HTTP server that TestHost starts before each test and stops
 * after it. The submit helper types id and text pairs, taps btn_submit and polls until the
 * expected toast shows. The tests then check whether the screen finished and what the LOGIN
 * preferences hold.
 */
package com.dormeto.autoclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormeto.autoclub.net.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String MOBILE = "13800000000";
    private static final String PASSWORD = "secret";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the screens write after login or logout, so assertions
     * read the app's own stored state.
     */
    private final SharedPreferences login = app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void stopServer() {
        // If a test replaces server, this stops the replacement, not the one started in
        // startServer.
        server.stop(0);
    }

    @Test
    public void registerThenLogin() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Arguments after the toast are id and text pairs, consumed two at a time by submit.
        submit(register, "注册成功！", R.id.et_mobileNo, MOBILE, R.id.et_password, PASSWORD, R.id.et_affirmPassword, PASSWORD);
        // A finishing screen shows the register screen closed itself after success.
        assertTrue(register.isFinishing());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(screen, "登录成功！", R.id.et_mobileNo, MOBILE, R.id.et_password, PASSWORD);
        assertTrue(screen.isFinishing());
        assertTrue(login.getBoolean("login", false));
        assertEquals(MOBILE, login.getString("mobile", ""));
        // The login screen stores the password as typed, under the key "pwd".
        assertEquals(PASSWORD, login.getString("pwd", ""));
    }

    @Test
    public void changedInfoShowsInProfileUntilLogout() throws Exception {
        loggedIn();
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = profile.get();
        // The profile screen shows a progress dialog while it loads, so waiting for it to hide
        // means the fetch has completed.
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.btn_changeInfo).performClick();
        // The edit screen is started by intent, and this intent is passed to buildActivity so it
        // gets the same extras.
        Intent edit = shadowOf(info).getNextStartedActivity();

        ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, edit).setup().get();
        // radio_no starts checked for a user whose profile has never been edited.
        assertTrue(((RadioButton) change.findViewById(R.id.radio_no)).isChecked());
        ((RadioButton) change.findViewById(R.id.radio_man)).setChecked(true);
        // radio_man was checked just before this call, so the submitted gender is set along with
        // the typed fields.
        submit(change, "资料修改成功！", R.id.et_name, "张三", R.id.et_model, "大众", R.id.et_carNo, "京A12345");
        assertTrue(change.isFinishing());

        // The test expects this lifecycle cycle to make the profile fetch again and show the
        // edited data.
        profile.pause().stop().restart().start().resume();
        // The checked radio_man is expected to show as 先生 appended to the name.
        TestHost.waitFor(() -> text(info, R.id.tv_name).equals("张三先生"));
        assertEquals("大众", text(info, R.id.tv_type));
        assertEquals("京A12345", text(info, R.id.tv_carNo));
        assertEquals(MOBILE, text(info, R.id.tv_mobileNo));

        // On the profile screen, btn_login logs out and closes the screen.
        info.findViewById(R.id.btn_login).performClick();
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.getBoolean("login", true));
        assertTrue(info.isFinishing());
    }

    @Test
    public void changedPasswordLogsOutAndOpensLogin() throws Exception {
        loggedIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit(change, "密码修改成功！", R.id.et_oldPwd, PASSWORD, R.id.et_newPwd, "new", R.id.et_affirmPwd, "new");
        assertTrue(change.isFinishing());
        assertFalse(login.getBoolean("login", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Calling HttpUtil directly checks the server side; a reply of "0" is what these tests
        // treat as success.
        assertEquals("0", HttpUtil.getData(app.getString(R.string.url_user_login), MOBILE, "new"));
    }

    @Test
    public void replyCodesAndFieldChecksKeepTheScreen() throws Exception {
        loggedIn();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        submit(register, "手机号码已被注册！", R.id.et_mobileNo, MOBILE, R.id.et_password, "a", R.id.et_affirmPassword, "a");
        // Fields not typed again keep their previous text, so only the mobile number changes here.
        submit(register, "手机号码格式错误！", R.id.et_mobileNo, "12345");
        type(register, R.id.et_affirmPassword, "b");
        // The mismatch check sets an error on the field and shows no toast, so the result is read
        // right after the synchronous click.
        register.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次密码输入不一致！", ((EditText) register.findViewById(R.id.et_affirmPassword)).getError().toString());
        assertFalse(register.isFinishing());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(screen, "手机号码或密码错误！", R.id.et_mobileNo, MOBILE, R.id.et_password, "wrong");
        submit(screen, "手机号码格式错误！", R.id.et_mobileNo, "12345");
        // An empty mobile field fails locally with a field error rather than a request.
        type(screen, R.id.et_mobileNo, "");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入手机号码！", ((EditText) screen.findViewById(R.id.et_mobileNo)).getError().toString());
        assertFalse(screen.isFinishing());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit(change, "密码修改失败！", R.id.et_oldPwd, "wrong", R.id.et_newPwd, "new", R.id.et_affirmPwd, "new");
        assertFalse(change.isFinishing());
        // A failed password change leaves the stored login in place.
        assertTrue(login.getBoolean("login", false));
    }

    @Test
    public void failedRequestShowsFailureAndKeepsTheScreen() throws Exception {
        loggedIn();
        // With the server stopped, the request fails and HttpUtil returns null.
        server.stop(0);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(screen, "登录失败！", R.id.et_mobileNo, MOBILE, R.id.et_password, PASSWORD);
        assertFalse(screen.isFinishing());

        // A new server is started with "error" as its argument; the profile screen must toast a
        // failure and stay open.
        server = TestHost.startServer("error");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestHost.waitFor(() -> "个人资料获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
    }

    /** A registered user whose login the app has stored. */
    private void loggedIn() {
        // Registration must succeed, which also fails the test if the mobile number was already
        // registered on this server.
        assertEquals("0", HttpUtil.getData(app.getString(R.string.url_user_register), MOBILE, PASSWORD));
        // commit writes synchronously, so screens built right after read the login.
        login.edit().putBoolean("login", true).putString("mobile", MOBILE).putString("pwd", PASSWORD).commit();
    }

    /** Types the fields (id, text pairs), taps the submit button and waits for the toast. */
    private static void submit(Activity screen, String toast, Object... fields) throws InterruptedException {
        for (int i = 0; i < fields.length; i += 2) {
            // The pairs must be Integer then String, or the casts throw ClassCastException.
            type(screen, (Integer) fields[i], (String) fields[i + 1]);
        }
        // Clearing old toasts makes the wait match only a toast raised by this click, even when
        // the same text appeared before.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        TestHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
