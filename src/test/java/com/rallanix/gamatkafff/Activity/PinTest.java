/*
 * Checks the PIN flow without any server. ChangePinActivity creates and changes the PIN kept in
 * shared preferences under user_pin, and its forgot-PIN link opens WhatsApp. The lock screen
 * appears after time in the background while a PIN is set, and LockScreenActivity handles
 * unlocking and back. Steps share state only through those preferences and Robolectric's record of
 * started activities.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(constant.prefs, 0);
    }

    /**
     * Fills all three fields and presses the button in one go. The caller reads the result from
     * the returned activity's isFinishing and from the latest toast.
     */
    private ChangePinActivity submit(ChangePinActivity screen, String old, String pin, String confirm) {
        ((EditText) screen.findViewById(R.id.oldPinInput)).setText(old);
        ((EditText) screen.findViewById(R.id.newPinInput)).setText(pin);
        ((EditText) screen.findViewById(R.id.confirmPinInput)).setText(confirm);
        screen.findViewById(R.id.btnChangePin).performClick();
        return screen;
    }

    @Test
    public void createThenChangeThePin() {
        ChangePinActivity create = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        // No user_pin is stored yet, so the old-PIN field is left empty and the new PIN is saved
        // as it is.
        assertTrue(submit(create, "", "1234", "1234").isFinishing());
        assertEquals("PIN created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString("user_pin", null));

        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        // Each row holds the old PIN, the new PIN, the confirmation and the expected toast. The
        // same screen is reused, so every refusal must leave it open and leave the stored 1234
        // unchanged.
        String[][] refused = {
                {"", "5678", "5678", "Please enter current PIN"},
                {"9999", "5678", "5678", "Current PIN is incorrect"},
                {"1234", "", "", "Please enter new PIN"},
                {"1234", "567", "567", "PIN must be exactly 4 digits"},
                {"1234", "5678", "5679", "PINs do not match"}};
        for (String[] r : refused) {
            submit(change, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
            assertFalse(change.isFinishing());
        }
        assertEquals("1234", prefs.getString("user_pin", null));
        assertTrue(submit(change, "1234", "5678", "5678").isFinishing());
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", prefs.getString("user_pin", null));
    }

    @Test
    public void forgotPinOpensWhatsApp() {
        // The stored number has a space and no country code. The expected link shows it reaches
        // WhatsApp with the space removed and 91 put in front: 98765 00000 becomes 919876500000.
        prefs.edit().putString("user_pin", "1234").putString("whatsapp", "98765 00000").commit();
        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        change.findViewById(R.id.forgotPin).performClick();
        assertTrue(shadowOf(change).getNextStartedActivity().getDataString()
                .startsWith("https://api.whatsapp.com/send?phone=919876500000&text="));
    }

    /** Pauses the only activity for the given time, resumes it, and returns what MyApp started. */
    private String afterBackground(ActivityController<?> home, int seconds) {
        // Clears earlier starts, so a null result means this pause and resume started nothing.
        shadowOf(app).clearNextStartedActivities();
        home.pause();
        // Advances the paused main looper's clock by the given seconds, which is how the test
        // simulates time spent in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        home.resume();
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        // Gives the class name of the activity started on resume, or null when none was started.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void lockScreenAfterTwentySecondsInTheBackgroundWithAPin() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // With no PIN set, even 21 seconds away starts nothing.
        assertNull(afterBackground(home, 21));
        prefs.edit().putString("user_pin", "1234").commit();
        // 19 seconds with a PIN starts nothing, while 21 seconds opens LockScreenActivity, so the
        // limit lies between the two.
        assertNull(afterBackground(home, 19));
        assertEquals(LockScreenActivity.class.getName(), afterBackground(home, 21));

        // Leaving the lock screen itself and coming back, then unlocking, locks no second time.
        home.pause();
        // The lock screen is built by hand to play the one just started. Going to the background
        // from it for 21 seconds must not start another lock screen on top.
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
        assertNull(afterBackground(lock, 21));
        lock.pause();
        home.resume();
        // Null means home's resume after the lock screen started no new activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenRefusesAWrongPinAndUnlocksWithTheRightOne() {
        prefs.edit().putString("user_pin", "1234").commit();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        EditText pin = lock.findViewById(R.id.pinInput);
        // A wrong PIN must clear the field and keep the screen open.
        pin.setText("4321");
        lock.findViewById(R.id.btnUnlock).performClick();
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("", pin.getText().toString());
        assertFalse(lock.isFinishing());
        pin.setText("1234");
        lock.findViewById(R.id.btnUnlock).performClick();
        assertTrue(lock.isFinishing());

        LockScreenActivity again = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Back on the lock screen finishes it rather than being ignored.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
