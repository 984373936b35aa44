package com.dormeto.autoclub;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.AutoClubServer;

/** The host's part: the server stand-in, and the main looper run while workers reply. */
public class TestHost {

    public static HttpServer startServer() throws Exception {
        return AutoClubServer.start(AutoClubServer.PORT, AutoClubServer.DATA);
    }

    /** Runs the main looper until the condition holds, for about ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        for (int i = 0; i < 1000 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.interrupted(); // RescueActivity's handler interrupts the main thread
            done = condition.getAsBoolean();
            if (!done) {
                Thread.sleep(10);
            }
        }
        assertTrue("timed out", done);
    }
}
