/*
 * startServer must run before login or any screen is built, because it rewrites the static URLs in
 * constant that the app reads. login then signs in with GameServer's fixed account. waitFor is how
 * every test lets network answers run on the paused main looper.
 */
package com.rallanix.gamatkafff;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.rallanix.gamatkafff.Activity.Login;

import com.rallanix.gamatkafff.Utils.constant;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import gameserver.GameServer;

/**
 * What the tests and the start share: the game-server stand-in on a free port with the app pointed
 * at it, and a wait that lets Volley's answers reach the paused main looper.
 */
public class TestApp {

    public static GameServer startServer(int roundSeconds) throws Exception {
        // Port 0 makes the system pick a free port, which port() reads back.
        GameServer server = new GameServer(0, roundSeconds);
        String root = "http://127.0.0.1:" + server.port() + "/";
        // These are static fields, so the most recently started server is the one every later
        // request goes to.
        constant.project_root = root;
        constant.link = root;
        constant.prefix = root + "api/";
        return server;
    }

    /** Logs in through the launcher screen, as a user does, and waits until it has finished. */
    public static void login() throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(GameServer.MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(GameServer.PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 15 seconds; the caller's next assertion then reports the
        // failure.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives Volley's worker threads time to finish between idles.
            Thread.sleep(20);
        }
        // One more idle runs anything the last answer posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
