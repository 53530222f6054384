/*
 * Drives ChickenRoadActivity against a local GameServer after a test login. It waits on the
 * background Volley replies with TestApp.waitFor, and advances the main looper to move simulated
 * time through the polling. The tests cover picking a number and betting, refusing bad amounts,
 * the notification bell, and auto refresh. Auto refresh is checked both through a disabled game
 * and through a count of live Volley threads.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.TestApp;
import com.rallanix.gamatkafff.Utils.constant;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ChickenRoadTest {

    private GameServer server;
    private ChickenRoadActivity game;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(600);
        // Login saves the mobile, session and 5000 wallet that the game screen reads.
        TestApp.login();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(constant.prefs, 0);
        game = Robolectric.buildActivity(ChickenRoadActivity.class).setup().get();
        // The timer text changes to "Next in…" only after the first poll reply, so bets placed
        // before this would race the game state.
        TestApp.waitFor(() -> text(R.id.tvTimer).startsWith("Next in"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void bet(String amount) {
        ((EditText) game.findViewById(R.id.etAmount)).setText(amount);
        game.findViewById(R.id.btnPlaceBet).performClick();
    }

    @Test
    public void pickANumberAndBet() throws Exception {
        assertEquals("?", text(R.id.tvResult));
        RecyclerView numbers = game.findViewById(R.id.rvNumbers);
        assertEquals(10, numbers.getAdapter().getItemCount());
        // Tapping cell 7 picks the number 7 through NumberAdapter, and that alone enables the bet
        // button.
        numbers.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertTrue(game.findViewById(R.id.btnPlaceBet).isEnabled());

        bet("50");
        // The wallet goes from 5000 to 4950 after the 50 bet, and is waited on because the reply
        // arrives on a Volley thread.
        TestApp.waitFor(() -> text(R.id.tvTotalBets).equals("1") && text(R.id.tvWalletBalance).equals("₹4950"));
        assertEquals("✅ Bet placed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("4950", prefs.getString("wallet", null));
        // The button turns off again after a bet, so a second tap cannot place a duplicate bet.
        assertFalse(game.findViewById(R.id.btnPlaceBet).isEnabled());
        RecyclerView history = game.findViewById(R.id.rvHistory);
        // The two items are the single bet row plus the totals footer.
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("Number: 7", ((TextView) history.getChildAt(0).findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Pending", ((TextView) history.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("Total Bet: ₹50", ((TextView) history.getChildAt(1).findViewById(R.id.tvTotalBet)).getText().toString());
    }

    @Test
    public void emptyAmountSmallBetAndNoNumberAreRefused() {
        // The order matters. An empty amount is checked first, then the minimum of 10, then the
        // picked number, so 20 with no number reaches the last check.
        String[][] refused = {{"", "Enter amount"}, {"5", "Minimum bet 10"}, {"20", "Select a number first"}};
        for (String[] r : refused) {
            bet(r[0]);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused bets reached the server, so the wallet stays at 5000.
        assertEquals("₹5000", text(R.id.tvWalletBalance));
    }

    @Test
    public void bellTurnsNotificationsOffAndOn() {
        game.findViewById(R.id.ivNotificationBell).performClick();
        // The bell's toast and preference write are posted to the main looper, so it is idled
        // before checking them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notifications OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("chicken_notif", true));
        game.findViewById(R.id.ivNotificationBell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notifications ON", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("chicken_notif", false));
    }

    private static long networkThreads() {
        // This counts live NetworkDispatcher threads, which exist only while some Volley queue is
        // running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void autoRefreshSwitchStopsAndStartsPollingAndADisabledGameBlocksInput() throws Exception {
        SwitchCompat autoRefresh = game.findViewById(R.id.switchAutoRefresh);
        autoRefresh.setChecked(false);
        // Unchecking the switch saves "chicken_auto_refresh" as false right away.
        assertFalse(prefs.getBoolean("chicken_auto_refresh", true));
        server.gameDisabled = true;
        // 16 simulated seconds pass with polling off, so the disabled flag should never reach the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The real sleep and the trivial wait let any reply already in flight land before the
        // result is checked.
        Thread.sleep(500);
        TestApp.waitFor(() -> true);
        assertNotEquals("🚫 Game Disabled", text(R.id.tvResult));

        autoRefresh.setChecked(true);
        // Turning the switch back on starts a poll, and its reply shows the disabled state.
        TestApp.waitFor(() -> text(R.id.tvResult).equals("🚫 Game Disabled"));
        assertEquals("Contact Admin", text(R.id.tvTimer));
        assertFalse(game.findViewById(R.id.btnPlaceBet).isEnabled());
        assertFalse(game.findViewById(R.id.etAmount).isEnabled());

        // Each poll's network threads end once its answer is in.
        long threads = networkThreads();
        // This runs 31 more simulated seconds of polling. Because each poll's queue stops after
        // its reply, the thread count settles back instead of growing with every poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestApp.waitFor(() -> networkThreads() <= threads);
        assertTrue(networkThreads() <= threads);
    }
}
