/*
 * Updates the home-screen widgets through WidgetUpdater once a second while the screen is on. On
 * Android O and later it posts a notification in channel "widg" and runs in the foreground. A
 * screen broadcast receiver stops the timer for every screen event and starts it again only on
 * ACTION_SCREEN_ON. stopTimer tolerates a null timer, so the screen-off and onDestroy paths can
 * both call it.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceTimeClock extends Service {

	private class ClockTickTask extends TimerTask {
		/**
		 * Runs on the timer's background thread, not the main thread.
		 */
		public void run() {
			WidgetUpdater.updateWidgets(ServiceTimeClock.this.getApplicationContext());
		}
	}

	Timer timer;
	
	void startTimer() {
		
		// Makes the first tick after any start redraw the widgets in full.
		WidgetUpdater.settings.drawnMinute = -1;
		
		timer = new Timer();
		timer.scheduleAtFixedRate(new ClockTickTask(), 0, 1000);
	}
	
	/**
	 * The null check lets this run twice, for example on screen-off and then onDestroy.
	 */
	void stopTimer() {
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	// Stops ticking while the screen is off and restarts it when the screen turns on.
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stopping first means repeated SCREEN_ON broadcasts still leave exactly one timer.
			stopTimer();
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				startTimer();
		}
	};

	@SuppressLint({ "WrongConstant", "ResourceType" })
	@Override
	public void onCreate() {
		super.onCreate();
		
		// From API 26 a notification channel must exist before a notification can be posted on it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("widg", "WidgetClockNew" , NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);

			Notification notification = new Notification.Builder(this , "widg")
					.setAutoCancel(true)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("Service to update widgets is started.")
					.build();
			startForeground(1, notification);
		}
		
		startTimer();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
	}


	@Override
	public void onDestroy() {
		// Unregistered before the timer stops, so no broadcast can restart it during teardown.
		unregisterReceiver(screenReceiver);
		stopTimer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

}
