/*
 * Keeps home-screen clock widgets refreshed. When the first widget is enabled it starts
 * ServiceTimeClock, as a foreground service from Android O and a plain service from Lollipop. On
 * older versions it instead sets a one-second repeating alarm that broadcasts updateAction to this
 * provider. Receiving that action calls WidgetUpdater.updateWidgets. onDisabled stops the service
 * or cancels the alarm, using the same Lollipop split.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WidgetClockNew extends AppWidgetProvider {

    final String updateAction = "update_all_widgets";

    @SuppressLint("WrongConstant")
    private PendingIntent getUpdateIntent(Context context) {
        Intent intent = new Intent(context, WidgetClockNew.class);
        intent.setAction(updateAction);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDisabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, ServiceTimeClock.class);
            context.stopService(intent);
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getUpdateIntent(context));
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Other actions get only the base class handling.
        if (intent.getAction().equalsIgnoreCase(updateAction)) {
            WidgetUpdater.updateWidgets(context.getApplicationContext());
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent intent = new Intent(context, ServiceTimeClock.class);
            context.startForegroundService(intent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, ServiceTimeClock.class);
            context.startService(intent);
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device. The alarm first fires now and then every 1000 ms.
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000, getUpdateIntent(context));
        }
    }
}
