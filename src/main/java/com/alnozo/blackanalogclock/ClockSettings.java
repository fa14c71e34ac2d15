/*
 * Holds the clock's settings and state, which the drawing code and widget updater share, and
 * prepares its bitmaps and speech. loadPreferences fills colours, size, offsets, slot values and
 * speech options from SharedPreferences and resets drawnMinute. ensureClockBitmap and
 * ensureWidgetBitmap allocate square bitmaps, and getClockSize and the offset getters measure
 * against clockBitmap. updateBackground renders the chosen image file into backgroundBitmap only
 * when the path, mode or colour has changed, caching the previous values in the last* fields.
 * Speech uses the single static TextToSpeech and is triggered by a quick second tap or by the
 * interval check on exact minutes.
 */
package com.alnozo.blackanalogclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockSettings {

    /**
     * Shared by every instance; speakTime stays silent while it is null.
     */
    static TextToSpeech tts;

    Bitmap backgroundBitmap;
    String backgroundPath = "";
    int backgroundMode;         // 0=none 1=fit 2=tile 3=stretch
    boolean backgroundMissing = false;
    int[] tint = new int[]{0};
    int size;
    int dx, dy;
    boolean showSecondHand;
    boolean showGradient;
    boolean doubleTapSpeech;
    int speechIntervalMinutes;
    long lastTapTime;

    public String logoText;
    public String label;

    int typefaceIndex;
    // First colour of every gradient: an opaque grey, fixed like backgroundColor, unlike the
    // default colours so that show_gradient visibly differs from flat drawing.
    int gradientStartColor = 0xff808080;
    int currentColor;
    int backgroundColor;
    int textColor;
    int reserved;
    Bitmap widgetBitmap;
    Bitmap clockBitmap;

    int lastMode;
    int lastColor;
    String lastBackgroundPath = "";
    int color1, color2;
    boolean showDigitalTime;
    /**
     * -1 never matches a real minute (0–59), so the first minute check after loading always counts
     * as new.
     */
    int drawnMinute = -1;
    int[] slotValues = new int[]{0, 0, 0, 0};
    String timeZoneName = "";
    int spare;
    int timeZoneOffset;
    int extra;
    boolean customTimeZone;

    int getOffsetX(Canvas canvas) {
        // The spare width scaled by dx/200: a 1000-wide canvas with clock size 479 and dx 100
        // gives 521 * 100 / 200 = 260.
        return (canvas.getWidth() - getClockSize()) * dx / 200;
    }

    void updateBackground() {
        // Nothing is done unless a background bitmap exists, a mode is chosen, and either the file
        // was missing last time or the path (compared ignoring case), mode or colour differs from
        // what was last drawn.
        boolean isTransparent = !(backgroundBitmap != null
                && backgroundMode != 0
                && (backgroundMissing
                || !lastBackgroundPath.equalsIgnoreCase(backgroundPath)
                || lastMode != backgroundMode
                || lastColor != backgroundColor));

        if (isTransparent) return;

        // Filling with backgroundColor first means the Fit margins, or the whole area after a
        // failed decode, show that colour. Recording the inputs lets an unchanged call return
        // early.
        backgroundBitmap.eraseColor(backgroundColor);
        lastBackgroundPath = backgroundPath;
        lastMode = backgroundMode;
        lastColor = backgroundColor;

        int targetW = backgroundBitmap.getWidth();
        int targetH = backgroundBitmap.getHeight();

        File file = new File(backgroundPath);
        backgroundMissing = !file.isFile();

        Bitmap bitmap = null;
        if (backgroundMissing) {
            // A missing file switches the mode to none, so later calls return early until a mode
            // is set again.
            backgroundMode = 0;
        } else {
            bitmap = BitmapFactory.decodeFile(backgroundPath);
            tint = new int[]{0};
        }

        if (bitmap != null) {
            Canvas canvas = new Canvas(backgroundBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int bmpW = bitmap.getWidth();
            int bmpH = bitmap.getHeight();

            switch (backgroundMode) {
                case 1: { // Fit
                    // The larger ratio shrinks the image until both sides fit, keeping its aspect
                    // ratio, and the image is then centred; e.g. 2000x1000 into 500x500 gives
                    // scale 4, drawn 500x250 at y 125.
                    float scale = Math.max((float) bmpW / targetW, (float) bmpH / targetH);
                    int drawW = (int) ((float) bmpW / scale);
                    int drawH = (int) ((float) bmpH / scale);
                    int dstX = (targetW - drawW) / 2;
                    int dstY = (targetH - drawH) / 2;
                    canvas.drawBitmap(bitmap,
                            new Rect(0, 0, bmpW, bmpH),
                            new Rect(dstX, dstY, drawW + dstX, drawH + dstY),
                            paint);
                    break;
                }
                case 2: { // Tile
                    // REPEAT on both axes tiles the image from the top-left corner across the
                    // whole bitmap.
                    BitmapShader shader = new BitmapShader(bitmap,
                            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setShader(shader);
                    canvas.drawPaint(paint);
                    break;
                }
                case 3: { // Stretch
                    canvas.drawBitmap(bitmap,
                            new Rect(0, 0, bmpW, bmpH),
                            new Rect(0, 0, targetW, targetH),
                            paint);
                    break;
                }
            }
            // The decoded image is needed only for this one draw, so its memory is freed straight
            // away.
            bitmap.recycle();
        }
    }

    void resetBackground(int width, int height) {
        backgroundMode = 0;
    }

    void onDoubleTap(Context context) {
        if (!doubleTapSpeech) return;
        // Two calls less than 300 ms apart speak the time. The timestamp updates on every call, so
        // a third quick tap speaks again.
        if (lastTapTime > 0 && System.currentTimeMillis() - lastTapTime < 300) {
            speakTime(context);
        }
        lastTapTime = System.currentTimeMillis();
    }

    void announceAtInterval(Context context, Calendar cal) {
        // Speaks on second 0 of each minute divisible by the interval; e.g. 15 gives :00, :15, :30
        // and :45. An interval of 0 turns this off and keeps the modulo from dividing by zero.
        if (speechIntervalMinutes > 0
                && cal.get(Calendar.SECOND) == 0
                && cal.get(Calendar.MINUTE) % speechIntervalMinutes == 0) {
            speakTime(context);
        }
    }

    void loadPreferences(SharedPreferences prefs) {
        drawnMinute = -1;

        showSecondHand = prefs.getBoolean("show_second_hand", true);
        showGradient = prefs.getBoolean("show_gradient", false);
        logoText = prefs.getString("logo_text", "Eye Catcher");

        doubleTapSpeech = prefs.getBoolean("tts_double_tap", true);
        // The interval is stored as a string preference and parsed here; the default "0" turns
        // interval speech off.
        speechIntervalMinutes = Integer.parseInt(
                prefs.getString("tts_by_interval_string", "0"));

        for (int i = 0; i < slotValues.length; i++) {
            // Unset slots default to 1, 2, 3 and 4.
            slotValues[i] = prefs.getInt("slot_" + i, i + 1);
        }

        // ORing with 0xff000000 forces full alpha whatever was stored; e.g. the text default
        // 0xff80 becomes 0xff00ff80.
        color1 = prefs.getInt("color_1", 0xffffff) | 0xff000000;
        color2 = prefs.getInt("color_2", 0xff0000) | 0xff000000;
        textColor = prefs.getInt("color_text", 0xff80) | 0xff000000;

        // -1 is no listed typeface, so getTypeface gives monospace.
        typefaceIndex = -1;
        backgroundColor = Color.BLACK;
        currentColor = color1;

        try {
            size = prefs.getInt("size", 95);
            dx = prefs.getInt("dx", 0);
            dy = prefs.getInt("dy", 0);
        } catch (Exception e) {
            // Corrupted preference types — wipe and start over
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("size");
            editor.remove("dx");
            editor.remove("dy");
            editor.apply();
            // apply updates the in-memory preferences at once, so these rereads return the
            // defaults 95, 0 and 0.
            size = prefs.getInt("size", 95);
            dx = prefs.getInt("dx", 0);
            dy = prefs.getInt("dy", 0);
        }
    }

    int getClockSize() {
        // A percentage of the bitmap width less 2, forced odd: a 480-wide bitmap at size 95 gives
        // 478 * 95 / 100 = 454, then 453. ensureClockBitmap must have run first.
        int s = (clockBitmap.getWidth() - 2) * size / 100;
        return (s & 1) == 0 ? s - 1 : s;
    }

    int getOffsetY(Canvas canvas) {
        return (canvas.getHeight() - getClockSize()) * dy / 200;
    }

    void ensureClockBitmap(int width, int height) {
        int size = Math.min(width, height);
        // The bitmap is reallocated only when the square's side changes, and the old one is
        // recycled first. A zero side falls back to 480x480.
        if (this.clockBitmap == null || size != this.clockBitmap.getWidth()) {
            if (this.clockBitmap != null) {
                this.clockBitmap.recycle();
                this.clockBitmap = null;
            }
            this.clockBitmap = Bitmap.createBitmap(
                    size == 0 ? 480 : size, size == 0 ? 480 : size,
                    Bitmap.Config.ARGB_8888);
        }
    }

    void speakTime(Context context) {
        Calendar cal = Calendar.getInstance();
        boolean is24h = DateFormat.is24HourFormat(context);
        // In 12-hour mode the AM/PM marker is appended with no space, e.g. "3:05PM". QUEUE_FLUSH
        // drops anything still queued.
        String timeStr = new SimpleDateFormat(is24h ? "H:mm" : "h:mm")
                .format(cal.getTime());
        if (!is24h) {
            timeStr += new SimpleDateFormat("a").format(cal.getTime());
        }
        if (tts != null) {
            tts.speak(timeStr, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    void ensureWidgetBitmap(int width, int height) {
        int size = Math.min(width, height);
        // Same reuse rule as ensureClockBitmap, but with no fallback for a zero side;
        // WidgetUpdater replaces zero metrics with 800 before calling.
        if (this.widgetBitmap == null || size != this.widgetBitmap.getWidth()) {
            if (this.widgetBitmap != null) {
                this.widgetBitmap.recycle();
                this.widgetBitmap = null;
            }
            this.widgetBitmap = Bitmap.createBitmap(
                    size, size, Bitmap.Config.ARGB_8888);
        }
    }
}
