/*
 * Static helper that wraps text in a plain-text ACTION_SEND intent and starts it through the
 * system chooser, passing a null chooser title.
 */
package com.alnozo.blackanalogclock;

import android.content.Context;
import android.content.Intent;

public class fun_UrlUtils {

    /**
     * Shares the text through the system chooser as plain text.
     */
    public static void ShareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
