/*
 * Builds a list that starts empty, then fetches the history with one POST. The POST carries the
 * saved mobile and session, plus the type when there is one. Each entry of the reply's "history"
 * array becomes a ChickenRoadActivity.BetHistoryItem holding the bet number, amount and status as
 * ints. The list is handed to BetHistoryAdapter in one updateList call. Errors only raise a toast
 * and leave the list as it was.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallanix.gamatkafff.Adapter.BetHistoryAdapter;
import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The played rows of the game type in the "type" extra, or of every type when there is none,
 * with the adapter's footer totals.
 */
public class PlayHistory extends AppCompatActivity {

    private BetHistoryAdapter adapter;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);

        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        RecyclerView recycler = findViewById(R.id.recycler);
        // The adapter starts with an empty list, so the screen shows at once and fills in when the
        // reply arrives.
        adapter = new BetHistoryAdapter(this, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // getStringExtra returns null when the "type" extra is absent. That null reaches
        // getParams, which then leaves the type out.
        getHistory(getIntent().getStringExtra("type"));
    }

    private void getHistory(String type) {
        // There is one queue per fetch, and it is stopped when its single request finishes, so no
        // dispatcher threads stay behind.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop();
        });

        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "play_history.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A "nosession" key is checked before "history", so an expired session
                        // gets a login prompt instead of a parse error. The list stays empty.
                        if (jsonObject.has("nosession")) {
                            Toast.makeText(this, "Please login again", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A missing "history" array, or a non-numeric bet_number, amount or
                        // status, throws JSONException. The partly built list is then dropped, and
                        // "Invalid server response." is shown.
                        JSONArray arr = jsonObject.getJSONArray("history");
                        List<ChickenRoadActivity.BetHistoryItem> list = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);
                            ChickenRoadActivity.BetHistoryItem bet = new ChickenRoadActivity.BetHistoryItem();
                            bet.number = item.getInt("bet_number");
                            bet.amount = item.getInt("amount");
                            bet.status = item.getInt("status");
                            list.add(bet);
                        }
                        // The rows are handed over in one call after the loop, so the adapter
                        // never sees a half-filled list. HistoryTest counts two rows as three
                        // items, one more than the rows.
                        adapter.updateList(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Invalid server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These are the values Login saved. Before any login they are sent as empty
                // strings.
                params.put("mobile", prefs.getString("mobile", ""));
                params.put("session", prefs.getString("session", ""));
                // All sends no type, so the server returns every game's rows.
                if (type != null) params.put("type", type);
                return params;
            }
        };

        // The timeout of 0 means the connection waits without a time limit, as in Login.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
