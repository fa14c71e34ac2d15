/*
 * Stores a colour as a persisted int and shows it as a swatch in the preference row's widget
 * layout. Clicking the row opens ColorPickerDialog with this preference passed in. The swatch is
 * painted by setColor, which needs the row view captured in onBindView.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PreferenceColor extends Preference
{
	/**
	 * Row view captured in onBindView. setColor looks up the swatch inside it, so it has to be
	 * bound first.
	 */
	View colorView;

	@SuppressLint("ResourceType")
	public PreferenceColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setWidgetLayoutResource(R.layout.widget_themes);
		
		setOnPreferenceClickListener(new ColorClickListener(context));
	}

	public int getColor() {
		// Gives 0 when nothing has been persisted yet.
		return getPersistedInt(0);
	}

	@SuppressLint("ResourceType")
	public void setColor(int color) {
		// The stored value is kept as given, but the swatch forces full opacity: stored 0x00336699
		// is painted as 0xFF336699.
		persistInt(color);
		LinearLayout layout = colorView.findViewById(R.id.color);
		layout.setBackgroundColor(0xFF000000 | color);
	}

	protected void onBindView(View view) {
		super.onBindView(view);
		colorView = view;
		int color = getPersistedInt(0);
		setColor(color);
	}

	class ColorClickListener implements OnPreferenceClickListener{
		final Context context;
		ColorClickListener(Context context) {
			this.context = context;
		}
		public boolean onPreferenceClick(Preference preference) {
			// The dialog gets this preference so a picked colour can come back through setColor.
			new ColorPickerDialog(context, PreferenceColor.this);
		        
		        return false;
		}
	};

	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int index) {
		// Reads the XML default as an integer, or 0 when the attribute has no value.
		return typedArray.getInteger(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// The default is written only on first use. When restoring, the persisted colour is kept.
		if(!restoreValue) {
			persistInt((Integer) defaultValue);
		}
	}
}
