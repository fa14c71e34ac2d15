/*
 * Shows a modal colour chooser for a PreferenceColor. Red, green and blue seek bars set the
 * colour, and a swatch previews it. A preset row picks a base colour, and a second row shows
 * shades from black through that base to white. Swatches carry their colour as decimal text and
 * are told apart by view id. OK writes the seek-bar colour to the preference, and Cancel leaves it
 * unchanged.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog implements View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {
    /**
     * These RGB values carry no alpha; Color.BLACK is OR-ed in when they are painted, which makes
     * them opaque. Their count also sets the number of shade swatches and the width of the
     * gradient bitmap.
     */
    final static int[] presetColors = {
            0x808080, 0x00FF00, 0xFF00FF, 0x8000FF, 0x0000FF, 0x0080FF, 0x00FFFF,
            0x00FF80, 0xFF0080, 0x80FF00, 0xFFFF00, 0xFF8000, 0xFF0000,
    };
    View v;
    SeekBar r;
    SeekBar g;
    SeekBar b;
    TextView nowColorView;

    @SuppressLint({"WrongConstant", "ResourceType"})
    ColorPickerDialog(Context c, final PreferenceColor defValue) {
        AlertDialog.Builder adb = new AlertDialog.Builder(c);
        LayoutInflater ltf = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = ltf.inflate(R.layout.colors, null);
        r = v.findViewById(R.id.seekBarR);
        g = v.findViewById(R.id.seekBarG);
        b = v.findViewById(R.id.seekBarB);
        nowColorView = v.findViewById(R.id.textView);
        setColor(defValue.getColor());
        r.setOnSeekBarChangeListener(this);
        g.setOnSeekBarChangeListener(this);
        b.setOnSeekBarChangeListener(this);
        DisplayMetrics displayMetrics = v.getResources().getDisplayMetrics();
        // Swatch height is a fifteenth of the shorter screen side, for example 72 px on a 1080 px
        // side.
        int s = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 15);
        LinearLayout presetContainer = v.findViewById(R.id.preset);
        LinearLayout gradientContainer = v.findViewById(R.id.gradient);
        // Weight 1 with zero width makes the swatches share each row equally.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayoutParams.setMargins(1, 0, 0, 0);
        for (int i = 0; i < presetColors.length; i++) {
            TextView itemView = new TextView(v.getContext());
            itemView.setHeight(s);
            itemView.setWidth(0);
            itemView.setBackgroundColor(Color.BLACK | presetColors[i]);
            itemView.setTextColor(presetColors[i]);
            // The colour is stored as text so onClick can parse it back. The text is drawn in the
            // raw value, whose alpha is zero, so it does not show.
            itemView.setText("" + presetColors[i]);
            // Preset ids count down from 999, and shade ids count up from 1000. That lets onClick
            // tell them apart with id < 1000 and lets applyGradientPreview find shades by i +
            // 1000.
            itemView.setId(1000 - 1 - i);
            itemView.setOnClickListener(this);
            presetContainer.addView(itemView, linearLayoutParams);
            itemView = new TextView(v.getContext());
            itemView.setHeight(s * 2 / 3);
            itemView.setWidth(0);
            itemView.setId(1000 + i);
            itemView.setOnClickListener(this);
            gradientContainer.addView(itemView, linearLayoutParams);
        }
        // The shade row starts from the first preset.
        applyGradientPreview(v, presetColors[0]);
        adb.setView(v)
                .setTitle(defValue.getTitle())
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new SaveClickListener(defValue))
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * Draws a black, base colour, white gradient across a bitmap with one pixel per shade swatch,
     * then copies each pixel into the swatch with id 1000 + i. With 13 swatches, the middle pixel
     * is close to the base colour. The sampled colours are opaque, so their text is a negative
     * decimal, which Integer.parseInt still reads.
     */
    public static void applyGradientPreview(View view, int color) {
        int mainColorRGB = Color.BLACK | color;
        Bitmap bitmap = Bitmap.createBitmap(presetColors.length, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        pColor.setShader(new LinearGradient(0, 0, bitmap.getWidth(), 0, new int[]{Color.BLACK, mainColorRGB, Color.WHITE}, null, Shader.TileMode.CLAMP));
        canvas.drawPaint(pColor);
        for (int i = 0; i < presetColors.length; i++) {
            int currentColor = (bitmap.getPixel(i, 0));
            if (Color.blue(mainColorRGB) == Color.red(mainColorRGB) && Color.blue(mainColorRGB) == Color.green(mainColorRGB)) {
                int grayColor = (i == 0) ? Color.BLACK : (i == presetColors.length - 1) ? Color.WHITE : 0;
                TextView textView = view.findViewById(i + 1000);
                textView.setBackgroundColor(grayColor);
                textView.setTextColor(grayColor);
                textView.setText("" + grayColor);
            }
            TextView textView = view.findViewById(i + 1000);
            textView.setBackgroundColor(currentColor);
            textView.setTextColor(currentColor);
            textView.setText("" + currentColor);
        }

    }

    public void updatePreview() {
        nowColorView.setBackgroundColor(getColor());
    }

    /**
     * The alpha of c is ignored. The explicit preview update is needed in the constructor, where
     * the seek-bar listeners are attached only after this call.
     */
    public void setColor(int c) {
        r.setProgress(Color.red(c));
        g.setProgress(Color.green(c));
        b.setProgress(Color.blue(c));
        updatePreview();
    }

    /**
     * The result always has full alpha.
     */
    public int getColor() {
        return Color.argb(255, this.r.getProgress(), this.g.getProgress(), this.b.getProgress());
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View view) {
        // A click on either row loads its text colour into the seek bars. Only a preset click,
        // with id below 1000, rebuilds the shade row, so picking a shade keeps the current row.
        TextView textView = (TextView) view;
        int color = Integer.parseInt(textView.getText().toString());
        setColor(color);
        if (textView.getId() < 1000) {
            applyGradientPreview(v, color);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Holds the preference so OK stores the seek-bar colour read at the moment of the click.
     */
    class SaveClickListener implements DialogInterface.OnClickListener {
        final PreferenceColor pref;

        SaveClickListener(PreferenceColor defValue) {
            pref = defValue;
        }

        @Override
        public void onClick(DialogInterface di, int i) {
            pref.setColor(getColor());
        }
    }
}
