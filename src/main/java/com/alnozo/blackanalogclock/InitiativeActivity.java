/*
 * Shows a launch screen and sets up the shared AdsHandling ads. After 3.5 seconds it opens
 * MainActivity if the firstlaunch preference is true, or SplashActivity otherwise, and finishes
 * itself.
 */
package com.alnozo.blackanalogclock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class InitiativeActivity extends AppCompatActivity {

    String shared_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_initiative);
        try {
            // Errors from ad setup are caught, so the delayed navigation below still runs.
            AdsHandling.getInstance().initAds(InitiativeActivity.this);
        } catch (Exception e) {
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips navigation if the activity is already finishing during the delay.
                if (isFinishing()) return;
                try {
                    // The default of false sends a fresh install to SplashActivity.
                    boolean firstLaunchDone = PreferenceManager.getDefaultSharedPreferences(InitiativeActivity.this).getBoolean("firstlaunch", false);

                    if (firstLaunchDone) {
                        Intent initiative = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(initiative);
                        finish();
                    } else {
                        Intent initiative = new Intent(getApplicationContext(), SplashActivity.class);
                        startActivity(initiative);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3500);
    }
    }
