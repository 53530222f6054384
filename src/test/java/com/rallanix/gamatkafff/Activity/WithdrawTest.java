/*
 * Exercises the Withdraw screen against a GameServer whose account holds 5000 after login. It
 * covers a UPI request that succeeds and is listed when the screen is opened again, and the amount
 * and detail checks that stop a request before it is sent. It also covers the failure dialog with
 * its WhatsApp support link, an answer slower than the app waits for, and a disabled account.
 * setUp opens the screen once per test. submit tells a refused input from a sent request by
 * whether a new dialog appeared.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    private GameServer server;
    private SharedPreferences prefs;
    /**
     * Opened only after login, so the screen's first load carries a valid session.
     */
    private Withdraw withdraw;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(60);
        TestApp.login();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(constant.prefs, 0);
        withdraw = open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen and waits until its past requests have been loaded. */
    private Withdraw open() throws Exception {
        Withdraw screen = Robolectric.buildActivity(Withdraw.class).setup().get();
        // Waits until the latest dialog, the one shown while past requests load, is hidden again.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private EditText field(int id) {
        return withdraw.findViewById(id);
    }

    /** Submits the amount and, when the request is sent, returns the status dialog shown for its answer. */
    private Dialog submit(String amount) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        field(R.id.amount).setText(amount);
        withdraw.findViewById(R.id.submit).performClick();
        // Field checks refuse the input without showing any dialog, so the latest dialog is still
        // the one from before the click and null is returned.
        if (ShadowDialog.getLatestDialog() == before) return null;
        // The first new dialog may have no dialogTitle view. Polling until the latest one has it
        // waits for the status dialog built from the server's answer.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void upiWithdrawalSucceedsAndIsListed() throws Exception {
        // GameServer starts the account at 5000, which login stores and the screen shows.
        assertEquals("₹ 5000", text(withdraw.getWindow().getDecorView(), R.id.balance));
        field(R.id.upi_input).setText("9876500000");
        Dialog status = submit("1500");
        assertEquals("Success!", text(status.getWindow().getDecorView(), R.id.dialogTitle));
        // 5000 minus 1500 leaves 3500, kept both in preferences and on screen.
        assertEquals("3500", prefs.getString("wallet", null));
        assertEquals("₹ 3500", text(withdraw.getWindow().getDecorView(), R.id.balance));
        status.findViewById(R.id.dialogOkay).performClick();
        // Okay closes the screen after a success; after a failure it does not.
        assertTrue(withdraw.isFinishing());

        // A fresh screen reloads the list from the server, which now holds just this one request.
        RecyclerView requests = open().findViewById(R.id.recycler);
        assertEquals(1, requests.getAdapter().getItemCount());
        View row = requests.getChildAt(0);
        assertEquals("₹1500", text(row, R.id.tvAmount));
        // The default mode, the one that shows the UPI field, is sent and listed as PhonePe.
        assertEquals("PhonePe", text(row, R.id.tvMode));
        assertEquals("9876500000", text(row, R.id.tvDetails));
        assertEquals("Pending", text(row, R.id.tvStatus));
    }

    @Test
    public void amountChecks() throws Exception {
        field(R.id.upi_input).setText("9876500000");
        // Empty and 0 are not valid, 500 is under the 1000 minimum and 9000 is over the 5000
        // wallet. Each is refused on the screen before any request and shown as the amount field's
        // error.
        String[][] refused = {{"", "Enter valid amount"}, {"0", "Enter valid amount"},
                {"500", "Minimum withdrawal is ₹1000"}, {"9000", "Insufficient balance"}};
        for (String[] r : refused) {
            assertNull(submit(r[0]));
            assertEquals(r[1], field(R.id.amount).getError().toString());
        }
        // No refused amount reached the server, so the stored wallet is untouched.
        assertEquals("5000", prefs.getString("wallet", null));
    }

    @Test
    public void missingDetailsAreRefused() throws Exception {
        // The default mode with an empty UPI field is refused.
        assertNull(submit("1500"));
        assertEquals("Enter PhonePe details", field(R.id.upi_input).getError().toString());

        ((Spinner) withdraw.findViewById(R.id.mode)).setSelection(0);
        // Position 0 is the bank mode, which shows the bank fields and hides the UPI field. The
        // selection may reach the screen only once the looper runs, hence the wait.
        TestApp.waitFor(() -> withdraw.findViewById(R.id.bank_fields).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, field(R.id.upi_input).getVisibility());
        int[] fields = {R.id.ac, R.id.ifsc, R.id.holder};
        String[] errors = {"Enter account number", "Enter IFSC code", "Enter account holder name"};
        // Each pass expects the error of the first empty field and then fills it, so the next pass
        // gets past it. This is how the test fixes the order of the checks.
        for (int i = 0; i < fields.length; i++) {
            assertNull(submit("1500"));
            assertEquals(errors[i], field(fields[i]).getError().toString());
            field(fields[i]).setText("X1");
        }
        // With all three fields filled the bank request is sent. GameServer builds its details
        // from ac, ifsc and holder because upi is empty.
        Dialog status = submit("1500");
        assertEquals("Success!", text(status.getWindow().getDecorView(), R.id.dialogTitle));
    }

    @Test
    public void failureKeepsTheScreenOpenWithSupport() throws Exception {
        // The stored wallet is raised to 9000 so that the app's own check lets 6000 through. The
        // server still holds 5000, so it answers Insufficient balance.
        prefs.edit().putString("wallet", "9000").commit();
        field(R.id.upi_input).setText("9876500000");
        Dialog status = submit("6000");
        assertEquals("Failed!", text(status.getWindow().getDecorView(), R.id.dialogTitle));
        assertEquals("Insufficient balance", text(status.getWindow().getDecorView(), R.id.dialogMessage));

        status.findViewById(R.id.whatsappSupport).performClick();
        // The support link uses the WhatsApp number stored at login, 9876500000, with 91 in front.
        assertTrue(shadowOf(withdraw).getNextStartedActivity().getDataString()
                .startsWith("https://api.whatsapp.com/send?phone=919876500000"));
        status.findViewById(R.id.dialogOkay).performClick();
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void aLateAnswerIsNotSentAgain() throws Exception {
        // The server deducts and records the withdrawal at once but answers 11 seconds later,
        // after the app has given up and shown a connection error.
        server.withdrawDelayMs = 11_000;
        ShadowToast.reset();
        field(R.id.upi_input).setText("9876500000");
        field(R.id.amount).setText("1500");
        withdraw.findViewById(R.id.submit).performClick();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
        server.withdrawDelayMs = 0;
        // Exactly one listed request shows that the late request was recorded once and not sent
        // again.
        assertEquals(1, ((RecyclerView) open().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void disabledAccountLeadsToLogin() throws Exception {
        // Every call after login is now answered with active 0.
        server.active = false;
        field(R.id.upi_input).setText("9876500000");
        field(R.id.amount).setText("1500");
        withdraw.findViewById(R.id.submit).performClick();
        TestApp.waitFor(withdraw::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
        // The session is removed from preferences as the app sends the user back to Login.
        assertNull(prefs.getString("session", null));
    }
}
