/*
 * A Preference subclass that adds no behaviour of its own: the constructor and onCreateView pass
 * straight through to Preference, so it can be inflated from preference XML.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class Pref extends Preference {

    @SuppressLint("ResourceType")
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    public Pref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
