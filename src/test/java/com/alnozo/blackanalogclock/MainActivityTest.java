/*
 * Robolectric tests for MainActivity's clock preview and its popup menu. start() builds and
 * resumes the activity and runs pending looper work. pick() taps the clock to open the popup,
 * invokes its listener for one item, and returns the next started intent, or null when the item
 * starts no activity. The tests cover the once-a-second redraw, live settings updates, and the
 * settings, share, rate and privacy items. They also cover the set-as-wallpaper choice between the
 * intent that names the service and the generic chooser, and speech on a double tap.
 */
package com.alnozo.blackanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity start() {
        // setup() runs create, start and resume; idling then lets posted work, such as the first
        // tick, run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Taps the clock, then picks the item from the popup menu that the tap opened. */
    static Intent pick(MainActivity activity, int itemId) {
        // A click on the clock shows the popup menu whose listener is then called directly.
        activity.clock.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void previewRedrawsEverySecond() throws Exception {
        MainActivity activity = start();
        // Sleeps in real time, 100 ms per round for at most 30 rounds, and runs the main looper
        // after each, until the clock view reports an invalidate.
        shadowOf(activity.clock).clearWasInvalidated();
        for (int i = 0; i < 30 && !shadowOf(activity.clock).wasInvalidated(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(activity.clock).wasInvalidated());
    }

    @Test
    public void settingsChangedElsewhereShowAtOnce() {
        MainActivity activity = start();
        // logo_text reaches the preview's face at once, while dx stays 0 there: the preview does
        // not take the position offset.
        prefs.edit().putString("logo_text", "Tick").putInt("dx", 40).commit();
        assertEquals("Tick", activity.clock.face.logoText);
        assertEquals(0, activity.clock.face.dx);
    }

    @Test
    public void menuOpensSettingsShareRateAndPrivacy() {
        MainActivity activity = start();
        assertEquals(Preferences.class.getName(), pick(activity, R.id.settings).getComponent().getClassName());

        Intent chooser = pick(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain-text send intent, whose text carries the store link to this
        // app.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details"));

        Intent rate = pick(activity, R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains("play.google.com/store/apps/details"));

        // Privacy opens a dialog instead of an activity; its positive button opens the policy page
        // and the negative one only dismisses it.
        assertNull(pick(activity, R.id.privacy));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handling run before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("https://privacy-policy.example/home", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setAsWallpaperNamesTheServiceOrFallsBackAndHidesWhenActive() throws Exception {
        MainActivity activity = start();
        // With no activity answering the live wallpaper intents, nothing starts and a toast asks
        // the user to set it by hand.
        assertNull(pick(activity, R.id.set_as_wallpaper));
        assertEquals("Upps! Set as live wallpaper manually.", ShadowToast.getTextOfLatestToast());

        // Registers a picker that answers only the chooser action, so the menu item falls back to
        // that generic chooser.
        ComponentName picker = new ComponentName("com.android.wallpaper", "Picker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, pick(activity, R.id.set_as_wallpaper).getAction());

        // Once the picker also answers ACTION_CHANGE_LIVE_WALLPAPER, that intent is used, naming
        // ClockLiveService as the component.
        filter.addAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        Intent intent = pick(activity, R.id.set_as_wallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName named = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(ClockLiveService.class.getName(), named.getClassName());

        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.set_as_wallpaper).isVisible());
        // Setting the wallpaper component needs this permission; once ClockLiveService is the
        // active wallpaper, the next popup hides set_as_wallpaper.
        shadowOf((Application) activity.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(activity).setWallpaperComponent(new ComponentName(activity, ClockLiveService.class));
        activity.clock.performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.set_as_wallpaper).isVisible());
    }

    @Test
    public void doubleTapSpeaksTheTimeOnlyWhenSwitchedOn() {
        MainActivity activity = start();
        // Two clicks in a row make a double tap that speaks the time as hour:minute with an
        // optional AM or PM.
        activity.clock.performClick();
        activity.clock.performClick();
        String spoken = shadowOf(ClockSettings.tts).getLastSpokenText();
        assertTrue(spoken, spoken.matches("\\d{1,2}:\\d\\d(AM|PM)?"));

        shadowOf(ClockSettings.tts).clearLastSpokenText();
        // With tts_double_tap off, the same two clicks stay silent.
        prefs.edit().putBoolean("tts_double_tap", false).commit();
        activity.clock.performClick();
        activity.clock.performClick();
        assertNull(shadowOf(ClockSettings.tts).getLastSpokenText());
    }
}
