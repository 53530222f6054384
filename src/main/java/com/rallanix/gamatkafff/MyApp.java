/*
 * Shows the PIN lock screen when the app comes back after 20 seconds or more with no resumed
 * activity. onCreate registers this class for the lifecycle of every activity. resumedCount tracks
 * how many activities are resumed, and when it drops to zero, onActivityPaused schedules a delayed
 * check on the main thread that sets isInBackground. The next onActivityResumed clears the flag
 * and calls startLockScreen, which opens LockScreenActivity only if a PIN is stored.
 */
package com.rallanix.gamatkafff;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallanix.gamatkafff.Activity.LockScreenActivity;
import com.rallanix.gamatkafff.Utils.constant;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MyApp";

    /**
     * When the app moves between its own activities, the old one pauses before the new one
     * resumes, so this briefly reaches 0; the delay keeps such switches from counting as
     * backgrounding.
     */
    private int resumedCount = 0;
    private boolean isInBackground = false;

    /**
     * The handler is bound to the main looper, so the runnable runs on the same thread as the
     * lifecycle callbacks and the fields need no locking.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable backgroundRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());

        // The flag is cleared even when no PIN is stored, and by the lock screen's own resume,
        // for which startLockScreen launches no other copy.
        if (isInBackground) {
            isInBackground = false;
            Log.d(TAG, "Returning from background after 20s – starting LockScreen");
            startLockScreen(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;

        Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());

        if (resumedCount == 0) {
            // Only the newest timer stays pending. A pause at 0 s, a resume at 5 s and a pause at
            // 10 s set the flag at 30 s, not 20 s.
            if (backgroundRunnable != null) {
                handler.removeCallbacks(backgroundRunnable);
            }
            // Mark the app as backgrounded only if no activity resumes within 20 seconds
            backgroundRunnable = () -> {
                // Re-checked because a resume does not cancel the timer. If an activity is still
                // resumed when the 20 seconds end, the flag stays false.
                if (resumedCount == 0) {
                    isInBackground = true;
                    Log.d(TAG, "App is in background for 20 seconds");
                }
            };
            handler.postDelayed(backgroundRunnable, 20000);
        }
    }

    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}


    private void startLockScreen(Activity currentActivity) {
        SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);

        String savedPin = prefs.getString("user_pin", "");
        boolean pinExists = !savedPin.isEmpty();

        // Skipping the launch when the lock screen itself resumes avoids stacking copies.
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the Application
        // context, not an Activity.
        if (pinExists && !(currentActivity instanceof LockScreenActivity)) {
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
