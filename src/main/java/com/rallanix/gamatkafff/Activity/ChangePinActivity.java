/*
 * Lets the user create or change a four-character PIN kept in shared preferences, and opens a
 * support chat link for a forgotten PIN. onCreate reads the stored PIN once into savedPin and
 * isPinExists, and these two fields choose the mode. In create mode the current-PIN field and the
 * forgot link are hidden. changePin checks the fields in a fixed order and stops at the first
 * failure with a toast and focus on that field. On success it saves and closes the screen.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

public class ChangePinActivity extends AppCompatActivity {

    private EditText oldPinInput, newPinInput, confirmPinInput;
    private Button btnChangePin;
    private SharedPreferences prefs;
    private TextView toolbarTitle, forgotPin;

    private String savedPin;
    private boolean isPinExists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);

        // A missing key yields "", so isPinExists is false whether nothing was saved or an empty
        // string was stored.
        savedPin = prefs.getString("user_pin", "");
        isPinExists = !TextUtils.isEmpty(savedPin);

        toolbarTitle = findViewById(R.id.toolbarTitle);
        oldPinInput = findViewById(R.id.oldPinInput);
        newPinInput = findViewById(R.id.newPinInput);
        confirmPinInput = findViewById(R.id.confirmPinInput);
        btnChangePin = findViewById(R.id.btnChangePin);
        forgotPin = findViewById(R.id.forgotPin);

        findViewById(R.id.back).setOnClickListener(v -> finish());

        // The mode is fixed here for the life of the screen; changePin relies on the same
        // snapshot, not a fresh read.
        if (isPinExists) {
            // CHANGE PIN MODE
            toolbarTitle.setText("Change PIN");
            btnChangePin.setText("Change PIN");
            oldPinInput.setVisibility(View.VISIBLE);
            forgotPin.setVisibility(View.VISIBLE);
            oldPinInput.setHint("Current PIN");
        } else {
            // CREATE PIN MODE
            toolbarTitle.setText("Create PIN");
            btnChangePin.setText("Create PIN");
            oldPinInput.setVisibility(View.GONE);
            forgotPin.setVisibility(View.GONE);
            newPinInput.setHint("New PIN");
            confirmPinInput.setHint("Confirm PIN");
        }

        btnChangePin.setOnClickListener(v -> changePin());
        forgotPin.setOnClickListener(v -> openWhatsAppSupport());
    }

    private void changePin() {

        String oldPin = oldPinInput.getText().toString().trim();
        String newPin = newPinInput.getText().toString().trim();
        String confirmPin = confirmPinInput.getText().toString().trim();

        // The current PIN is checked only in change mode. A wrong entry clears that one field and
        // leaves the new-PIN fields as typed.
        if (isPinExists) {
            if (oldPin.isEmpty()) {
                Toast.makeText(this, "Please enter current PIN", Toast.LENGTH_SHORT).show();
                oldPinInput.requestFocus();
                return;
            }
            if (!oldPin.equals(savedPin)) {
                Toast.makeText(this, "Current PIN is incorrect", Toast.LENGTH_SHORT).show();
                oldPinInput.setText("");
                oldPinInput.requestFocus();
                return;
            }
        }

        if (newPin.isEmpty()) {
            Toast.makeText(this, "Please enter new PIN", Toast.LENGTH_SHORT).show();
            newPinInput.requestFocus();
            return;
        }
        // Only the length is tested, so "12345" is cleared and rejected while any four characters
        // pass this step.
        if (newPin.length() != 4) {
            Toast.makeText(this, "PIN must be exactly 4 digits", Toast.LENGTH_SHORT).show();
            newPinInput.setText("");
            newPinInput.requestFocus();
            return;
        }

        if (confirmPin.isEmpty()) {
            Toast.makeText(this, "Please confirm new PIN", Toast.LENGTH_SHORT).show();
            confirmPinInput.requestFocus();
            return;
        }
        // Both values are trimmed, so a confirm entry with trailing spaces still matches.
        if (!newPin.equals(confirmPin)) {
            Toast.makeText(this, "PINs do not match", Toast.LENGTH_SHORT).show();
            confirmPinInput.setText("");
            confirmPinInput.requestFocus();
            return;
        }

        // The PIN is saved together with the lock_enabled and pin_set flags, and apply() writes
        // them asynchronously. MyApp reads user_pin to decide whether returning to the app shows
        // the lock screen.
        prefs.edit()
                .putString("user_pin", newPin)
                .putBoolean("lock_enabled", true)
                .putBoolean("pin_set", true)
                .apply();

        Toast.makeText(this,
                isPinExists ? "PIN changed successfully" : "PIN created successfully",
                Toast.LENGTH_SHORT).show();

        // The screen closes only after a successful save; every failed check above leaves it open.
        finish();
    }

    /**
     * Builds a chat link to the support number stored under "whatsapp" and hands it to the system.
     */
    private void openWhatsAppSupport() {
        String whatsappNumber = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE)
                .getString("whatsapp", null);

        // Fallback to default if not set
        if (whatsappNumber == null || whatsappNumber.isEmpty()) {
            whatsappNumber = "919999999999";
        }

        // Clean number: remove spaces, +, etc.
        whatsappNumber = whatsappNumber.replaceAll("[^0-9]", "");
        // A number already starting with 91 is kept as it is. For example, "+12 34" is stripped to
        // "1234" and becomes "911234".
        if (!whatsappNumber.startsWith("91")) {
            whatsappNumber = "91" + whatsappNumber; // Add country code if missing
        }

        // Direct text message to WhatsApp
        String url = "https://api.whatsapp.com/send?phone=" + whatsappNumber +
                "&text=Hello, I forgot my PIN. Please help me reset it.";

        // ACTION_VIEW on this https link goes to whichever installed app handles such links.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
