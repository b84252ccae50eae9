/*
 * Starts the app the way a launcher does, then starts whatever screen the main activity opened and
 * prints its name. Robolectric records the intent that MainActivity fires, and the intent is
 * started as its own activity.
 */
package com.valdavik.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does, under Robolectric, and prints the screen it opened (README: start). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Robolectric keeps started intents rather than launching them, so the next started one is
        // the screen MainActivity chose.
        Intent opened = shadowOf(main).getNextStartedActivity();
        // asSubclass fails if the named class is not an Activity, before any setup runs.
        Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        // The short class name starts with a dot, which substring(1) drops.
        System.out.println("MainActivity opened " + opened.getComponent().getShortClassName().substring(1));
    }
}
