/*
 * Declares three static refresh hooks, taking an activity, nothing, or a context; their bodies
 * contain no statements.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

public class ClockRefresher {


    @SuppressLint("ResourceType")
    static void refreshActivity(Activity activity) {
    }

    static void refreshAll() {
    }

    static void refreshContext(Context context) {

    }
}
