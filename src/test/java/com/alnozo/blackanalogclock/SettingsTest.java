/*
 * Robolectric tests for the settings screens. Preferences is checked for its defaults, for
 * summaries that follow values, for its links to the size and features screens, and for the colour
 * picker, which stores only on OK. SizeClass is driven by its seek bar and by touches on its
 * ClockModel preview. It stores size, dx and dy on OK, or after a loaded interstitial closes.
 * ClockFeatures picks a code for each of four info slots with spinners. Each screen edits its
 * preview face first and writes the default preferences only when OK is pressed.
 */
package com.alnozo.blackanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the row of this key in the settings list. */
    static void click(Preferences activity, String key) {
        // Finds the adapter row whose item is the very Preference object for the key and clicks it
        // as a user would; fails if the key has no row.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void rowsHoldTheDefaultsAndSummariesFollowTheValues() {
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        assertTrue(((CheckBoxPreference) activity.findPreference("show_second_hand")).isChecked());
        assertTrue(!((CheckBoxPreference) activity.findPreference("show_gradient")).isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("tts_double_tap")).isChecked());
        // Stored defaults are RGB ints without an alpha byte; a colour saved from the picker
        // carries 0xff alpha, as 0xff123456 below shows.
        assertEquals(0xffffff, prefs.getInt("color_1", 0));
        assertEquals(0xff0000, prefs.getInt("color_2", 0));
        assertEquals(0xff80, prefs.getInt("color_text", 0));
        assertEquals("Eye Catcher", activity.findPreference("logo_text").getSummary());
        assertEquals("", activity.findPreference("tts_by_interval_string").getSummary());

        ((EditTextPreference) activity.findPreference("logo_text")).setText("Night");
        ((ListPreference) activity.findPreference("tts_by_interval_string")).setValue("30");
        // Summaries follow values set in code, not only those entered through the dialogs.
        assertEquals("Night", activity.findPreference("logo_text").getSummary());
        assertEquals("30", activity.findPreference("tts_by_interval_string").getSummary());

        // Rows that open other screens: size and alignment lead to SizeClass, features to
        // ClockFeatures.
        click(activity, "align_size");
        assertEquals(SizeClass.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, "features");
        assertEquals(ClockFeatures.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourPickerStoresOnOkOnly() {
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        click(activity, "color_1");
        // The bars start from color_1's default white, so red reads 255.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar r = (SeekBar) dialog.findViewById(R.id.seekBarR);
        SeekBar g = (SeekBar) dialog.findViewById(R.id.seekBarG);
        SeekBar b = (SeekBar) dialog.findViewById(R.id.seekBarB);
        assertEquals(255, r.getProgress());

        dialog.findViewById(998).performClick();        // the green preset
        assertEquals(0, r.getProgress());
        assertEquals(255, g.getProgress());
        dialog.findViewById(1012).performClick();       // the lightest of its gradient
        assertEquals(255, g.getProgress());
        // The lightest shade of green keeps green at 255 and raises red and blue equally, above
        // 200.
        assertTrue(r.getProgress() > 200 && r.getProgress() == b.getProgress());

        r.setProgress(0x12);
        g.setProgress(0x34);
        b.setProgress(0x56);
        // OK stores the three bars as an opaque colour: 0x12, 0x34 and 0x56 become 0xff123456, and
        // the row's swatch shows the same value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xff123456, prefs.getInt("color_1", 0));
        PreferenceColor row = (PreferenceColor) activity.findPreference("color_1");
        assertEquals(0xff123456, ((ColorDrawable) row.colorView.findViewById(R.id.color).getBackground()).getColor());

        click(activity, "color_1");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarR)).setProgress(0xff);
        // Cancel drops the changed red bar, so the stored colour stays 0xff123456.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xff123456, prefs.getInt("color_1", 0));
    }

    static void touch(ClockModel clock, float x, float y) {
        // A single ACTION_DOWN at view coordinates is enough to move the clock, as the asserts
        // below show.
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void sizeAndPositionAreSetThenStoredOnOk() {
        SizeClass activity = Robolectric.buildActivity(SizeClass.class).setup().get();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBarSize);
        // The default size 95 shows as 75 and progress 30 gives size 50, so size = progress + 20.
        assertEquals(75, bar.getProgress());
        bar.setProgress(30);
        assertEquals(50, activity.clock.face.size);

        ClockModel clock = activity.clock;
        // Touching the bottom-right corner sets both offsets to 100, the largest value.
        touch(clock, clock.getWidth(), clock.getHeight());
        assertEquals(100, clock.face.dx);
        assertEquals(100, clock.face.dy);
        activity.findViewById(R.id.center_vertical).performClick();
        assertEquals(0, clock.face.dy);
        // The top edge gives dy -100; dx from this touch is reset by the next centring button.
        touch(clock, clock.getWidth() / 4, 0);
        assertEquals(-100, clock.face.dy);
        activity.findViewById(R.id.center_horizontal).performClick();
        assertEquals(0, clock.face.dx);
        // At 5/8 of the width the clock moves right but not fully, so dx lies strictly between 0
        // and 100.
        touch(clock, clock.getWidth() * 5 / 8, 0);

        int dx = clock.face.dx;
        assertTrue(dx > 0 && dx < 100);
        // With no interstitial loaded, OK writes size, dx and dy at once and finishes.
        activity.findViewById(R.id.ok).performClick();
        assertEquals(50, prefs.getInt("size", 0));
        assertEquals(dx, prefs.getInt("dx", 0));
        assertEquals(-100, prefs.getInt("dy", 0));
        assertTrue(activity.isFinishing());

        // With an interstitial loaded, OK shows it and the values are stored when it closes.
        activity = Robolectric.buildActivity(SizeClass.class).setup().get();
        final AdListener[] listener = new AdListener[1];
        // Overrides report the ad as loaded and capture the listener the activity registers, so
        // the test can close the ad itself.
        activity.interstitialAd = new InterstitialAd(activity) {
            public boolean isLoaded() {
                return true;
            }

            public void setAdListener(AdListener adListener) {
                listener[0] = adListener;
            }
        };
        // Preferences are cleared so that the values checked below can only come from the close
        // callback.
        prefs.edit().clear().commit();
        activity.findViewById(R.id.ok).performClick();
        // While the ad shows, nothing is stored and the screen stays open.
        assertTrue(!activity.isFinishing());
        listener[0].onAdClosed();
        assertEquals(50, prefs.getInt("size", 0));
        assertEquals(dx, prefs.getInt("dx", 0));
        assertEquals(-100, prefs.getInt("dy", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoSlotsArePickedAndStoredOnOk() {
        ClockFeatures activity = Robolectric.buildActivity(ClockFeatures.class).setup().get();
        Spinner first = (Spinner) activity.findViewById(R.id.slot_0);
        Spinner last = (Spinner) activity.findViewById(R.id.slot_3);
        // Each spinner offers five codes; slot 0 starts on the weekday and slot 3 on the date.
        assertEquals(5, first.getCount());
        assertEquals(activity.getString(R.string.pref_day_of_week), first.getSelectedItem());
        assertEquals(activity.getString(R.string.pref_show_date), last.getSelectedItem());

        first.setSelection(0);
        last.setSelection(2);
        // Selection listeners run from the looper and update the preview face's slotValues before
        // OK.
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.clock.face.slotValues[0]);
        assertEquals(2, activity.clock.face.slotValues[3]);

        activity.findViewById(R.id.ok).performClick();
        assertEquals(0, prefs.getInt("slot_0", -1));
        // slot_1 was never changed, so 2 is its default code, written on OK with the others.
        assertEquals(2, prefs.getInt("slot_1", -1));
        assertEquals(2, prefs.getInt("slot_3", -1));
        assertTrue(activity.isFinishing());
    }
}
