/*
 * Sends the typed mobile number and password as a form POST to the server's login.php and reads a
 * JSON reply. When success is "1", the mobile, session, wallet and WhatsApp number are saved to
 * shared preferences, and the activity is replaced by MainActivity. Any other reply shows the
 * server's msg. The client only checks that both fields are non-empty before sending.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen. A successful log-in stores the session that every later request sends,
 * with the wallet and the support number, then opens the home screen.
 */
public class Login extends AppCompatActivity {

    private EditText mobile, password;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The same preferences file, constant.prefs, is read by the other screens for the mobile
        // and session they send with each request.
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(v -> {
            // The mobile number is checked before the password, so with both empty only the mobile
            // field shows an error.
            if (mobile.getText().toString().isEmpty()) {
                mobile.setError("Enter mobile number");
                return;
            }
            if (password.getText().toString().isEmpty()) {
                password.setError("Enter password");
                return;
            }
            apicall();
        });
    }

    private void apicall() {
        // A new queue is built for each login, and the listener stops it once its one request has
        // finished, so the queue's dispatcher threads do not outlive the call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop();
        });

        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "login.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A reply without a success key counts as "0", that is, as a failed login.
                        if (jsonObject.optString("success", "0").equals("1")) {
                            // All four getString calls run before apply. If any key is missing,
                            // getString throws, nothing is saved, and the catch below shows the
                            // parse error instead.
                            prefs.edit()
                                    .putString("mobile", mobile.getText().toString())
                                    .putString("session", jsonObject.getString("session"))
                                    .putString("wallet", jsonObject.getString("wallet"))
                                    .putString("whatsapp", jsonObject.getString("whatsapp"))
                                    .apply();
                            startActivity(new Intent(Login.this, MainActivity.class));
                            // Finishing here removes Login from the back stack, so back on the
                            // home screen does not return to the login form.
                            finish();
                        } else {
                            Toast.makeText(Login.this, jsonObject.optString("msg", "Login failed"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Login.this, "Invalid server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(Login.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The fields are read when Volley asks for the body, not at click time.
                params.put("mobile", mobile.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };

        // An initial timeout of 0 is passed to the connection, where 0 means waiting with no time
        // limit.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
