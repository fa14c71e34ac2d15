/*
 * Lets the user pick what each slot of the clock face shows, with a live ClockModel preview and
 * one Spinner per slot. Each choice writes the picked index into clock.face.slotValues. The ok
 * button then saves those values to default SharedPreferences as slot_0, slot_1 and so on, and
 * finishes. It does this at once when no interstitial is loaded, or after the ad closes otherwise.
 * A Timer started in onResume and cancelled in onPause invalidates the preview once a second
 * through the UI thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ClockFeatures extends Activity {
    ClockModel clock;
    ArrayList<String> labels = new ArrayList<String>();

    InterstitialAd interstitialAd;

    /**
     * Timer callbacks run off the UI thread, so the invalidate is posted here through
     * runOnUiThread.
     */
    private Runnable refreshTask = new Runnable() {

        public void run() {
            clock.invalidate();
        }
    };

    private void refreshOnUiThread() {
        runOnUiThread(refreshTask);
    }

    /**
     * Sets drawnMinute to -1, the value that marks no minute as drawn yet, then invalidates so the
     * preview shows the new slot choice.
     */
    void resetSelection() {
        clock.face.drawnMinute = -1;
        clock.invalidate();
    }

    /**
     * Relies on onCreate having set interstitialAd. When the ad is shown, saving and finishing
     * happen in the onAdClosed listener attached below instead of here.
     */
    public void onClick(View view) {

        if (view.getId() == R.id.ok) {

            if (interstitialAd.isLoaded()) {


                interstitialAd.show();


            } else {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // Writes one key per slot index; for example, slotValues {1, 0, 2} gives slot_0=1,
                // slot_1=0 and slot_2=2.
                for (int i = 0; i < clock.face.slotValues.length; i++) {
                    editor.putInt("slot_" + i, clock.face.slotValues[i]);
                }
                editor.apply();
                finish();

            }
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    for (int i = 0; i < clock.face.slotValues.length; i++) {
                        editor.putInt("slot_" + i, clock.face.slotValues[i]);
                    }
                    editor.apply();
                    finish();


                    // After finishing, this swaps the field to a fresh ad that uses the
                    // Ads_RomanKey.interstitial unit id.
                    InterstitialAdmob();
                }
            });


        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.features);

        // ClockModel's constructor has already loaded the face settings from preferences, so
        // backgroundColor below is the saved one.
        clock = findViewById(R.id.clock);

        findViewById(R.id.root).setBackgroundColor(clock.face.backgroundColor);

        // loadInterstitialAd assigns the field without loading. The next line replaces it with an
        // ad whose load request has started.
        interstitialAd = loadInterstitialAd();
        interstitialAd = newInterstitial();


        // Zero is what ClockModel's touch handler gives for a touch at the view's centre; that
        // handler clamps these offsets to -100..100.
        clock.face.dy = clock.face.dx = 0;


        // The order of this list sets the stored codes: 0 is "─", 1 is day of week, 2 is battery,
        // 3 is month and 4 is date.
        labels.add("─");
        labels.add(getString(R.string.pref_day_of_week));
        labels.add(getString(R.string.pref_battery));
        labels.add(getString(R.string.pref_show_month));
        labels.add(getString(R.string.pref_show_date));


        // Each slot's Spinner lists labels; the picked index is the slot code.
        for (int i = 0; i < clock.face.slotValues.length; i++) {
            // Spinner ids are looked up by name (slot_0, slot_1, ...), so the layout needs one
            // Spinner per entry of slotValues.
            Spinner spinner = findViewById(getResources().getIdentifier("slot_" + i, "id", getPackageName()));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The stored value is used as a list position, so it has to lie between 0 and 4 for
            // the five labels above.
            spinner.setSelection(clock.face.slotValues[i]);
            // A final copy of the loop index, so each listener writes to its own slot.
            final int slot = i;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    clock.face.slotValues[slot] = position;
                    resetSelection();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Creates the ad and stores it in the field, but does not start a load.
     */
    protected InterstitialAd loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.adUnitId_interstitial));
        return interstitialAd;
    }

    /**
     * Unlike loadInterstitialAd, this leaves the field alone and starts a load before returning.
     */
    private InterstitialAd newInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.adUnitId_interstitial));
        interstitial.loadAd(new AdRequest.Builder().build());
        return interstitial;
    }

    private Timer timer;


    /**
     * Builds an ad that requests a new load each time it closes. It stores that ad in
     * interstitialAd before calling requestNewInterstitial, which loads whatever the field holds.
     */
    public void InterstitialAdmob() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(Ads_RomanKey.interstitial);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        interstitialAd = interstitial;
        requestNewInterstitial();
    }

    /**
     * The request loads into the interstitialAd field, which InterstitialAdmob sets to the ad it
     * builds.
     */
    protected void requestNewInterstitial() {
        // Each request names Ads_RomanKey.MOBDEVCID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Ads_RomanKey.MOBDEVCID)
                .build();
        interstitialAd.loadAd(adRequest);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The timer exists only between onResume and onPause. Setting it to null here lets
        // onResume build a new one, since a cancelled Timer cannot schedule again.
        timer.cancel();
        timer.purge();
        timer = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        // The first refresh runs immediately, then one follows every 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refreshOnUiThread();
            }
        }, 0, 1000);
    }

}
