/*
 * Robolectric tests for the live wallpaper engine, run on a surface holder subclass that draws
 * every frame into one 400x600 bitmap and counts posted frames. start() creates the service and
 * engine, plants that holder in the engine, then makes the lifecycle calls in platform order:
 * create, surface changed, visible. The main looper is advanced in virtual time to count frames:
 * one per second with the second hand, none between minutes without it, and none while hidden or
 * after destroy. Other tests check that preference edits show on the next frame and that double
 * tap and interval announcements reach the shared text-to-speech engine.
 */
package com.alnozo.blackanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockLiveServiceTest {

    /** The host's surface: frames are drawn into a bitmap and counted when posted. */
    static class Surface extends BaseSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        int posted;

        public Canvas lockCanvas() {
            // Every lock returns a canvas on the same bitmap, so the last frame's pixels stay
            // readable through pixel().
            return new Canvas(bitmap);
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            // Only counts the frame; its pixels are already in the bitmap.
            posted++;
        }

        /**
         * Allowing the lock lets the engine draw; the remaining holder callbacks do nothing.
         */
        public boolean onAllowLockCanvas() {
            return true;
        }

        public void onUpdateSurface() {
        }

        public void onRelayoutContainer() {
        }

        public boolean isCreating() {
            return false;
        }

        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    /**
     * The same default preferences the engine reads, so edits made here reach its face, as
     * settingsChangeShowsOnTheNextFrame checks.
     */
    SharedPreferences prefs;
    Surface surface = new Surface();
    ClockLiveService.ClockEngine engine;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Creates the service and its engine as Android does, on a 400x600 surface. */
    void start() throws Exception {
        ClockLiveService service = Robolectric.setupService(ClockLiveService.class);
        engine = (ClockLiveService.ClockEngine) service.onCreateEngine();
        // The engine's getSurfaceHolder returns WallpaperService.Engine's private mSurfaceHolder,
        // which the platform normally fills; reflection makes it this test surface.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, surface);
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 400, 600);
        engine.onVisibilityChanged(true);
        // Runs the work due now, which draws the first frame.
        ShadowLooper.idleMainLooper();
    }

    int pixel(int x, int y) {
        return surface.bitmap.getPixel(x, y);
    }

    @Test
    public void drawsFaceAndSecondHandForTheSurfaceAndTicksWhileVisible() throws Exception {
        start();
        // The dial is min(400, 600) square, size 95: radius 188 around (200, 300).
        assertEquals(400, engine.face.clockBitmap.getWidth());
        assertEquals(Color.BLACK, pixel(5, 5));
        assertEquals(Color.WHITE, pixel(200, 116));    // the 12 o'clock tick
        assertEquals(Color.RED, pixel(200, 300));      // the second hand's hub

        int frames = surface.posted;
        // Three seconds of virtual time give exactly three more frames, one tick per second while
        // visible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(frames + 3, surface.posted);

        engine.onVisibilityChanged(false);
        // While hidden, the engine posts nothing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(frames + 3, surface.posted);

        // A surface destroyed and made again ticks on once the wallpaper is visible again.
        engine.onSurfaceDestroyed(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 400, 600);
        engine.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();
        frames = surface.posted;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(frames + 3, surface.posted);
        // After onDestroy, no further frame is posted, so no tick is left pending on the looper.
        engine.onDestroy();
        frames = surface.posted;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(frames, surface.posted);
    }

    @Test
    public void withoutSecondHandRedrawsOnlyWhenTheMinuteChanges() throws Exception {
        // commit() writes synchronously, so the engine already reads false when it is created.
        prefs.edit().putBoolean("show_second_hand", false).commit();
        start();
        assertNotEquals(Color.RED, pixel(200, 300));
        int frames;
        int minute;
        // Waits three seconds at a time within one minute; a minute change during the wait would
        // cause a valid redraw, so that window is retried.
        do {
            minute = Calendar.getInstance().get(Calendar.MINUTE);
            frames = surface.posted;
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        } while (minute != Calendar.getInstance().get(Calendar.MINUTE));
        assertEquals(frames, surface.posted);

        // The minute last drawn is no longer the current one.
        engine.face.drawnMinute = (minute + 1) % 60;
        // Within one second, the engine sees that drawnMinute no longer matches and posts exactly
        // one frame.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(frames + 1, surface.posted);
    }

    @Test
    public void settingsChangeShowsOnTheNextFrame() throws Exception {
        start();
        // color_1 recolours the ticks that were white, size 50 shrinks the dial and dx 100 moves
        // it right.
        prefs.edit().putInt("color_1", 0x00ff00).putInt("size", 50).putInt("dx", 100).commit();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Size 50 gives radius 99; dx 100 moves the centre by (400 - 199) / 2 to x 300.
        assertEquals(Color.GREEN, pixel(300, 300 - 97));
        // The old tick position is now plain background.
        assertEquals(Color.BLACK, pixel(200, 116));
    }

    @Test
    public void doubleTapSpeaksTheTimeWhenSwitchedOn() throws Exception {
        start();
        // ClockSettings.tts is static and shared across engines and tests, so its last text is
        // cleared first.
        shadowOf(ClockSettings.tts).clearLastSpokenText();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A single touch-down speaks nothing; the second one with the same event time counts as
        // the double tap.
        engine.onTouchEvent(down);
        assertNull(shadowOf(ClockSettings.tts).getLastSpokenText());
        engine.onTouchEvent(down);
        // Spoken text is hour:minute with an optional AM or PM, e.g. 9:05AM or 21:05.
        assertTrue(shadowOf(ClockSettings.tts).getLastSpokenText().matches("\\d{1,2}:\\d\\d(AM|PM)?"));

        shadowOf(ClockSettings.tts).clearLastSpokenText();
        // With tts_double_tap off, the same double tap stays silent.
        prefs.edit().putBoolean("tts_double_tap", false).commit();
        engine.onTouchEvent(down);
        engine.onTouchEvent(down);
        assertNull(shadowOf(ClockSettings.tts).getLastSpokenText());
    }

    @Test
    public void intervalSpeaksAtSecondZeroOfEachMultipleOfItsMinutes() throws Exception {
        // An interval of 15 minutes; announceAtInterval is then called with hand-set times rather
        // than waiting for the clock.
        prefs.edit().putString("tts_by_interval_string", "15").commit();
        start();
        shadowOf(ClockSettings.tts).clearLastSpokenText();
        Calendar time = Calendar.getInstance();
        // Minute 31 is not a multiple of 15, and minute 30 at second 1 is past second zero, so
        // neither speaks.
        time.set(Calendar.MINUTE, 31);
        time.set(Calendar.SECOND, 0);
        engine.face.announceAtInterval(RuntimeEnvironment.getApplication(), time);
        time.set(Calendar.MINUTE, 30);
        time.set(Calendar.SECOND, 1);
        engine.face.announceAtInterval(RuntimeEnvironment.getApplication(), time);
        assertNull(shadowOf(ClockSettings.tts).getLastSpokenText());
        time.set(Calendar.SECOND, 0);
        // 30:00 is a multiple of 15 at second zero, so the time is spoken.
        engine.face.announceAtInterval(RuntimeEnvironment.getApplication(), time);
        assertTrue(shadowOf(ClockSettings.tts).getLastSpokenText().matches("\\d{1,2}:\\d\\d(AM|PM)?"));

        shadowOf(ClockSettings.tts).clearLastSpokenText();
        // The new interval takes effect on the same face without restarting the engine; 0 means no
        // announcement even at 30:00.
        prefs.edit().putString("tts_by_interval_string", "0").commit();
        engine.face.announceAtInterval(RuntimeEnvironment.getApplication(), time);
        assertNull(shadowOf(ClockSettings.tts).getLastSpokenText());
    }
}
