/*
 * Settings screen inflated from R.xml.preferences. It keeps preference summaries showing current
 * values: the logo text, the numeric list choice and the city time-zone name. The change listener
 * is active only between onResume and onPause. A picked image from request code 1 is turned into a
 * file path and shown in the static imageView. The latest activity is published through the static
 * instance field.
 */
package com.alnozo.blackanalogclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore.MediaColumns;
import android.widget.ImageView;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Must be non-null before a request-code-1 result arrives, because onActivityResult draws into
	 * it.
	 */
	static ImageView imageView;
	static String imagePath = "";
	/**
	 * Set in onCreate, so it points to the most recently created settings screen.
	 */
	static Preferences instance;
	
	/**
	 * The summary shows the stored city name only while custom_time_zone is on, and is empty
	 * otherwise. The method returns when the preference is not on this screen.
	 */
	void updateTimeZoneSummary(SharedPreferences sp) {
		Preference pref = findPreference("time_zone");
		if(pref == null)
			return;
		boolean useCityTimeZone = sp.getBoolean("custom_time_zone", false);
		if(useCityTimeZone)
			pref.setSummary(sp.getString("time_zone_name", ""));
		else
			pref.setSummary("");
	}
	void updateListSummary(ListPreference pref, SharedPreferences sp, String key) {
		// The list value is stored as a string and parsed. "15" shows "15", while "0" shows an
		// empty summary. A non-numeric string throws NumberFormatException.
		int v = Integer.parseInt(sp.getString(key, "0"));
		String s = (v == 0) ? "" : ("" + v);
		pref.setSummary(s);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 1 is handled. The path comes from the DATA column
		// of the first row the content resolver returns.
		if(resultCode == RESULT_OK && requestCode == 1){
			String[] columns = { MediaColumns.DATA };
	        Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
	        cursor.moveToFirst();
	        String DATA = cursor.getString(cursor.getColumnIndex(columns[0]));
	        cursor.close();
	        
	        imagePath = DATA;
	        imageView.setImageURI(Uri.parse(imagePath));
	        imageView.invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		
		instance = this;

		PreferenceScreen screen = getPreferenceScreen();
		SharedPreferences sp = screen.getSharedPreferences();
		
		EditTextPreference textPref = (EditTextPreference) findPreference("logo_text");
		if(textPref != null) {
			// Falls back to "Live Wallpaper" when no text has been saved.
			String logoText = sp.getString("logo_text", "Live Wallpaper");
			textPref.setSummary(logoText);
		}

		updateListSummary((ListPreference)(findPreference("tts_by_interval_string")), sp, "tts_by_interval_string");

		updateTimeZoneSummary(sp);

		// Opens SizeClass. Returning false leaves the click to normal preference handling.
		findPreference("align_size").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getApplicationContext(), SizeClass.class));
				return false;
			}
		});

	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		PreferenceScreen screen = getPreferenceScreen();
		screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		PreferenceScreen screen = getPreferenceScreen();
		screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		
		// Null for keys not shown on this screen. Such keys fall through to the time-zone check
		// below.
		Preference pref = findPreference(key);

		if(pref instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference)pref;
			pref.setSummary(editTextPref.getText());
		} else if(pref instanceof ListPreference) {
			updateListSummary((ListPreference)pref, sp, key);
		}
		else if(key.equalsIgnoreCase("custom_time_zone") || key.equalsIgnoreCase("time_zone_name"))
			updateTimeZoneSummary(sp);
	}
}
