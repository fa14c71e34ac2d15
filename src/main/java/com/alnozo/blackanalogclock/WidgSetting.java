/*
 * Configuration screen for a home-screen widget. The result starts as cancelled, so leaving
 * without OK cancels placing the widget, and the screen finishes when no valid widget id arrives.
 * OK stores the show-seconds choice under a key for this widget and under the plain key
 * "show_seconds_", which pre-fills the checkbox next time. It then returns RESULT_OK with the id
 * and forces the widgets to redraw.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

public class WidgSetting extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	public void onClickOk(View v) {
		// Подготовьтесь к установке результата
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		CheckBox showSecondsCheckbox = findViewById(R.id.show_seconds);
		boolean showSeconds = showSecondsCheckbox.isChecked();
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
		sp.putBoolean("show_seconds_" + appWidgetId, showSeconds);
		// The key with no id holds the last choice and is used to pre-fill the checkbox.
		sp.putBoolean("show_seconds_", showSeconds);
		sp.commit();
        // Forces the next widget tick to redraw in full, so the new setting shows.
        WidgetUpdater.settings.drawnMinute = -1;
		finish();
	}
	
    @SuppressLint("ResourceType") 
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widg_settings);
        
        // Set first so that any exit other than OK reports a cancelled configuration.
        setResult( RESULT_CANCELED );
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // Если вызвали не с нужными параметрами, то выходим из водежта.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ) {
            // finish() does not leave onCreate; the checkbox setup below still runs.
            finish();
        }
        
        CheckBox showSeconds = findViewById(R.id.show_seconds);
        boolean showSecondsValue = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_seconds_", false);
        showSeconds.setChecked(showSecondsValue);
	}

}
