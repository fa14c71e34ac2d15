/*
 * Shows the clock face inside an activity layout. It loads ClockSettings from default preferences
 * when constructed, rebuilds the bitmap and background when its size changes, and passes drawing
 * to ClockDrawer. Touch dragging moves the face only when touchEnabled is set.
 */
package com.alnozo.blackanalogclock;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClockModel extends View {
    ClockSettings face = new ClockSettings();
    /**
     * While false, touches go to the default View handling and the offsets stay unchanged.
     */
    boolean touchEnabled = false;

    public ClockModel(Context context, AttributeSet attrs) {
        super(context, attrs);
        face.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        // On API 11 and later the view draws in a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("AC7", "onDraw " + face.drawnMinute);
        ClockDrawer.draw(canvas, face, getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        face.ensureClockBitmap(w, h);
        face.resetBackground(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled)
            return super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The offset is the touch distance from the centre, scaled by the free margin to a
            // percentage. For example, width 1000, clock size 600 and x 700 give (700-500)*100/200
            // = 100; the next line clamps it to -100..100.
            face.dx = (x - getWidth() / 2) * 100 / ((getWidth() - face.getClockSize()) / 2);
            face.dx = Math.max(-100, Math.min(100, face.dx));
            face.dy = (y - getHeight() / 2) * 100 / ((getHeight() - face.getClockSize()) / 2);
            face.dy = Math.max(-100, Math.min(100, face.dy));
            invalidate();
        }
        return true;
    }
}
