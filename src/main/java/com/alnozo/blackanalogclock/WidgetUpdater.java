/*
 * Draws the home-screen clock widgets from one static set of state: a Canvas, a RemoteViews, the
 * widget provider's ComponentName and a ClockSettings. The first updateWidgets call, detected by a
 * null clockBitmap, loads preferences, allocates bitmaps sized from the display, wires a tap to
 * MainActivity and points the canvas at widgetBitmap. After that, every call redraws the dial when
 * the minute changes and sends the shared RemoteViews to each widget that needs a new image.
 */
package com.alnozo.blackanalogclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetUpdater {

    static Canvas canvas;
    static RemoteViews widgetRemoteViews;
    static ComponentName widgetComponentName;
    static ClockSettings settings;

    static {
        widgetComponentName = new ComponentName(
                "com.alnozo.blackanalogclock",
                WidgetClockNew.class.getName());

        widgetRemoteViews = new RemoteViews(
                "com.alnozo.blackanalogclock",
                R.layout.widg);

        canvas = new Canvas();
        settings = new ClockSettings();
    }

    static void updateWidgets(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // One-time init: load settings + allocate bitmaps if not yet done
        if (settings.clockBitmap == null) {
            settings.loadPreferences(prefs);
            // Overrides the stored size so the clock fills the bitmap; with an 800 side,
            // getClockSize gives 797.
            settings.size = 100;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics.widthPixels == 0 || metrics.heightPixels == 0) {
                // Zero metrics become 800x800, because a bitmap with a zero side cannot be
                // created.
                metrics.heightPixels = 800;
                metrics.widthPixels = 800;
            }

            settings.ensureClockBitmap(metrics.widthPixels, metrics.heightPixels);
            settings.ensureWidgetBitmap(metrics.widthPixels, metrics.heightPixels);

            PendingIntent tapIntent = PendingIntent.getActivity(
                    context, 0,
                    new Intent(context, MainActivity.class), 0);
            widgetRemoteViews.setOnClickPendingIntent(R.id.clock, tapIntent);
            widgetRemoteViews.setImageViewBitmap(R.id.clock, settings.widgetBitmap);
            // From here on, drawFaceBitmap and drawHands draw into widgetBitmap, the bitmap set on
            // the ImageView.
            canvas.setBitmap(settings.widgetBitmap);
        }

        Calendar cal = Calendar.getInstance();
        int currentMinute = cal.get(Calendar.MINUTE);
        // As in ClockDrawer.draw, the dial is redrawn only when the minute changes.
        boolean newMinute = currentMinute != settings.drawnMinute;
        if (newMinute) {
            settings.drawnMinute = currentMinute;
            ClockDrawer.drawDial(context, settings);
        }

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Ids of every placed widget of this provider; the loop does nothing when there are none.
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponentName);

        for (int widgetId : widgetIds) {
            // Widgets whose per-id show_seconds flag is true (the default is false) are redrawn
            // every tick with the second hand; the others only when the minute changes, face only.
            boolean showSeconds = prefs.getBoolean("show_seconds_" + widgetId, false);
            if (showSeconds || newMinute) {
                // Clears to transparent before drawing the face and, with seconds, the hands.
                settings.widgetBitmap.eraseColor(Color.TRANSPARENT);
                ClockDrawer.drawFaceBitmap(canvas, settings);
                if (showSeconds) ClockDrawer.drawHands(canvas, settings);
                // Every id receives the same RemoteViews, so widgets differ only in what was drawn
                // just before each one's update.
                widgetManager.updateAppWidget(widgetId, widgetRemoteViews);
            }
        }
    }
}
