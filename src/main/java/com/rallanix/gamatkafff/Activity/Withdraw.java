/*
 * Runs the wallet withdrawal screen. On creation it shows the stored balance, loads the user's
 * past withdrawal requests into a list, and sets up a payment-mode spinner that switches between
 * bank-account fields and a single UPI field. The submit handler checks the amount and the fields
 * of the chosen mode on the device, then posts the withdrawal. The server's reply updates the
 * stored balance and is shown in a status dialog. Both network calls read the same shared
 * preferences (session, mobile, wallet) and take turns using the one progress-dialog field.
 */
package com.rallanix.gamatkafff.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallanix.gamatkafff.Adapter.AdapterWithdrawRequests;
import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.ViewDialog;
import com.rallanix.gamatkafff.Utils.constant;
import com.rallanix.gamatkafff.Utils.latobold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every view of the withdrawal layout and the two POST requests it sends. The
 * views come from initViews, which must run before any listener or request touches them.
 */
public class Withdraw extends AppCompatActivity {

    private ImageView back;
    private TextView balance;
    private EditText amount;
    private Spinner mode;
    private EditText upiInput; // Single input for UPI methods
    private LinearLayout bankFields;
    private EditText ac, ifsc, holder;
    private latobold submit;
    private LinearLayout whatsappContainer;
    /**
     * Same preferences file that supplies wallet, min_withdraw, session, mobile and whatsapp. A
     * successful withdrawal rewrites wallet, and an account reported inactive clears the whole
     * file.
     */
    private SharedPreferences prefs;
    private RecyclerView recycler;

    /**
     * Replaced by a new dialog at the start of each request; the response and error callbacks hide
     * whichever instance the field holds at that moment.
     */
    ViewDialog progressDialog;
    /**
     * Full URL of the submit endpoint, built once in onCreate. The history list instead uses its
     * own fixed file name under the same prefix.
     */
    String withdraw_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // --- Initialize Preferences and API Endpoint ---
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // Prefix plus a string resource, so the endpoint path can change without touching this
        // class.
        withdraw_request = constant.prefix + getString(R.string.withdraw_request);

        // --- Initialize Views ---
        initViews();

        // --- Set Wallet Balance ---
        String walletBalance = prefs.getString("wallet", "0");
        // Shows the stored text as-is; the real balance check on submit parses the same preference
        // again.
        balance.setText("₹ " + walletBalance);

        // --- Back button ---
        back.setOnClickListener(v -> finish());

        // --- Spinner Setup (UPI options + Bank Transfer) ---
        ArrayList<String> modes = new ArrayList<>();
        // The position of each label matters: index 1 is the default chosen below. Each label is
        // also sent to the server unchanged as the mode parameter.
        modes.add("Bank Transfer");
        modes.add("PhonePe");
        modes.add("Paytm");
        modes.add("Google Pay");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mode.setAdapter(adapter);
        
        // Default to PhonePe
        mode.setSelection(1, true);
        
        // The listener picks the layout by substring, so each label must keep "Bank", "PhonePe",
        // "Paytm" or "Google" in it, or its fields will not show.
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label at the reported position, so the layout follows the adapter's
                // list rather than a fixed index.
                String selected = parent.getItemAtPosition(position).toString();
                
                // Hide all input fields initially
                bankFields.setVisibility(View.GONE);
                upiInput.setVisibility(View.GONE);
                
                // Clear all fields
                upiInput.getText().clear();
                // Every field is wiped on each change of mode, so details typed for one method are
                // never sent under another.
                ac.getText().clear();
                ifsc.getText().clear();
                holder.getText().clear();

                // Any label without "Bank" counts as a UPI method and shows only the single UPI
                // field.
                if (selected.contains("Bank")) {
                    // Bank Transfer selected
                    bankFields.setVisibility(View.VISIBLE);
                } else {
                    // UPI method selected (PhonePe, Paytm, Google Pay)
                    upiInput.setVisibility(View.VISIBLE);
                    
                    // Update hint based on selected method
                    if (selected.contains("PhonePe")) {
                        upiInput.setHint("Enter PhonePe Number");
                    } else if (selected.contains("Paytm")) {
                        upiInput.setHint("Enter Paytm Number");
                    } else if (selected.contains("Google")) {
                        upiInput.setHint("Enter Google Pay UPI ID");
                    }
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // --- Submit Button ---
        submit.setOnClickListener(v -> {
            // First, cheap check on the raw text. Input such as "00" gets through here but parses
            // to 0 and is then caught by the minimum check, as long as the minimum is above 0.
            if (amount.getText().toString().isEmpty() || amount.getText().toString().equals("0")) {
                amount.setError("Enter valid amount");
                return;
            }

            // When no limit has been stored, the default minimum is 1000.
            int minWithdraw = Integer.parseInt(prefs.getString("min_withdraw","1000"));
            int enteredAmount;
            try {
                enteredAmount = Integer.parseInt(amount.getText().toString());
            } catch (NumberFormatException e) {
                amount.setError("Enter valid amount");
                return;
            }
            // Balance comes from the stored preference and not from the screen. It is the value a
            // successful reply last saved.
            int walletBalanceInt = Integer.parseInt(prefs.getString("wallet", "0"));

            // Example: with the default minimum of 1000 and a wallet of 5000, entering 700 stops
            // here, and entering 6000 passes here but stops at the balance check below.
            if (enteredAmount < minWithdraw) {
                amount.setError("Minimum withdrawal is ₹" + minWithdraw);
                return;
            }

            if (enteredAmount > walletBalanceInt) {
                amount.setError("Insufficient balance");
                return;
            }

            // The same lookup is repeated inside getParams, so the mode sent is the one selected
            // when the request body is built.
            String selectedMode = mode.getSelectedItem().toString();
            
            // Validate based on selected payment method
            if (selectedMode.contains("Bank")) {
                if (ac.getText().toString().isEmpty()) {
                    ac.setError("Enter account number");
                    return;
                }
                if (ifsc.getText().toString().isEmpty()) {
                    ifsc.setError("Enter IFSC code");
                    return;
                }
                if (holder.getText().toString().isEmpty()) {
                    holder.setError("Enter account holder name");
                    return;
                }
            } else {
                // UPI method - validate UPI input
                if (upiInput.getText().toString().isEmpty()) {
                    // The error text names the chosen method, e.g. "Enter Paytm details".
                    upiInput.setError("Enter " + selectedMode + " details");
                    return;
                }
            }

            // Reached only after every amount and field check above has passed; each failed check
            // sets an error on its field and returns.
            apicall();
        });

        // Loads the history once per creation of the activity; a new withdrawal does not reload
        // it, because success closes the screen.
        getWithdrawRequests();
    }

    /**
     * Builds a fresh status dialog for each submit reply. The icon and title follow isSuccess, and
     * the message text is whatever the server sent.
     */
    private void showWithdrawDialog(String message, boolean isSuccess) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_withdraw_status);
        // The dialog cannot be cancelled, so the user must press Okay, which is the only place
        // where success closes the activity.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView icon = dialog.findViewById(R.id.dialogIcon);
        TextView title = dialog.findViewById(R.id.dialogTitle);
        TextView msg = dialog.findViewById(R.id.dialogMessage);
        LinearLayout whatsappBtn = dialog.findViewById(R.id.whatsappSupport);
        TextView okayBtn = dialog.findViewById(R.id.dialogOkay);

        // Set dialog content
        if (isSuccess) {
            icon.setImageResource(R.drawable.ic_success);
            title.setText("Success!");
        } else {
            icon.setImageResource(R.drawable.ic_failed);
            title.setText("Failed!");
        }
        msg.setText(message);

        // WhatsApp button click
        whatsappBtn.setOnClickListener(v -> {
            // WhatsApp number from SharedPreferences, digits only
            String whatsappNumber = prefs.getString("whatsapp", "919999999999"); // default number
            // Keeps digits only, so formatting such as "+1-23" becomes "123" before the
            // country-code check.
            whatsappNumber = whatsappNumber.replaceAll("[^0-9]", "");
            // Adds 91 to any number not already starting with it, e.g. "123" becomes "91123".
            // Digits that already begin with 91 are left unchanged.
            if (!whatsappNumber.startsWith("91")) {
                whatsappNumber = "91" + whatsappNumber;
            }
            // The message text is put into the URL as it stands; Uri.parse accepts the spaces and
            // the link opens in whatever app handles it.
            String url = "https://api.whatsapp.com/send?phone=" + whatsappNumber +"&text=Withdrawal support please help.";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });

        // Okay button click
        okayBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // On failure the activity stays open, so the user can correct the fields and submit
            // again.
            if (isSuccess)
                finish(); // Close activity after success
        });

        dialog.show();
    }

    /**
     * Posts session and mobile to the history endpoint and fills the recycler with one row per
     * returned request.
     */
    private void getWithdrawRequests() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        // Each call gets its own queue, which the listener below stops once its single request
        // finishes, so no queue threads stay running afterwards.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop();
        });
        // Unlike the submit endpoint, this file name is fixed in code and not read from resources.
        String url = constant.prefix + "withdraw_reqs.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            response -> {
                progressDialog.hideDialog();
                Log.d("Withdraw", "Full Response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // When a "nosession" key is present, the rest of the body is ignored and the
                    // list is left as it was.
                    if (jsonObject.has("nosession")) {
                        Toast.makeText(this, "Please login again", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Null when "data" is missing or is not an array; that case and an empty array
                    // show different toasts.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    if (jsonArray == null) {
                        Toast.makeText(this, "No withdrawal requests found", Toast.LENGTH_SHORT).show();
                        recycler.setVisibility(View.GONE);
                        return;
                    }

                    ArrayList<String> amountList = new ArrayList<>();
                    ArrayList<String> detailsList = new ArrayList<>();
                    ArrayList<String> modeList = new ArrayList<>();
                    ArrayList<String> dateList = new ArrayList<>();
                    ArrayList<String> statusList = new ArrayList<>();

                    // The five lists are filled in step, so index i of each one comes from the
                    // same object. A missing key gets its default, e.g. "Pending" for status.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        amountList.add(obj.optString("amount", "0"));
                        modeList.add(obj.optString("mode", "N/A"));
                        detailsList.add(obj.optString("details", ""));
                        dateList.add(obj.optString("date", ""));
                        statusList.add(obj.optString("status", "Pending"));
                    }

                    if (amountList.isEmpty()) {
                        Toast.makeText(this, "No withdrawal requests yet", Toast.LENGTH_SHORT).show();
                        recycler.setVisibility(View.GONE);
                    } else {
                        // The adapter takes the lists in the order amount, details, mode, date,
                        // status, which differs from the order in which they are declared above.
                        AdapterWithdrawRequests requestsAdapter = new AdapterWithdrawRequests(
                            this, amountList, detailsList, modeList, dateList, statusList
                        );
                        recycler.setLayoutManager(new LinearLayoutManager(this));
                        recycler.setAdapter(requestsAdapter);
                        recycler.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Invalid server response.", Toast.LENGTH_SHORT).show();
                }
            },
            error -> {
                error.printStackTrace();
                progressDialog.hideDialog();
                Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }) {
            // Volley calls this when it builds the POST body; both values are read from
            // preferences at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", prefs.getString("session", null));
                params.put("mobile", prefs.getString("mobile", null));
                return params;
            }
        };

        // Up to 3 attempts, waiting 10 s, 20 s and then 40 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
            10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop();
        });

        // Sends the withdrawal. The reply can end the session, log a disabled account out, or
        // report a result that updates the balance and opens the status dialog.
        StringRequest postRequest = new StringRequest(Request.Method.POST, withdraw_request,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.has("nosession")) {
                            Toast.makeText(Withdraw.this, "Please login again", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A missing "active" key counts as active; only the exact string "0"
                        // triggers the logout path.
                        if (jsonObject.optString("active", "1").equals("0")) {
                            Toast.makeText(Withdraw.this, "Account disabled", Toast.LENGTH_SHORT).show();
                            // Wipes every stored value, including session and wallet, before
                            // sending the user back to Login with the back stack cleared.
                            prefs.edit().clear().apply();
                            startActivity(new Intent(Withdraw.this, Login.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // Get the message from backend
                        String message = jsonObject.optString("msg", "Something went wrong");
                        // Only the exact string "1" counts as success; anything else, including a
                        // missing key, shows the dialog as failed with the server's message.
                        boolean isSuccess = jsonObject.optString("success", "0").equals("1");

                        // On success the body must carry "wallet"; without it getString throws,
                        // and the catch below shows a toast instead of the dialog.
                        if (isSuccess) {
                            // Update wallet balance if successful
                            String newWallet = jsonObject.getString("wallet");
                            prefs.edit().putString("wallet", newWallet).apply();
                            balance.setText("₹ " + newWallet);
                        }

                        // Show the dialog with appropriate status
                        showWithdrawDialog(message, isSuccess);

                    } catch (JSONException e) {
                        // Also reached when success is reported without a wallet value, so that
                        // reply ends in an error toast and leaves the stored balance unchanged.
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(Withdraw.this, "Error processing request", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(Withdraw.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The body always carries all four payout keys (ac, ifsc, holder, upi). The ones
                // the chosen mode does not use are sent as empty strings, so the server gets the
                // same keys either way.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session", null));
                params.put("amount", amount.getText().toString());
                
                String selectedMode = mode.getSelectedItem().toString();
                // Sends the full spinner label, e.g. "Google Pay", not an index or a code.
                params.put("mode", selectedMode);

                // Handle different payment method fields
                if (selectedMode.contains("Bank")) {
                    // Bank transfer - send bank details
                    params.put("ac", ac.getText().toString());
                    params.put("ifsc", ifsc.getText().toString());
                    params.put("holder", holder.getText().toString());
                    params.put("upi", ""); // Empty UPI field
                } else {
                    // UPI method - send UPI details
                    params.put("upi", upiInput.getText().toString());
                    params.put("ac", ""); // Empty bank fields
                    params.put("ifsc", "");
                    params.put("holder", "");
                }

                Log.d("Withdraw", "Sending params for mode: " + selectedMode);
                return params;
            }
        };

        // 10 s timeout and no retry: a withdrawal answered late may still have been made, so it
        // is sent only once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Binds each field to its view in the withdrawal layout; every id must exist there, because
     * the listeners and requests use these fields without null checks.
     */
    private void initViews() {
        back = findViewById(R.id.back);
        amount = findViewById(R.id.amount);
        mode = findViewById(R.id.mode);
        upiInput = findViewById(R.id.upi_input);
        ac = findViewById(R.id.ac);
        ifsc = findViewById(R.id.ifsc);
        holder = findViewById(R.id.holder);
        bankFields = findViewById(R.id.bank_fields);
        submit = findViewById(R.id.submit);
        whatsappContainer = findViewById(R.id.whatsappContainer);
        recycler = findViewById(R.id.recycler);
        balance = findViewById(R.id.balance);
    }
}
