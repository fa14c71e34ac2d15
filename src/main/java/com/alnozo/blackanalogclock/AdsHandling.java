/*
 * Keeps one shared interstitial ad for the app and decides when to show it. initAds must run
 * first, because it sets the preferences and the ad that showSplashAd and showAds read. After each
 * close, the ad reloads itself so that the next show finds one ready. showAds uses the FIRST_RUN
 * and PREV_TIME preference keys to track the first launch and the time of the last show.
 */
package com.alnozo.blackanalogclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdsHandling {
    private static AdsHandling instance;
    private Context context;
    private AdRequest adRequest;
    private InterstitialAd mInterstitialAd;
    SharedPreferences prefs;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static AdsHandling getInstance() {
        if (instance == null) {
            instance = new AdsHandling();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Without this call, mInterstitialAd is null: showSplashAd would then throw, and showAds would
     * fail inside its own catch.
     */
    public void initAds(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains("PREV_TIME")) {
            prefs.edit().remove("PREV_TIME").apply();
        }
        MobileAds.initialize(context, context.getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.adUnitId_interstitial2));
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Reloading in onAdClosed means a later isLoaded() check can succeed again without another
        // initAds call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    public void showSplashAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void showAds() {
        try {
            long nowInMs = System.currentTimeMillis();

            // FIRST_RUN is cleared only after an ad has actually been shown, so a first run with
            // no loaded ad stays "first" for the next call. PREV_TIME is stamped either way.
            if (prefs.getBoolean("FIRST_RUN", true)) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    prefs.edit().putBoolean("FIRST_RUN", false).commit();
                }
                prefs.edit().putLong("PREV_TIME", nowInMs).apply();
            } else {
                // Stamps the current time when the key is missing, which makes diff zero on this
                // call.
                if (!prefs.contains("PREV_TIME")) {
                    prefs.edit().putLong("PREV_TIME", nowInMs).apply();
                }
                long prevTimeInMs = prefs.getLong("PREV_TIME", 0);
                long diff = nowInMs - prevTimeInMs;
                // 00 * 00 * 00 evaluates to 0.0, so any diff of zero or more passes and a show is
                // attempted on every call after the first run.
                double showAdsAfterMs = 00 * 00 * 00;

                if (diff >= showAdsAfterMs) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    prefs.edit().putLong("PREV_TIME", nowInMs).apply();
                }
            }
        } catch (Exception ex) {
        }
    }
}
