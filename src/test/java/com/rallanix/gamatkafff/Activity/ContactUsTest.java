/*
 * Checks ContactUs with and without a stored "whatsapp" number. With a number, the screen shows
 * it, dials it and opens a WhatsApp link. Without one, it shows "Not Available" and refuses to
 * dial.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void showsTheNumberCallsChatsAndGoesHome() {
        // commit writes synchronously, so the number is stored before the activity reads it in
        // onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences(constant.prefs, 0).edit()
                .putString("whatsapp", "9876500000").commit();
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("9876500000", ((TextView) contact.findViewById(R.id.mobile_number)).getText().toString());

        contact.findViewById(R.id.call_layout).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer, so the test needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500000", dial.getDataString());

        contact.findViewById(R.id.whatsapp_layout).performClick();
        // The WhatsApp link puts +91 before the stored ten digits. For example, 9876500000 becomes
        // phone=+919876500000.
        assertEquals("https://api.whatsapp.com/send?phone=+919876500000",
                shadowOf(contact).getNextStartedActivity().getDataString());

        contact.findViewById(R.id.back).performClick();
        // Back starts MainActivity instead of only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingNumberIsNotAvailable() {
        // Nothing is written to preferences here, so the screen falls back to "Not Available".
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("Not Available", ((TextView) contact.findViewById(R.id.mobile_number)).getText().toString());
        contact.findViewById(R.id.call_layout).performClick();
        assertEquals("No contact number available", ShadowToast.getTextOfLatestToast());
        // With no number, the call tap only shows a toast and starts no activity.
        assertNull(shadowOf(contact).getNextStartedActivity());
    }
}
