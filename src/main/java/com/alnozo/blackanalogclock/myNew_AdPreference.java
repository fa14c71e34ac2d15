/*
 * A settings-screen Preference whose row shows a banner ad. onCreateView inflates ad_layout and
 * requests an ad with Ads.MOBDEVCID as the test device. Its listener shows the AdView when an ad
 * loads and hides it when loading fails.
 */
package com.alnozo.blackanalogclock;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class myNew_AdPreference extends Preference {

    AdView adView;

    public myNew_AdPreference(Context context) {
        super(context, null);
    }

    public myNew_AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass's default view is discarded; the inflated ad layout is returned instead.
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ad_layout, null, true);

        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Ads.MOBDEVCID)
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE, unlike INVISIBLE, frees the row's space when no ad is available.
                adView.setVisibility(View.GONE);
            }
        });
        return view;
    }
}
