// Stand-in for the ads SDK's AdView: ads are not rebuilt here. A plain, empty View that a layout
// can inflate; no banner ever loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * The listener is dropped in this stub, while the SDK view keeps it and calls it on ad events.
     */
    public void setAdListener(AdListener adListener) {
    }
}
