/*
 * The first test checks that each option on GameHistorySelection starts PlayHistory with its
 * "type" extra, and that "all" sends no extra. The second test loads PlayHistory against a local
 * GameServer, once for the "delhi" type and once for all types. It then reads the rows and the
 * totals footer.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.TestApp;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void eachOptionOpensPlayHistoryOfItsType() {
        GameHistorySelection selection = Robolectric.buildActivity(GameHistorySelection.class).setup().get();
        int[] options = {R.id.main, R.id.gali, R.id.starline};
        // The gali option sends the type "delhi", not "gali".
        String[] types = {"main", "delhi", "starline"};
        for (int i = 0; i < options.length; i++) {
            selection.findViewById(options[i]).performClick();
            Intent started = shadowOf(selection).getNextStartedActivity();
            assertEquals(PlayHistory.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("type"));
        }
        selection.findViewById(R.id.all).performClick();
        // "All" has no extra at all, which makes PlayHistory leave the type out of its request.
        assertFalse(shadowOf(selection).getNextStartedActivity().hasExtra("type"));
    }

    private RecyclerView history(Intent intent) throws Exception {
        RecyclerView rows = Robolectric.buildActivity(PlayHistory.class, intent).setup().get().findViewById(R.id.recycler);
        // More than one item means the rows have arrived, since the footer is counted as an item
        // too.
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 1);
        return rows;
    }

    private String footer(RecyclerView rows, int id) {
        // The footer is the last laid-out child.
        return ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(id)).getText().toString();
    }

    @Test
    public void playHistoryListsTheRowsOfItsTypeWithTotals() throws Exception {
        GameServer server = TestApp.startServer(60);
        TestApp.login();
        RecyclerView gali = history(new Intent().putExtra("type", "delhi"));
        // The three items are the two "delhi" rows plus the footer.
        assertEquals(3, gali.getAdapter().getItemCount());
        assertEquals("Number: 12", ((TextView) gali.getChildAt(0).findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Lost", ((TextView) gali.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
        // These totals come from the server's rows, for example bets of ₹300 in total across the
        // two rows.
        assertEquals("Total Bet: ₹300", footer(gali, R.id.tvTotalBet));
        assertEquals("Total Win: ₹900", footer(gali, R.id.tvTotalWin));
        assertEquals("Total Loss: ₹200", footer(gali, R.id.tvTotalLoss));

        // With no type the server returns every game's rows, giving six rows plus the footer.
        assertEquals(7, history(new Intent()).getAdapter().getItemCount());
        server.stop();
    }
}
