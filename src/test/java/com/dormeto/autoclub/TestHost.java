package com.dormeto.autoclub;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.AutoClubServer;

/** The host's part: the server stand-in, and the main looper run while workers reply. */
public class TestHost {

    public static HttpServer startServer() throws Exception {
        return AutoClubServer.start(AutoClubServer.PORT, AutoClubServer.DATA);
    }

    /** A server that gives every request the same reply, as a failing server would. */
    public static HttpServer startServer(String reply) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", AutoClubServer.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The list that the server stand-in serves. */
    public static String serverList() throws Exception {
        return new String(Files.readAllBytes(AutoClubServer.DATA.resolve("update/list")), "UTF-8");
    }

    /** Runs the main looper until the app starts an activity, and returns its intent. */
    public static Intent waitForStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps that intent for
        // the return below.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds, for about ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        // 1000 rounds with a 10 ms sleep after each failed check give the ten-second limit. Only
        // the sleeps are counted, so slow idling stretches the wait.
        for (int i = 0; i < 1000 && !done; i++) {
            ShadowLooper.idleMainLooper();
            done = condition.getAsBoolean();
            if (!done) {
                Thread.sleep(10);
            }
        }
        assertTrue("timed out", done);
    }
}
