/*
 * Screen for adjusting the clock's size and position. Seek bar progress plus offset gives the
 * size, which is applied to the face live. Centre buttons zero one offset. OK saves size, dx and
 * dy to the default shared preferences and closes, either at once or after an interstitial closes.
 * A timer redraws the clock once a second while the activity is resumed.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SizeClass extends Activity implements SeekBar.OnSeekBarChangeListener {

	ClockModel clock;
	
	SeekBar seekBar;
	/**
	 * Shifts seek bar progress so the largest size is 100. With a max of 80 the offset is 20, so
	 * progress 0 to 80 maps to sizes 20 to 100.
	 */
	int offset;

	Timer timer;
	private Runnable refreshTask = new Runnable() {
		public void run() {
			clock.invalidate();
		}
	};
	InterstitialAd interstitialAd;

	private void refreshClock() {
		runOnUiThread(refreshTask);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The arguments are ignored, because the size is read back from the seek bar through getSize.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Size changes set drawnMinute to -1 so the face recomputes before the redraw.
		clock.face.size = getSize();
		clock.face.drawnMinute = -1;
		clock.invalidate();
	}

	int getSize() {
		return offset + seekBar.getProgress();
	}
	
	/**
	 * Handles the centre and OK buttons by view id.
	 */
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.center_vertical:
			clock.face.dy = 0;
			clock.invalidate();
			break;
		case R.id.center_horizontal:
			clock.face.dx = 0;
			clock.invalidate();
			break;
			case R.id.ok:
				// With no ad loaded, the values are saved and the screen closes at once. Otherwise
				// this happens in onAdClosed, with the dx chosen here.
				final int dx = clock.face.dx;
				// In the ad path, size and dy are read when the ad closes, but dx comes from the
				// value captured above.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("size", getSize());
					editor.putInt("dx", clock.face.dx);
					editor.putInt("dy", clock.face.dy);
					editor.apply();
					finish();
				}
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("size", getSize());
						editor.putInt("dx", dx);
						editor.putInt("dy", clock.face.dy);
						editor.apply();
						finish();
						InterstitialAdmob();
					}
				});
			// Because dx is zeroed here, the close callback has to use the captured copy.
			clock.face.dx = 0;
				clock.invalidate();
			break;
		}
	}

	@SuppressLint("ResourceType")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.size);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to 95 when no size has been saved.
		int size = preferences.getInt("size", 95);

		clock = findViewById(R.id.clock);
		interstitialAd = loadInterstitialAd();
		interstitialAd = newInterstitial();
		// Enables touch handling on the clock view for this screen.
		clock.touchEnabled = true;

		seekBar = findViewById(R.id.seekBarSize);
		// Computed before setProgress, which triggers onProgressChanged and so getSize. A saved 95
		// with offset 20 sets progress 75.
		offset = 100 - seekBar.getMax();
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(size - offset);
		
		View root = findViewById(R.id.root);
		// The screen background matches the face's background colour.
		root.setBackgroundColor(clock.face.backgroundColor);
	}

	protected InterstitialAd loadInterstitialAd() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.adUnitId_interstitial));

		return interstitialAd;
	}

	private InterstitialAd newInterstitial() {
		InterstitialAd newInterstitial = new InterstitialAd(this);
		newInterstitial.setAdUnitId(getString(R.string.adUnitId_interstitial));
		newInterstitial.loadAd(new AdRequest.Builder().build());
		return newInterstitial;
	}

	public void InterstitialAdmob() {

		InterstitialAd interstitial = new InterstitialAd(SizeClass.this);
		interstitial.setAdUnitId(Ads_RomanKey.interstitial);

		interstitial.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		interstitialAd = interstitial;
		requestNewInterstitial();
	}
	protected void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(Ads_RomanKey.MOBDEVCID).build();
		interstitialAd.loadAd(adRequest);
	}

	protected void onPause() {
		super.onPause();
		// Non-null because onResume creates it before any pause.
		timer.cancel();
		timer.purge();
		timer = null;
	}

	protected void onResume() {
		super.onResume();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				refreshClock();
			}
		}, 0, 1000);
	}
}
