/*
 * Checks the launch path. On a fresh install, InitiativeActivity waits, finishes and starts
 * SplashActivity. The splash button stores firstlaunch and opens MainActivity, and a second launch
 * then goes straight to MainActivity.
 */
package com.alnozo.blackanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static Intent launch() {
        Activity activity = Robolectric.buildActivity(InitiativeActivity.class).setup().get();
        // 3.5 seconds of virtual time covers InitiativeActivity's delayed start of the next
        // screen.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesThroughSplashThenStraightToMain() {
        Intent first = launch();
        assertEquals(SplashActivity.class.getName(), first.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, first).setup().get();
        splash.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // This flag persists for the rest of the test, which is what makes the second launch skip
        // the splash.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("firstlaunch", false));

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
