/*
 * Fetches a notice from the server and shows it as HTML with tappable links inside a dialog.
 * onCreateView inflates the layout, sets up the progress overlay and the endpoint URL, then calls
 * callApi. callApi posts the mobile and session values stored in shared preferences. A reply with
 * a "nosession" key shows a login toast, otherwise its "notice" string fills the text view, and a
 * network error shows a connectivity toast.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallanix.gamatkafff.R;
import com.rallanix.gamatkafff.Utils.ViewDialog;
import com.rallanix.gamatkafff.Utils.constant;
import com.rallanix.gamatkafff.Utils.latonormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends DialogFragment {
    private latonormal text;
    private ViewDialog progressDialog;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notice,container,false);
        this.text=view.findViewById(R.id.text);
        // Without this, links inside the HTML notice are drawn but do not respond to taps.
        this.text.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast requires the host to be an AppCompatActivity, otherwise a ClassCastException is
        // thrown here.
        progressDialog = new ViewDialog ((AppCompatActivity) getContext ());
        // The endpoint is the shared prefix joined with a string resource, and it is rebuilt each
        // time the view is created.
        this.url=constant.prefix+getString(R.string.content);

        view.findViewById(R.id.back).setOnClickListener(v->dismiss());
        // The request fires on every view creation, so a recreated dialog fetches the notice
        // again.
        callApi();
        return view;
    }




    private void callApi(){
        progressDialog.showDialog();

        // Kept for the replies, which may arrive after the dialog is closed and detached.
        Context context = getContext();
        // A new queue is built for each call and stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Stopping the queue once its only request finishes ends its worker threads, since the
        // queue is never reused.
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop();
        });
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, this.url ,
                response -> {
                    // The overlay is hidden before parsing, so it closes on the success,
                    // "nosession" and bad-JSON paths alike.
                    progressDialog.hideDialog();
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the key's presence counts, not its value, and the text view is left
                        // unchanged in this case.
                        if(jsonObject.has("nosession")){
                            Toast.makeText(context, "You are not authorized. Login again.", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // API 24 and above need the flag-taking overload, and older devices
                            // use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                text.setText(Html.fromHtml(jsonObject.getString("notice"),Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                text.setText(Html.fromHtml(jsonObject.getString("notice")));
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                    }
                },
                error -> {
                    progressDialog.hideDialog();
                    error.printStackTrace();
                    Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // If a preference is missing, getString returns null and that null is put into the
                // map.
                params.put("text", "notice");
                params.put("mobile",context.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("mobile", null));
                params.put("session",context.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("session", null));
                return params;
            }
        };
        // The initial timeout is 0 ms, while the retry count and backoff multiplier keep Volley's
        // defaults.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
