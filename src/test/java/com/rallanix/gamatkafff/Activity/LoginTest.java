/*
 * Checks three things against a local GameServer. The app object is MyApp, and its launcher
 * activity is Login. A good login saves the mobile, session, wallet and WhatsApp number, then
 * opens MainActivity. Empty fields raise field errors one at a time, and a wrong password raises
 * the server's message while leaving the session unset.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.rallanix.gamatkafff.MyApp;
import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.TestApp;
import com.rallanix.gamatkafff.Utils.constant;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private GameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(60);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startCreatesMyAppAndLaunchesLogin() {
        // Robolectric builds the Application class named in the manifest, so this checks the
        // manifest declares MyApp.
        assertTrue(app instanceof MyApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        // TestApp.login goes through the real Login screen and server.
        TestApp.login();
        SharedPreferences prefs = app.getSharedPreferences(constant.prefs, 0);
        assertEquals(GameServer.MOBILE, prefs.getString("mobile", null));
        assertFalse(prefs.getString("session", "").isEmpty());
        // The wallet is saved as the string the server sent, not as a number.
        assertEquals("5000", prefs.getString("wallet", null));
        assertEquals(GameServer.WHATSAPP, prefs.getString("whatsapp", null));
        // The started activity is read from the application's shadow, because TestApp.login does
        // not hand back its Login instance.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText mobile = login.findViewById(R.id.mobile);
        EditText password = login.findViewById(R.id.password);

        login.findViewById(R.id.login).performClick();
        // With both fields empty only the mobile error is set, because the click handler returns
        // at the first empty field.
        assertEquals("Enter mobile number", mobile.getError().toString());
        mobile.setText(GameServer.MOBILE);
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter password", password.getError().toString());

        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The message is the server's msg, not the client's "Login failed" fallback.
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // On failure nothing is saved, so the session key stays absent.
        assertNull(app.getSharedPreferences(constant.prefs, 0).getString("session", null));
    }
}
