/*
 * Robolectric tests, with native graphics, for clock face drawing. Each face is a ClockSettings
 * loaded from the default preferences and given a dial bitmap; ClockDrawer then draws into that
 * cached clockBitmap. The tests check that the dial is redrawn only when the minute changes and
 * that the shifted-time path gives the same picture whatever the default zone's daylight saving.
 * They also check that the four info slots show weekday, battery, month and day, and how the clock
 * size and offsets are derived. Loops retry a step when the wall-clock minute changes midway,
 * since a new minute alters the dial.
 */
package com.alnozo.blackanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockDrawerTest {

    /**
     * Robolectric resets this application's state for each test, so every face loads the default
     * settings.
     */
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a face from the current preferences and creates its dial bitmap for a width x height
     * area; drawDial and draw need that bitmap.
     */
    ClockSettings face(int width, int height) {
        ClockSettings face = new ClockSettings();
        face.loadPreferences(PreferenceManager.getDefaultSharedPreferences(app));
        face.ensureClockBitmap(width, height);
        return face;
    }

    @Test
    public void dialIsRedrawnOnlyWhenTheMinuteChanges() {
        ClockSettings face = face(400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        int minute;
        // Draws twice with a marker pixel set in between; if the minute rolled over during the
        // pair, the loop runs again, so the asserts see a single minute.
        do {
            minute = Calendar.getInstance().get(Calendar.MINUTE);
            ClockDrawer.draw(canvas, face, app);
            face.clockBitmap.setPixel(0, 0, Color.BLUE);
            ClockDrawer.draw(canvas, face, app);
        } while (minute != Calendar.getInstance().get(Calendar.MINUTE));
        assertEquals(minute, face.drawnMinute);
        // The marker survived the second draw, so the dial was not redrawn within the same minute.
        assertEquals(Color.BLUE, face.clockBitmap.getPixel(0, 0));

        // A drawnMinute of -1 matches no real minute, forcing a redraw; the corner lies outside
        // the round dial and comes back transparent (0).
        face.drawnMinute = -1;
        ClockDrawer.draw(canvas, face, app);
        assertEquals(0, face.clockBitmap.getPixel(0, 0));
    }

    /** Draws the dial at the given time (through the shifted-clock path) with these slot codes. */
    ClockSettings dialAt(Calendar time, int... slots) {
        ClockSettings face = face(400, 400);
        face.slotValues = slots;
        face.customTimeZone = true;
        // Offset that moves the face from now to the requested time: the gap between the two
        // instants plus the default zone's offset then. For example, a time 2 h ahead in a +1 h
        // zone gives 7,200,000 + 3,600,000 = 10,800,000 ms.
        face.timeZoneOffset = (int) (time.getTimeInMillis() - System.currentTimeMillis()) + TimeZone.getDefault().getOffset(time.getTimeInMillis());
        ClockDrawer.drawDial(app, face);
        return face;
    }

    /** The dial in the shifted-clock path, with no shift: the time in UTC. */
    ClockSettings utcDialIn(TimeZone zone) {
        // Changes the JVM-wide default zone, so the caller must restore it; with customTimeZone
        // set and offset 0, the drawn time must not depend on this zone.
        TimeZone.setDefault(zone);
        ClockSettings face = face(400, 400);
        face.customTimeZone = true;
        ClockDrawer.drawDial(app, face);
        return face;
    }

    @Test
    public void shiftedClockIsTheSameInDaylightSavingTime() {
        TimeZone zone = TimeZone.getDefault();
        // One of the two is in daylight saving time on any day of the year.
        TimeZone summer = TimeZone.getTimeZone("Europe/Berlin");
        if (!summer.inDaylightTime(new Date())) summer = TimeZone.getTimeZone("Australia/Sydney");
        try {
            ClockSettings utc;
            ClockSettings shifted;
            int minute;
            // Both dials must be drawn within the same minute, so the pair is redone if the minute
            // changed.
            do {
                minute = Calendar.getInstance().get(Calendar.MINUTE);
                utc = utcDialIn(TimeZone.getTimeZone("UTC"));
                shifted = utcDialIn(summer);
            } while (minute != Calendar.getInstance().get(Calendar.MINUTE));
            assertTrue(shifted.clockBitmap.sameAs(utc.clockBitmap));
        } finally {
            // Restores the default zone even when the assertion fails, so later tests are not
            // skewed.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void slotsShowWeekdayBatteryMonthAndDayAsChosen() {
        // Before any ACTION_BATTERY_CHANGED sticky broadcast exists, the percentage reads 0.
        assertEquals(0, ClockDrawer.getBatteryPercent(app));
        // Level 45 of scale 50 is 90%, the text expected in the battery slot.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // At noon both hands point up, clear of the slots.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 30);
        // Codes 1 to 4 fill the slots with weekday, battery, month and day; the same dial with all
        // codes 0 has empty slots and is the base for the expected picture.
        ClockSettings chosen = dialAt(noon, 1, 2, 3, 4);
        ClockSettings expected = dialAt(noon, 0, 0, 0, 0);

        String[] texts = {
                new SimpleDateFormat("EEE").format(noon.getTime()).toUpperCase(),
                "90%",
                new SimpleDateFormat("MMM").format(noon.getTime()).toUpperCase(),
                new SimpleDateFormat("dd").format(noon.getTime())};
        // Draws the expected labels by hand on the blank dial, with the same typeface and colour
        // and a text size of radius/7. Each label is centred horizontally at
        // labelOffsets[i]*radius from the centre (200, 200) and lowered by half the height of "A".
        int radius = expected.getClockSize() / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ClockDrawer.getTypeface(expected.typefaceIndex));
        paint.setColor(expected.textColor);
        paint.setTextSize(radius / 7.0f);
        Rect a = new Rect();
        paint.getTextBounds("A", 0, 1, a);
        Canvas canvas = new Canvas(expected.clockBitmap);
        for (int i = 0; i < texts.length; i++) {
            canvas.drawText(texts[i], ClockDrawer.labelOffsets[i] * radius + 200, 200 + a.height() / 2, paint);
        }
        // sameAs compares every pixel, so any change of font, size or slot position fails here.
        assertTrue(chosen.clockBitmap.sameAs(expected.clockBitmap));
    }

    @Test
    public void sizeIsOddAndOffsetsArePercentagesOfTheFreeSpace() {
        // Asserted sizes are odd, so the dial has a single centre pixel; at size 100 the clock is
        // 479, just under the 482 width.
        ClockSettings face = face(482, 900);
        assertEquals(455, face.getClockSize());
        face.size = 100;
        assertEquals(479, face.getClockSize());
        face.dx = 100;
        face.dy = -50;
        // Offsets are dx or dy percent of half the space the 479 clock leaves: (1080-479)/2*1.0 =
        // 300 and -(1920-479)/2*0.5 = -360 after truncation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ALPHA_8));
        assertEquals(300, face.getOffsetX(canvas));
        assertEquals(-360, face.getOffsetY(canvas));

        // Even with a zero width, the bitmap is created, 480 pixels wide, from the 600 height.
        face.ensureClockBitmap(0, 600);
        assertEquals(480, face.clockBitmap.getWidth());
    }
}
