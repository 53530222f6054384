/*
 * Launches the app's launcher activity under Robolectric against a fresh GameServer and prints
 * every text view on its screen. A view with no text is printed as its hint in brackets. main runs
 * the test class through JUnit so it can be started as a program, exiting with 1 when the test
 * failed.
 */
package com.rallanix.gamatkafff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric: the game-server stand-in on a free port, the app
 * pointed at it, then the launcher activity from the manifest. Prints what its screen shows.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Must run before the activity is built, so the screen reads the URLs this stores in
        // constant.
        TestApp.startServer(60);
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest instead of being named, so whichever activity the
        // manifest marks as the launcher is the one started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName()
                + " against " + com.rallanix.gamatkafff.Utils.constant.prefix);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Walks depth-first, so a view's own text is printed before its children's, in layout
        // order.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }
}
