/*
 * Drives the notice dialog opened from the home screen against a local GameServer, started and
 * logged into before each test. One test checks that the HTML notice appears as plain text. The
 * other checks the toasts for a refused session, for an unreachable server, and for a dialog
 * closed before the error came back.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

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
public class NoticeDialogTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // startServer must come first because it points the app's URLs at the new port, and login
        // posts there. Each test gets a fresh server, so its in-memory account starts the same
        // every time.
        server = TestApp.startServer(60);
        TestApp.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the notice from home, as the user does. */
    private NoticeDialog showNotice() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.notice).performClick();
        // The click only schedules the dialog's transaction; running it now is what lets
        // findFragmentByTag find the dialog.
        home.getSupportFragmentManager().executePendingTransactions();
        return (NoticeDialog) home.getSupportFragmentManager().findFragmentByTag("notice");
    }

    @Test
    public void noticeHtmlIsShownAsText() throws Exception {
        TextView text = showNotice().getView().findViewById(R.id.text);
        // The text comes from a network answer, so the test polls until it is non-empty instead of
        // reading it at once.
        TestApp.waitFor(() -> text.getText().length() > 0);
        // GameServer's notice starts with an h3 heading, so a text that starts with "Notice" and
        // has no tags shows that the HTML was rendered rather than printed raw.
        assertTrue(text.getText().toString().startsWith("Notice"));
        assertTrue(text.getText().toString().contains("Results are declared at the end of every round."));
    }

    @Test
    public void noSessionAndNetworkErrorToast() throws Exception {
        // A session the server never issued makes every call except login answer nosession, which
        // the app turns into the not-authorized toast.
        RuntimeEnvironment.getApplication().getSharedPreferences(constant.prefs, 0).edit()
                .putString("session", "expired").commit();
        showNotice();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You are not authorized. Login again.", ShadowToast.getTextOfLatestToast());

        // With the server stopped the connection itself fails, which gives the network-error toast
        // instead.
        server.stop();
        ShadowToast.reset();
        showNotice();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());

        // The error still reaches the user when the dialog was closed before it arrived.
        ShadowToast.reset();
        NoticeDialog notice = showNotice();
        FragmentManager home = notice.getParentFragmentManager();
        notice.getView().findViewById(R.id.back).performClick();
        // Runs the dismissal now, so the dialog is already gone before waitFor lets the failed
        // answer through.
        home.executePendingTransactions();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }
}
