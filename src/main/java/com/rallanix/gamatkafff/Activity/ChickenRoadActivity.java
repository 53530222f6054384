/*
 * Runs a number-betting screen backed by one server script. The user picks a number from a grid,
 * enters an amount and sends a bet, while status, history and balance come from POST requests that
 * differ only in their action parameter. Each request builds its own Volley queue and stops it
 * once that request finishes. A status answer restarts a countdown, and when the countdown
 * finishes it fetches status again, so the timer keeps following the server. With auto refresh on,
 * a Handler repeats status every 15 seconds and history plus balance every 30 seconds. The wallet
 * is cached in shared preferences so a value shows before the server answers.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rallanix.gamatkafff.Adapter.BetHistoryAdapter;
import com.rallanix.gamatkafff.Adapter.NumberAdapter;
import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChickenRoadActivity extends BaseActivity {

    private TextView tvResult, tvTimer;
    private RecyclerView rvNumbers, rvHistory;
    private EditText etAmount;
    private Button btnPlaceBet;

    private TextView tvTotalBets, tvWon, tvLost;
    private ImageView ivRefreshHistory;

    /**
     * -1 means no number is chosen. The bet click refuses to send while it holds -1, and a
     * successful bet resets it to -1.
     */
    private int selectedNumber = -1;

    private NumberAdapter numberAdapter;
    private BetHistoryAdapter historyAdapter;

    /**
     * Only one countdown is kept. startTimer, the status response and onDestroy all cancel it, so
     * at most one ticks at a time.
     */
    private CountDownTimer timer;
    private SharedPreferences prefs;
    private String url;

    private TextView tvWalletBalance;
    private ImageView ivNotificationBell;
    private SwitchCompat switchAutoRefresh;

    /**
     * Built with the looper of the thread creating the activity, so both polling runnables run
     * there and can touch views. The runnables are kept in fields so stopPolling can remove
     * exactly those two.
     */
    private Handler handler = new Handler();
    private Runnable statusRunnable, historyRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chicken_road);

        // The login fields mobile and session, the cached wallet and both switch flags all live in
        // this one preferences file.
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // Yeh wahi API hai jisme action=bet, action=status, action=history handle hai
        url = constant.prefix + "chicken_road_api.php";

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Init views
        tvResult = findViewById(R.id.tvResult);
        tvTimer = findViewById(R.id.tvTimer);
        rvNumbers = findViewById(R.id.rvNumbers);
        rvHistory = findViewById(R.id.rvHistory);
        etAmount = findViewById(R.id.etAmount);
        btnPlaceBet = findViewById(R.id.btnPlaceBet);

        tvTotalBets = findViewById(R.id.tvTotalBets);
        tvWon = findViewById(R.id.tvWon);
        tvLost = findViewById(R.id.tvLost);
        ivRefreshHistory = findViewById(R.id.ivRefreshHistory);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        ivNotificationBell = findViewById(R.id.ivNotificationBell);
        switchAutoRefresh = findViewById(R.id.switchAutoRefresh);

        // Number Adapter
        numberAdapter = new NumberAdapter(this, number -> {
            selectedNumber = number;
            // Choosing a number is what enables betting. Sending a bet or a disabled game turns
            // the button off again.
            btnPlaceBet.setEnabled(true);
        });
        rvNumbers.setAdapter(numberAdapter);
        // Five numbers per grid row.
        rvNumbers.setLayoutManager(new GridLayoutManager(this, 5));

        // History Adapter
        historyAdapter = new BetHistoryAdapter(this, new ArrayList<>());
        rvHistory.setAdapter(historyAdapter);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));

        // Place Bet click
        btnPlaceBet.setOnClickListener(v -> {
            String amountStr = etAmount.getText().toString().trim();

            if (amountStr.isEmpty()) {
                Toast.makeText(this, "Enter amount", Toast.LENGTH_SHORT).show();
                return;
            }

            // Checks run in order: empty, not an integer, below 10, no number chosen. "abc" and
            // values past int range such as "99999999999" both throw here and get "Enter valid
            // amount"; "5" gets "Minimum bet 10".
            int amount;
            try {
                amount = Integer.parseInt(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Enter valid amount", Toast.LENGTH_SHORT).show();
                return;
            }
            if (amount < 10) {
                Toast.makeText(this, "Minimum bet 10", Toast.LENGTH_SHORT).show();
                return;
            }

            if (selectedNumber == -1) {
                Toast.makeText(this, "Select a number first", Toast.LENGTH_SHORT).show();
                return;
            }

            // Off while the bet is sent, so a second tap cannot send it again; a refused bet
            // turns it back on.
            btnPlaceBet.setEnabled(false);
            placeBet(selectedNumber, amount);
        });

        // Refresh button click — sab kuch turant update karega
        ivRefreshHistory.setOnClickListener(v -> {
            // This refresh covers history and balance only; status and the countdown are left to
            // polling and the timer.
            fetchHistory();
            fetchBalance();
            Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show();
        });

        // Wallet balance initial
        updateWalletBalance();

        // Notification Bell click karo toh ON/OFF
        ivNotificationBell.setOnClickListener(v -> {
            // The default of true treats a fresh install as notifications on, the same default the
            // startup code uses.
            boolean current = prefs.getBoolean("chicken_notif", true);
            boolean newState = !current;
            prefs.edit().putBoolean("chicken_notif", newState).apply();
            updateBellIcon(newState);
            // FCM topic subscribe/unsubscribe
            if (newState) {
                // The preference is saved before the subscription completes. The toast appears
                // only when the task succeeds, so a failed call shows nothing.
                FirebaseMessaging.getInstance().subscribeToTopic("chicken_road")
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Toast.makeText(this, "Notifications ON", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("chicken_road")
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Toast.makeText(this, "Notifications OFF", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        // Auto refresh switch: ON karo toh har 15 sec pe status + har 30 sec history
        switchAutoRefresh.setChecked(prefs.getBoolean("chicken_auto_refresh", true));
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // it. Startup polling is started separately below.
        switchAutoRefresh.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean("chicken_auto_refresh", isChecked).apply();
            if (isChecked) {
                startPolling();
            } else {
                stopPolling();
            }
        });

        // Initial bell icon state
        boolean notifOn = prefs.getBoolean("chicken_notif", true);
        updateBellIcon(notifOn);
        // Shuru me bhi topic subscribe karo agar ON hai
        if (notifOn) {
            // The topic state is applied again on each creation, so the server-side subscription
            // follows the saved flag.
            FirebaseMessaging.getInstance().subscribeToTopic("chicken_road");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("chicken_road");
        }

        // Auto refresh start agar switch ON hai
        if (switchAutoRefresh.isChecked()) {
            // handler.post runs the first polling round on the next loop pass, in addition to the
            // direct fetches below.
            startPolling();
        }

        // Initial load
        fetchStatus();
        fetchHistory();
        fetchBalance();
    }

    private void updateBellIcon(boolean on) {
        if (on) {
            ivNotificationBell.setImageResource(R.drawable.ic_bell_on);
        } else {
            ivNotificationBell.setImageResource(R.drawable.ic_bell_off);
        }
    }

    /**
     * Shows the cached value, or "0" when nothing has been cached yet.
     */
    private void updateWalletBalance() {
        String wallet = prefs.getString("wallet", "0");
        tvWalletBalance.setText("₹" + wallet);
    }

    private void fetchBalance() {
        // Each call gets a fresh queue. The listener stops the queue after REQUEST_FINISHED so its
        // dispatcher threads do not keep running.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A response without "wallet" leaves both the cached and the shown value
                        // unchanged. Parse errors are printed and ignored.
                        if (obj.has("wallet")) {
                            String wallet = obj.getString("wallet");
                            prefs.edit().putString("wallet", wallet).apply();
                            tvWalletBalance.setText("₹" + wallet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Silently ignore
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", ""));
                params.put("session", prefs.getString("session", ""));
                params.put("action", "balance");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void fetchStatus() {
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // A disabled game blocks input and stops the countdown. It returns before
                        // the result, timer and balance handling below; an enabled game frees the
                        // amount again.
                        if (obj.has("game_disabled") && obj.getBoolean("game_disabled")) {
                            tvResult.setText("🚫 Game Disabled");
                            tvTimer.setText("Contact Admin");
                            btnPlaceBet.setEnabled(false);
                            etAmount.setEnabled(false);
                            if (timer != null) timer.cancel();
                            return;
                        }
                        etAmount.setEnabled(true);

                        if (obj.has("current_result")) {
                            String result = obj.getString("current_result");
                            tvResult.setText(result);
                        }

                        if (obj.has("next_result_in")) {
                            // The countdown restarts from the server's value on every status
                            // answer, so local drift is corrected each time status is polled.
                            int seconds = obj.getInt("next_result_in");
                            if (timer != null) timer.cancel();
                            startTimer(seconds);
                        }

                        // Every status answer that reaches this point also refreshes the balance.
                        // This includes the status fetch triggered when the timer finishes.
                        fetchBalance();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Silently ignore
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", ""));
                params.put("session", prefs.getString("session", ""));
                params.put("action", "status");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void fetchHistory() {
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("history")) {
                            JSONArray arr = obj.getJSONArray("history");
                            List<BetHistoryItem> list = new ArrayList<>();
                            int won = 0, lost = 0;

                            // If an item lacks a key, getInt throws and the catch below drops the
                            // whole list, leaving the counters and adapter unchanged. For example,
                            // statuses [1, 2, 0] show total 3, won 1 and lost 1. Any status other
                            // than 1 or 2 is counted only in the total.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                BetHistoryItem bet = new BetHistoryItem();
                                bet.number = item.getInt("bet_number");
                                bet.amount = item.getInt("amount");
                                bet.status = item.getInt("status");
                                list.add(bet);

                                if (bet.status == 1) won++;
                                else if (bet.status == 2) lost++;
                            }

                            tvTotalBets.setText(String.valueOf(list.size()));
                            tvWon.setText(String.valueOf(won));
                            tvLost.setText(String.valueOf(lost));
                            historyAdapter.updateList(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Silently ignore
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", ""));
                params.put("session", prefs.getString("session", ""));
                params.put("action", "history");
                // Asks the server for at most 20 entries.
                params.put("limit", "20");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void placeBet(int number, int amount) {
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // Only the presence of "success" is checked; its value is not read.
                        if (obj.has("success")) {
                            Toast.makeText(this, "✅ Bet placed successfully!", Toast.LENGTH_SHORT).show();
                            etAmount.setText("");
                            btnPlaceBet.setEnabled(false);
                            selectedNumber = -1;
                            // Deducts locally so the balance drops at once. For example, a cached
                            // "500" and a bet of 50 give "450", which the fetchBalance below then
                            // replaces with the server value. A cached wallet that is not an
                            // integer throws here after the toast and reset have run, and the
                            // catch skips the refreshes.
                            int current = Integer.parseInt(prefs.getString("wallet", "0"));
                            int newBalance = current - amount;
                            prefs.edit().putString("wallet", String.valueOf(newBalance)).apply();
                            updateWalletBalance();
                            // Bet ke baad turant history + balance refresh
                            fetchHistory();
                            fetchBalance();

                        } else if (obj.has("error")) {
                            btnPlaceBet.setEnabled(true);
                            Toast.makeText(this, obj.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A network failure frees the button so the same bet can be sent again.
                    btnPlaceBet.setEnabled(true);
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", ""));
                params.put("session", prefs.getString("session", ""));
                params.put("action", "bet");
                params.put("number", String.valueOf(number));
                params.put("amount", String.valueOf(amount));
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void startTimer(int seconds) {
        if (timer != null) timer.cancel();

        // Multiplying by 1000L keeps the duration a long, so a large second count cannot overflow
        // an int. Ticks come once a second.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millis) {
                // For example, 125400 ms left gives sec 125, which shows as "02:05".
                long sec = millis / 1000;
                tvTimer.setText("Next in: " + String.format("%02d:%02d", sec / 60, sec % 60));
            }
            @Override
            public void onFinish() {
                // The status fetch below starts the next countdown and chains a balance fetch, so
                // the result cycle keeps running without polling.
                tvTimer.setText("⏳ Result announced!");
                // Result aaya toh turant status + history + balance update karo
                fetchStatus();
                fetchHistory();
            }
        }.start();
    }

    private void startPolling() {
        // Clearing first means turning the switch on twice cannot start a second pair of chains.
        stopPolling();
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                fetchStatus();
                // Each run schedules itself again, so the chain continues until removeCallbacks
                // drops the pending post.
                handler.postDelayed(this, 15000);
            }
        };
        handler.post(statusRunnable);

        historyRunnable = new Runnable() {
            @Override
            public void run() {
                fetchHistory();
                fetchBalance();
                handler.postDelayed(this, 30000);
            }
        };
        handler.post(historyRunnable);
    }

    private void stopPolling() {
        // Nulling the fields lets a repeated call skip the removal.
        if (statusRunnable != null) {
            handler.removeCallbacks(statusRunnable);
            statusRunnable = null;
        }
        if (historyRunnable != null) {
            handler.removeCallbacks(historyRunnable);
            historyRunnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and both polling chains so none of them run after the activity is
        // gone.
        if (timer != null) timer.cancel();
        stopPolling();
    }

    /**
     * Holds one parsed history row. fetchHistory counts status 1 as won and 2 as lost. The class
     * is static, so a row can be built without an activity instance.
     */
    public static class BetHistoryItem {
        public int number;
        public int amount;
        public int status;
    }
}
