/*
 * Shows the first-run layout without a title bar and waits for its start button. The click shows
 * an ad, stores the firstlaunch flag in the default shared preferences and opens MainActivity. It
 * then finishes, so Back does not return here.
 */
package com.alnozo.blackanalogclock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

/**
 * First-run screen. Its button shows the interval ad, marks firstlaunch so InitiativeActivity
 * opens MainActivity from then on, and opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because the platform accepts window feature requests only
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHandling.getInstance().showAds();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so any later read in this process already sees true.
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("firstlaunch", true).apply();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }
}
