/*
 * Renders an analogue clock face in two layers. drawDial paints the static part into
 * ClockSettings.clockBitmap: ticks, hour numbers, logo, optional zone title, text slots along the
 * horizontal midline, optional digital time, and the hour and minute hands. draw calls drawDial
 * only when the minute changes. On every call, draw then fills the background, copies the bitmap
 * through drawFaceBitmap and, when enabled, adds the live second hand through drawHands. computeX
 * and computeY turn an angle, measured clockwise from twelve o'clock, into canvas coordinates for
 * every element.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ClockDrawer {

    /**
     * Slot x positions as fractions of the dial's half size, left to right. drawDial reads index
     * i2 for slot i2, so slotValues may hold at most four entries. For a half size of 200 the
     * slots sit 122 and 60 px either side of the centre.
     */
    static final float[] labelOffsets = {-0.61F, -0.3F, .3F, .61F};


    /**
     * The angle runs clockwise from twelve, and sin gives the horizontal part: radians 0 yields
     * centerX, and pi/2 yields centerX + radius.
     */
    public static float computeX(float radians, float radius, float centerX, float centerY) {
        return ((radius * ((float) Math.sin(radians))) + centerX);
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
     * intent without subscribing. For example, level 45 of scale 50 gives 90. If either extra is
     * 0, the raw level is returned unscaled. Any exception, such as a null intent when no sticky
     * broadcast exists, yields 0.
     */
    public static int getBatteryPercent(Context context) {
        int scale = 0;
        int level = 0;
        try {
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = batteryStatus.getIntExtra("level", 0);
            scale = batteryStatus.getIntExtra("scale", 0);
        } catch (Exception e) {
            return 0;
        }
        return (level == 0 || scale == 0) ? level : (level * 100) / scale;
    }

    /**
     * Maps the stored index to a font: 0 sans serif, 1 bold sans serif, 2 serif, 3 bold serif, and
     * any other value monospace.
     */
    @SuppressLint("WrongConstant")
    static Typeface getTypeface(int i) {
        switch (i) {
            case 0:
                return Typeface.SANS_SERIF;
            case 1:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.create(Typeface.SERIF, Typeface.BOLD);
            default:
                return Typeface.MONOSPACE;
        }
    }

    /**
     * Clears the bitmap to transparent so the background drawn by draw shows through, then
     * repaints the whole static face. Every size derives from the integer half of getClockSize().
     * The centre comes from the bitmap height and is used for both axes. A single calendar read
     * drives the slots, the digital time and the hands, so they agree, and that moment stays on
     * the bitmap until the next redraw.
     */
    public static void drawDial(Context context, ClockSettings clockSettings) {
        int clocksize = clockSettings.getClockSize();
        // The halving is integer division, so a height of 401 gives a centre of 200.0.
        float clockCenter = clockSettings.clockBitmap.getHeight() / 2;
        clockSettings.clockBitmap.eraseColor(Color.TRANSPARENT);
        Canvas dialCanvas = new Canvas(clockSettings.clockBitmap);
        Paint pBlack = new Paint();
        pBlack.setAntiAlias(true);
        pBlack.setStrokeCap(Paint.Cap.ROUND);
        pBlack.setTextAlign(Paint.Align.CENTER);
        pBlack.setTypeface(getTypeface(clockSettings.typefaceIndex));
        // With a half size of 200: numbers sit at radius 162. Long ticks run from the rim in to
        // 190, short ticks to 196. Long ticks are about 4.4 px wide and short ones about 1.33 px.
        // The logo baseline is 70 px above centre, and numbers are 40 px.
        float labelRadius = (clocksize / 2) * 0.81f;
        float tickLongRadius = (clocksize / 2) * 0.95f;
        float tickShortRadius = (clocksize / 2) * 0.98f;
        float tickLongThicknessRatio = (clocksize / 2) / 45f;
        float tickShortThicknessRatio = (clocksize / 2) / 150f;
        float dateTextProportionalYOffset = (clocksize / 2) * 0.35f;
        pBlack.setTextSize((clocksize / 2) / 5f);
        Rect timeYOffsetBounds = new Rect();
        Rect dateYOffsetBounds = null;
        // The height of a capital A at numeral size is used to centre numbers vertically on their
        // radius and to nudge some of them sideways.
        pBlack.getTextBounds("A", 0, 1, timeYOffsetBounds);
        LinearGradient lg0;
        LinearGradient lg1;
        LinearGradient lg2;
        // Each gradient runs vertically from the dial top to the centre and then mirrors, so the
        // lower half repeats the upper half reversed. lg0 paints ticks and numbers, lg1 the text,
        // and lg2 the hands. Without gradients the paint changes solid colour at the same stages.
        if (clockSettings.showGradient) {
            lg0 = new LinearGradient(0, clockCenter - (clocksize / 2), 0, clockCenter,
                    clockSettings.gradientStartColor, clockSettings.color1, Shader.TileMode.MIRROR);
            lg1 = new LinearGradient(0, clockCenter - (clocksize / 2), 0, clockCenter,
                    clockSettings.gradientStartColor, clockSettings.textColor, Shader.TileMode.MIRROR);
            lg2 = new LinearGradient(0, clockCenter - (clocksize / 2), 0, clockCenter,
                    clockSettings.gradientStartColor, clockSettings.currentColor, Shader.TileMode.MIRROR);
            pBlack.setShader(lg0);
        } else {
            pBlack.setColor(clockSettings.color1);
            lg1 = null;
            lg2 = null;
        }
        //draw ticks and hour labels
        for (int i = 0; i < 60; i++) {
            float angleDegrees = i * 6;
            float radians = (angleDegrees * 0.017453292f);
            float tickStartX = computeX(radians, (clocksize / 2), clockCenter, clockCenter);
            float tickStartY = computeY(radians, (clocksize / 2), clockCenter, clockCenter);
            float tickFinishX;
            float tickFinishY;
            int modBy5 = i % 5;
            if (modBy5 == 0) {
                tickFinishX = computeX(radians, tickLongRadius, clockCenter, clockCenter);
                tickFinishY = computeY(radians, tickLongRadius, clockCenter, clockCenter);
                pBlack.setStrokeWidth(tickLongThicknessRatio);
            } else {
                tickFinishX = computeX(radians, tickShortRadius, clockCenter, clockCenter);
                tickFinishY = computeY(radians, tickShortRadius, clockCenter, clockCenter);
                pBlack.setStrokeWidth(tickShortThicknessRatio);
            }
            dialCanvas.drawLine(tickStartX, tickStartY, tickFinishX, tickFinishY, pBlack);
            if (modBy5 == 0) {
                int num = i / 5;
                // Hour index 0 is labelled 12. For example, i = 15 gives num 3 at 90 degrees,
                // right of centre.
                String aTickLabel = String.valueOf((num == 0) ? 12 : num);
                float labelShiftX = 0.0f;
                // Numbers 1 to 4 shift right, and 5 and 6 shift left, by a fraction of the letter
                // height; the others stay put. The division is integer, so a height of 28 gives
                // shifts of 28/16 = 1 or 28/8 = 3 px.
                switch (num) {
                    case 1:
                    case 2:
                        labelShiftX = timeYOffsetBounds.height() / 16;
                        break;
                    case 3:
                    case 4:
                        labelShiftX = timeYOffsetBounds.height() / 8;
                        break;
                    case 5:
                        labelShiftX = (-timeYOffsetBounds.height()) / 16;
                        break;
                    case 6:
                        labelShiftX = (-timeYOffsetBounds.height()) / 8;
                        break;
                }
                // Adding half the letter height moves the baseline down, centring the glyph on its
                // point at labelRadius.
                dialCanvas.drawText(aTickLabel, computeX(radians, labelRadius, clockCenter, clockCenter) + labelShiftX, ((float) (timeYOffsetBounds.height() / 2)) + computeY(radians, labelRadius, clockCenter, clockCenter), pBlack);
            }
        }
        // The text colour now applies to the logo, the zone title, the slots and the digital time.
        if (clockSettings.showGradient) {
            pBlack.setShader(lg1);
        } else {
            pBlack.setColor(clockSettings.textColor);
        }
        // logo text
        pBlack.setTextSize((clocksize / 2) / 12f);
        dialCanvas.drawText(clockSettings.logoText, clockCenter, (clockCenter - dateTextProportionalYOffset) - pBlack.descent(), pBlack);
        Calendar calendar = Calendar.getInstance();
        if (clockSettings.customTimeZone) {
            // When customTimeZone is set, the clock shows UTC plus timeZoneOffset ms. The device's
            // offset at this moment includes DST. The shifted calendar drives the slots, the
            // digital time and the hands.
            calendar.add(Calendar.MILLISECOND, clockSettings.timeZoneOffset - TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
            String clockTitle = clockSettings.timeZoneName;
            // The zone title sits 0.6 half sizes below the centre.
            dialCanvas.drawText(clockTitle, clockCenter, clockCenter + ((clocksize / 2) * 0.60f) - pBlack.descent(), pBlack);
        }
        // Slot values: 0 blank, 1 weekday, 2 battery percent, 3 month, 4 day of month; any other
        // value is blank. The dates come from the possibly shifted calendar and use the default
        // locale.
        for (int i2 = 0; i2 < clockSettings.slotValues.length; i2++) {
            SimpleDateFormat dFormat = null;
            String dateInf = "";
            switch (clockSettings.slotValues[i2]) {
                case 0:
                    break;
                case 1:
                    dFormat = new SimpleDateFormat("EEE");
                    break;
                case 2:
                    dateInf = getBatteryPercent(context) + "%";
                    break;
                case 3:
                    dFormat = new SimpleDateFormat("MMM");
                    break;
                case 4:
                    dFormat = new SimpleDateFormat("dd");
                    break;
                default:
                    break;
            }
            if (dFormat != null) {
                dateInf = dFormat.format(calendar.getTime());
            }
            // Each slot is upper-cased, has dots removed and is cut to three characters. For
            // example, "100%" battery becomes "100", and "Sept." would become "SEP".
            String dateString = dateInf.toUpperCase().replace(".","");

            if (dateString.length() > 3) {
                dateString = dateString.substring(0, 3);
            }
            pBlack.setTextSize((clocksize / 2) / 7.0f);
            // The bounds of A at slot size are measured once, on the first slot, and reused to
            // centre every slot vertically on the midline.
            if (dateYOffsetBounds == null) {
                dateYOffsetBounds = new Rect();
                pBlack.getTextBounds("A", 0, 1, dateYOffsetBounds);
            }
            dialCanvas.drawText(dateString, (labelOffsets[i2] * (clocksize / 2)) + clockCenter, clockCenter + ((float) (dateYOffsetBounds.height() / 2)), pBlack);
            // the AM/PM marker below measures against these bounds
            timeYOffsetBounds = dateYOffsetBounds;
        }
        //Digital time
        if (clockSettings.showDigitalTime) {
            String time24Format = "HH:mm";
            String time12Format = "hh:mm";
            boolean is24Format = DateFormat.is24HourFormat(context);
            String timeFormat = is24Format ? time24Format : time12Format;
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            String time = sdf.format(calendar.getTime());
            pBlack.setTextAlign(Paint.Align.CENTER);
            pBlack.setTextSize((clocksize / 2) / 7f);
            float widthNow = pBlack.measureText(time);
            float dateYOffset =(clocksize / 2) * 0.40f;
            float timeYOffset = clockCenter + dateYOffset;
            dialCanvas.drawText(time, clockCenter, timeYOffset, pBlack);
            // In 12-hour mode the marker starts at the right edge of the centred time. It is
            // raised by the difference between the earlier letter height and its own, so its top
            // lines up with the digits.
            if (!is24Format) {
                //AM/PM marker
                sdf = new SimpleDateFormat("a");
                String ampm = sdf.format(calendar.getTime());
                if (ampm.length() > 2) ampm = ampm.substring(0, 2);
                pBlack.setTextSize((clocksize / 2) / 12f);
                pBlack.setTextAlign(Paint.Align.LEFT);
                // The height must be read before getTextBounds, because that call overwrites the
                // same Rect, which may also be dateYOffsetBounds.
                int digitsHeight = timeYOffsetBounds.height();
                pBlack.getTextBounds("A", 0, 1, timeYOffsetBounds);
                dialCanvas.drawText(ampm, clockCenter + widthNow / 2, (timeYOffset - (digitsHeight - timeYOffsetBounds.height())), pBlack);
                pBlack.setTextAlign(Paint.Align.CENTER);
            }
        }
        // Without a gradient, the hands and hub get a soft drop shadow.
        if (clockSettings.showGradient) {
            pBlack.setShader(lg2);
        } else {
            setShadow(pBlack, clocksize / 2);
            pBlack.setColor(clockSettings.currentColor);
        }
        //Hands
        //Hour hand


        float hour = calendar.get(Calendar.HOUR);
        if (hour > 12) hour -= 12;
        int minute = calendar.get(Calendar.MINUTE);

        float angleDegrees = ((hour + minute / 60F) * 360 / 12);
        float angleRadians = (angleDegrees * 0.017453292f);
        float hourDialRadius = 0.60f;
        float hourX = computeX(angleRadians, hourDialRadius * (clocksize / 2), clockCenter, clockCenter);
        float hourY = computeY(angleRadians, hourDialRadius * (clocksize / 2), clockCenter, clockCenter);
        // For a half size of 200, the hour hand is 120 px long and 10 px thick; the minute hand is
        // 170 px long and 8 px thick.
        float hourHandThickness = (clocksize / 2) / 20.0f;
        pBlack.setStrokeWidth(hourHandThickness);

        dialCanvas.drawLine(hourX, hourY, clockCenter, clockCenter, pBlack);
        //Minute hand
        angleRadians = (minute * 6 * 0.017453292f);
        float minuteDialRadius = 0.85f;
        float minuteX = computeX(angleRadians, minuteDialRadius * (clocksize / 2), clockCenter, clockCenter);
        float minuteY = computeY(angleRadians, minuteDialRadius * (clocksize / 2), clockCenter, clockCenter);
        pBlack.setStrokeWidth((clocksize / 2) / 25f);
        dialCanvas.drawLine(minuteX, minuteY, clockCenter, clockCenter, pBlack);
        // STROKE stays set from here on, so the hub ring and the centre circle below are both
        // drawn as outlines.
        pBlack.setStyle(Paint.Style.STROKE);
        //hand circle
        dialCanvas.drawCircle(clockCenter, clockCenter, hourHandThickness, pBlack);
        //center circle
        if (clockSettings.showGradient) {
            pBlack.setShader(new LinearGradient(0, clockCenter - (clocksize / 2), 0, clockCenter, clockSettings.gradientStartColor, clockSettings.color2, Shader.TileMode.MIRROR));
        } else {
            pBlack.setColor(clockSettings.color2);
            // The shadow is cleared so the centre circle is drawn without one.
            pBlack.clearShadowLayer();
        }
        dialCanvas.drawCircle(clockCenter, clockCenter, ((float) (clocksize / 2)) / 28.0f, pBlack);

    }

    /**
     * Copies the bitmap unscaled, centred on the canvas and moved by the settings' offsets. For
     * example, a 1080 px wide canvas, a 400 px bitmap and a zero offset put the left edge at 340.
     */
    public static void drawFaceBitmap(Canvas canvas, ClockSettings clockSettings) {
        int hsize = clockSettings.clockBitmap.getHeight();

        int xfix = (canvas.getWidth() - hsize) / 2;
        int xfix1 = clockSettings.getOffsetX(canvas);
        int yfix = (canvas.getHeight() - hsize) / 2;
        int yfix1 = clockSettings.getOffsetY(canvas);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(clockSettings.clockBitmap,
                new Rect(
                        0, 0, hsize, hsize
                ), new Rect(
                        xfix + xfix1, yfix + yfix1,
                        xfix + hsize + xfix1, yfix + hsize + yfix1
                ),
                paint
        );
    }

    /**
     * Draws the background, the cached dial bitmap and the second hand onto the canvas
     */
    public static void draw(Canvas canvasIncoming, ClockSettings clockSettings, Context context) {
        //check time and update bitmap
        Calendar calendar = Calendar.getInstance();
        // drawnMinute holds the last drawn minute, so the costly dial redraw runs at most once per
        // minute.
        if (calendar.get(Calendar.MINUTE) != clockSettings.drawnMinute) {
            clockSettings.drawnMinute = calendar.get(Calendar.MINUTE);
            drawDial(context, clockSettings);
        }
        //draw background plain
        if (clockSettings.backgroundMode == 0 || clockSettings.backgroundBitmap == null) {
            canvasIncoming.drawColor(clockSettings.backgroundColor);
        }
        //draw background bitmap
        else {
            canvasIncoming.drawBitmap(clockSettings.backgroundBitmap, 0, 0, null);
        }
        //Draw Bitmap with Dial
        drawFaceBitmap(canvasIncoming, clockSettings);
        //Draw second hand
        if (clockSettings.showSecondHand) drawHands(canvasIncoming, clockSettings);
    }


    /**
     * The blur and both offsets equal 1% of the given size, so a half size of 200 gives 2 px down
     * and right, in black at 96/255 alpha.
     */
    static void setShadow(Paint pBlack, float clocksize) {
        float shadowRadius = clocksize * 0.01f;
        pBlack.setShadowLayer(shadowRadius, shadowRadius, shadowRadius,
                Color.argb(96, 0, 0, 0));
    }

    /**
     * Screen y grows downward, so cos is subtracted: radians 0 gives the top point, centerY -
     * radius, and pi gives the bottom.
     */
    public static float computeY(float radians, float radius, float centerX, float centerY) {
        return (centerY - (radius * ((float) Math.cos(radians))));
    }

    /**
     * Draws the second hand
     */
    public static void drawHands(Canvas canvas, ClockSettings clockSettings) {
        int clocksize = clockSettings.getClockSize();
        // The centre takes the same offsets as drawFaceBitmap, so the second hand pivots on the
        // dial's hub.
        float centerX = (canvas.getWidth() / 2) + clockSettings.getOffsetX(canvas);
        float centerY = (canvas.getHeight() / 2) + clockSettings.getOffsetY(canvas);
        // The time is read fresh on each call, so the second hand advances on every draw while the
        // dial bitmap changes only per minute.
        Calendar calendar = Calendar.getInstance();
        Paint pBlack = new Paint();
        pBlack.setAntiAlias(true);
        pBlack.setStrokeCap(Paint.Cap.ROUND);
        //Second hand

        LinearGradient lgSeconds;
        if (clockSettings.showGradient) {
            lgSeconds = new LinearGradient(0, centerY - (clocksize / 2), 0, centerY,
                    clockSettings.gradientStartColor, clockSettings.color2, Shader.TileMode.MIRROR);
            pBlack.setShader(lgSeconds);
        } else {
            pBlack.setColor(clockSettings.color2);
            setShadow(pBlack, clocksize / 2);
        }
        // Fifteen seconds gives 90 degrees, pointing right.
        int second = calendar.get(Calendar.SECOND);
        float angleDegrees = second * 6;
        float angleRadians = (angleDegrees * 0.017453292f);
        float mainDialRadius = 0.9f;
        float mainX = computeX(angleRadians, mainDialRadius * (clocksize / 2), centerX, centerY);
        float mainY = computeY(angleRadians, mainDialRadius * (clocksize / 2), centerX, centerY);
        // For a half size of 200, the front is 4 px wide and the rear stub about 6.7 px.
        pBlack.setStrokeWidth((clocksize / 2) / 50f);
        canvas.drawLine(mainX, mainY, centerX, centerY, pBlack);
        //Rear of second hand
        angleRadians = angleRadians + (float) Math.PI;
        float rearDialRadius = 0.33f;
        float rearX = computeX(angleRadians, rearDialRadius * (clocksize / 2), centerX, centerY);
        float rearY = computeY(angleRadians, rearDialRadius * (clocksize / 2), centerX, centerY);
        pBlack.setStrokeWidth((clocksize / 2) / 30f);
        canvas.drawLine(rearX, rearY, centerX, centerY, pBlack);
        //center circle
        canvas.drawCircle(centerX, centerY, ((float) (clocksize / 2)) / 28.0f, pBlack);
    }

}
