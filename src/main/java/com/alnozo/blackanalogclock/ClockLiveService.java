/*
 * Runs the clock as a live wallpaper. Each engine keeps its own ClockSettings and drives redraws
 * through a Handler loop: tickRunnable reschedules itself one second later, then calls drawFrame.
 * drawFrame locks the surface canvas, rebuilds the bitmap when the size no longer matches, and
 * hands drawing to ClockDrawer. Surface and visibility callbacks start and stop this loop. Any
 * preference change reloads the settings, and a single TextToSpeech in ClockSettings is created by
 * the first engine that finds it null.
 */
package com.alnozo.blackanalogclock;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;

public class ClockLiveService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return (new ClockEngine());
    }

    public class ClockEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener {
        /**
         * Starts true; scheduleTick posts the next tick only while this is set.
         */
        private boolean visible = true;
        private final Handler handler = new Handler();
        ClockSettings face = new ClockSettings();


        public ClockEngine() {

        }

        /**
         * The interval announcement runs on every tick, even when the minute check below skips
         * drawing.
         */
        void drawFrame() {
            Calendar now = Calendar.getInstance();
            face.announceAtInterval(getApplicationContext(), now);
            // Without a second hand, only redraw when the minute differs from drawnMinute, the
            // minute last drawn (-1 forces a redraw)
            if (!face.showSecondHand && (now.get(Calendar.MINUTE) == face.drawnMinute)) {
                return;
            }

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();

                if (canvas != null) {
                    // The bitmap is compared to the shorter canvas side. For example, a 1080x1920
                    // canvas and a rotated 1920x1080 canvas both give 1080, so rotating alone does
                    // not rebuild it.
                    if ((face.clockBitmap == null) || (face.clockBitmap.getWidth() != Math.min(canvas.getWidth(), canvas.getHeight()))) {
                        face.ensureClockBitmap(canvas.getWidth(), canvas.getHeight());
                        face.resetBackground(canvas.getWidth(), canvas.getHeight());
                        // The rebuilt bitmap is blank, so -1 makes this frame count as a new
                        // minute.
                        face.drawnMinute = -1;
                    }
                    ClockDrawer.draw(canvas, face, getApplicationContext());
                }
                // unlockCanvasAndPost is called only when lockCanvas returned a canvas.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            } catch (Throwable e) {
            }
        }

        /**
         * Scheduling before drawing keeps the loop alive even when drawFrame returns early or
         * fails.
         */
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleTick();
                drawFrame();
            }
        };

        protected void scheduleTick() {
            // Removing first leaves at most one pending tick when several callbacks call this in a
            // row.
            handler.removeCallbacks(tickRunnable);

            if (visible)
                handler.postDelayed(tickRunnable, 1000);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // The TextToSpeech is static and shared by all engines. It is created only when none
            // exists yet, with this engine as its init listener.
            if (ClockSettings.tts == null)
                ClockSettings.tts = new TextToSpeech(getApplicationContext(), this);
            face.loadPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            // Registered here and unregistered in onDestroy, so the listener lives as long as the
            // engine.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
            handler.removeCallbacks(tickRunnable);
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Every key change reloads all settings, then refreshes the background.
            face.loadPreferences(prefs);
            face.updateBackground();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // A new surface size rebuilds the bitmap and background, forces a full redraw, and
            // restarts ticking.
            face.ensureClockBitmap(width, height);
            face.resetBackground(width, height);
            face.drawnMinute = -1;
            scheduleTick();
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops scheduleTick from posting again if a tick is already running.
            visible = false;
            handler.removeCallbacks(tickRunnable);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every ACTION_DOWN is passed to face.onDoubleTap.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                face.onDoubleTap(getApplicationContext());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Returning to view forces a full redraw at once, even when the minute has not
                // changed.
                face.drawnMinute = -1;
                handler.post(tickRunnable);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }


        @Override
        public void onInit(int status) {

        }
    }
}
