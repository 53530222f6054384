/*
 * Shows the support number stored under "whatsapp" in shared preferences, and lets the user dial
 * it or open a WhatsApp chat with it. Both actions show a toast and stop when the number is
 * missing or empty. The back control returns to MainActivity, clearing screens above it, and
 * closes this one.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

public class ContactUs extends AppCompatActivity {

    private TextView mobileNumber;
    private LinearLayout callLayout;
    private LinearLayout whatsappLayout;
    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Initialize views
        mobileNumber = findViewById(R.id.mobile_number);
        callLayout   = findViewById(R.id.call_layout);
        whatsappLayout = findViewById(R.id.whatsapp_layout);
        backButton   = findViewById(R.id.back);

        // ── Get WhatsApp number from SharedPrefs ──
        SharedPreferences prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
        // A null default separates an absent key from a stored value. Null and empty are both
        // treated as unavailable below.
        String whatsappNumber = prefs.getString("whatsapp", null);

        // Agar number nahi mila toh fallback
        if (whatsappNumber == null || whatsappNumber.isEmpty()) {
            mobileNumber.setText("Not Available");
        } else {
            mobileNumber.setText(whatsappNumber);
        }

        // Call button click
        callLayout.setOnClickListener(v -> {
            if (whatsappNumber == null || whatsappNumber.isEmpty()) {
                Toast.makeText(this, "No contact number available", Toast.LENGTH_SHORT).show();
                return;
            }
            // ACTION_DIAL opens the dialer with the number filled in without placing the call, so
            // no call permission is needed.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + whatsappNumber));
            startActivity(dialIntent);
        });

        // WhatsApp button click
        whatsappLayout.setOnClickListener(v -> {
            if (whatsappNumber == null || whatsappNumber.isEmpty()) {
                Toast.makeText(this, "No contact number available", Toast.LENGTH_SHORT).show();
                return;
            }
            // Country code agar already hai toh seedha lo
            String whatsappUrl = "https://api.whatsapp.com/send?phone=" + whatsappNumber;
            // Agar "+" nahi hai toh +91 add karo
            if (!whatsappNumber.startsWith("+")) {
                whatsappUrl = "https://api.whatsapp.com/send?phone=+91" + whatsappNumber;
            }
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl));
            startActivity(whatsappIntent);
        });

        // Back to MainActivity
        backButton.setOnClickListener(v -> {
            Intent intent = new Intent(ContactUs.this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and removes the screens above
            // it. finish() makes sure this screen is gone either way.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }
}
