package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Integer picker used by the editors and dialogs. Pickers that never set a range keep 0..999.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRange(0, 999);
	}

	public void setRange(int start, int end) {
		setMinValue(start);
		setMaxValue(end);
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	public int getCurrent() {
		return getValue();
	}
}
