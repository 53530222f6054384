/*
 * Fills the numbers and amount fields of AllInOneBetActivity and taps add. It then checks the
 * toast that lists each number with its class, and that a field holding only spaces counts as
 * empty.
 */
package com.rallanix.gamatkafff.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.rallanix.gamatkafff.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllInOneBetTest {

    private void add(AllInOneBetActivity bet, String numbers, String amount) {
        ((EditText) bet.findViewById(R.id.et_numbers)).setText(numbers);
        ((EditText) bet.findViewById(R.id.et_amount)).setText(amount);
        bet.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void addClassifiesEachNumberAndBlankFieldsDoNothing() {
        AllInOneBetActivity bet = Robolectric.buildActivity(AllInOneBetActivity.class).setup().get();
        // A numbers field of one space and, next line, an amount of one space both give no toast,
        // so blank-only input is treated as empty.
        add(bet, " ", "10");
        add(bet, "5 12", " ");
        assertNull(ShadowToast.getLatestToast());

        // The double space before 12 yields no empty entry. The class follows the digit count: 1
        // is SINGLE, 2 JODI, 3 PANA, 4 DP, and 5 UNKNOWN.
        add(bet, "5  12 345 1234 12345", "10");
        assertEquals("5 - SINGLE\n12 - JODI\n345 - PANA\n1234 - DP\n12345 - UNKNOWN\nAmount: 10",
                ShadowToast.getTextOfLatestToast());
    }
}
