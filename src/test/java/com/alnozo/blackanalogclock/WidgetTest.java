/*
 * Robolectric tests that drive the clock widget from the outside, checking its preferences,
 * started services and drawn widget bitmaps. The settings activity, the WidgetClockNew provider
 * and ServiceTimeClock all run in one simulated application. The fields share that application,
 * its default preferences and the shadow widget manager across every test. Most steps reach the
 * widget through onReceive on a new provider instance. WidgetUpdater.settings is static, so it
 * outlives each test instance and is reset before every test.
 */
package com.alnozo.blackanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * Native graphics make drawn bitmaps hold real pixels, which the getPixel checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The shadow manager hosts the widgets a test creates and returns the view inflated for each
     * one.
     */
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The service test waits for drawnMinute to leave -1, so it relies on a fresh ClockSettings
     * starting there rather than at a minute left by an earlier test.
     */
    @Before
    public void setUp() {
        // A new process: the updater's shared state starts empty.
        WidgetUpdater.settings = new ClockSettings();
    }

    /**
     * Calls onReceive directly instead of broadcasting, so the views are read straight after this
     * returns.
     */
    void update() {
        new WidgetClockNew().onReceive(app, new Intent("update_all_widgets"));
    }

    @Test
    public void configureStoresShowSecondsForTheWidget() {
        // The key with no id acts as the starting state the screen shows, so the box must come up
        // checked.
        prefs.edit().putBoolean("show_seconds_", true).commit();
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgSetting activity = Robolectric.buildActivity(WidgSetting.class, intent).setup().get();
        CheckBox box = (CheckBox) activity.findViewById(R.id.show_seconds);
        assertTrue(box.isChecked());
        // The save control is found by position, as the box parent's child at index 1; reordering
        // that layout breaks this step.
        box.setChecked(false);
        ((ViewGroup) box.getParent()).getChildAt(1).performClick();
        assertTrue(prefs.contains("show_seconds_7"));
        // Because the default is true, a missing key would fail this check as well.
        assertTrue(!prefs.getBoolean("show_seconds_7", true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        // With no widget id extra, the screen must finish at once and cancel.
        activity = Robolectric.buildActivity(WidgSetting.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void firstWidgetStartsTheTickingServiceAndTheLastStopsIt() throws Exception {
        // The first widget being enabled must start the ticking service.
        new WidgetClockNew().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceTimeClock.class.getName(), started.getComponent().getClassName());

        ServiceController<ServiceTimeClock> controller = Robolectric.buildService(ServiceTimeClock.class, started).create();
        ServiceTimeClock service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Polls for up to 3 seconds (30 × 100 ms) for the service to draw once, seen when
        // drawnMinute leaves -1.
        for (int i = 0; i < 30 && WidgetUpdater.settings.drawnMinute == -1; i++) {
            Thread.sleep(100);
        }
        assertNotEquals(-1, WidgetUpdater.settings.drawnMinute);

        // Broadcasts reach the service only after the main looper is idled; screen off must drop
        // the timer and screen on must make a new one.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(service.timer);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertNotNull(service.timer);

        new WidgetClockNew().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(ServiceTimeClock.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy a stopped service by itself, so destroy is called to check
        // that it clears the timer.
        controller.destroy();
        assertNull(service.timer);
    }

    Bitmap face(int widgetId) {
        // Assumes the widget's root view is an ImageView holding a BitmapDrawable; the casts fail
        // otherwise.
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId)).getDrawable()).getBitmap();
    }

    @Test
    public void widgetsShowTheFaceAndTheSecondHandOnlyWhereChosen() {
        int widget = widgets.createWidget(WidgetClockNew.class, R.layout.widg);
        // The display is 320 px wide: a dial of radius 158 around (160, 160).
        update();
        // The point (160, 6) lies 154 px above the centre, inside radius 158, and must be white
        // whether or not seconds are shown.
        assertEquals(Color.WHITE, face(widget).getPixel(160, 6));
        assertNotEquals(Color.RED, face(widget).getPixel(160, 160));
        prefs.edit().putBoolean("show_seconds_" + widget, true).commit();
        update();
        assertEquals(Color.WHITE, face(widget).getPixel(160, 6));
        assertEquals(Color.RED, face(widget).getPixel(160, 160));

        // Within the same minute only the widget with seconds is redrawn.
        ImageView secondsView = (ImageView) widgets.getViewFor(widget);
        ImageView plainView = (ImageView) widgets.getViewFor(widgets.createWidget(WidgetClockNew.class, R.layout.widg));
        int minute;
        // Marking the current minute as drawn leaves only the seconds widget to redraw, and
        // clearing both images shows which one was. If the minute rolls over during update, both
        // may be redrawn, so the loop retries.
        do {
            minute = Calendar.getInstance().get(Calendar.MINUTE);
            plainView.setImageDrawable(null);
            secondsView.setImageDrawable(null);
            WidgetUpdater.settings.drawnMinute = minute;
            update();
        } while (minute != Calendar.getInstance().get(Calendar.MINUTE));
        assertNull(plainView.getDrawable());
        assertNotNull(secondsView.getDrawable());

        // Tapping the widget must open MainActivity.
        secondsView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
