/*
 * Logs in against a local GameServer and opens the home screen. It taps each tile and checks the
 * activity it starts, in the order of the ids and screens arrays. It then taps the notice button
 * and waits for the NoticeDialog fragment to appear.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.TestApp;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeOpensEveryScreenAndTheNotice() throws Exception {
        GameServer server = TestApp.startServer(60);
        TestApp.login();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and screens are paired by index, so both arrays must keep the same order.
        int[] ids = {R.id.chicken_road, R.id.withdraw, R.id.game_history, R.id.all_in_one, R.id.change_pin, R.id.contact_us};
        Class<?>[] screens = {ChickenRoadActivity.class, Withdraw.class, GameHistorySelection.class,
                AllInOneBetActivity.class, ChangePinActivity.class, ContactUs.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.notice).performClick();
        // DialogFragment.show commits its transaction asynchronously, so the fragment is waited
        // for instead of checked at once.
        TestApp.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("notice") != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("notice") instanceof NoticeDialog);
        server.stop();
    }
}
