/*
 * Prints the first two screens a new user sees. It resolves the launcher intent and builds that
 * activity, waits for the next activity it starts, builds that one too, and prints its class name
 * and visible texts. Nothing is asserted: the output is meant for reading.
 */
package com.sydadex.smartapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the manifest's launcher activity under Robolectric as a new user
 * would, and prints the screen that comes up. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Launcher: " + screen.getClass().getSimpleName());
        Intent next = null;
        // Sleeps 50 ms and idles the looper up to 100 times, about 5 s, and stops at the first
        // started activity. If none comes, next stays null and launch then fails on it.
        for (int i = 0; i < 100 && next == null; i++) { // the splash moves on after 2 s
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        screen = launch(next);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen that comes up: " + screen.getClass().getSimpleName() + texts);
    }

    private static Activity launch(Intent intent) throws Exception {
        // The screen class is loaded by name from the intent's component, so the intent must be
        // explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so empty fields still show their prompt; views
            // that are not shown are skipped.
            out.append(" | ").append(text.getText().length() > 0 ? text.getText() : text.getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
