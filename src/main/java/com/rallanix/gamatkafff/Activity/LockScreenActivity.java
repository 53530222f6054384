/*
 * Checks the typed PIN against the one saved under "user_pin" in the app's shared preferences. The
 * stored PIN is read on each tap rather than once, so a PIN changed while the lock is up is the
 * one that counts. A match finishes this screen. A miss clears the field and lets the user try
 * again. There is no retry limit.
 */
package com.rallanix.gamatkafff.Activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

/**
 * Started by MyApp when the app returns from the background with a PIN stored. The right PIN
 * finishes it and shows the screen below; back leaves the app instead of getting past the lock.
 */
public class LockScreenActivity extends AppCompatActivity {

    private EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        pinInput = findViewById(R.id.pinInput);

        findViewById(R.id.btnUnlock).setOnClickListener(v -> {
            // The typed text is trimmed but the stored PIN is not, so "1234 " typed still matches
            // a stored "1234".
            String savedPin = getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("user_pin", "");
            if (pinInput.getText().toString().trim().equals(savedPin)) {
                finish();
            } else {
                Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                // Clearing the field after a miss means the next try starts empty instead of
                // appending to the wrong digits.
                pinInput.setText("");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity in this task, so the screens under the lock are
        // closed too and cannot be reached with back.
        finishAffinity();
    }
}
