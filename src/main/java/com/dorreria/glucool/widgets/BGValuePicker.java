/*
 * Edits one numeric value with one of two pickers, chosen by Settings.getMml. One is a
 * DecimalPicker holding the value directly; the other is a whole-number picker holding the value
 * multiplied by the settings' factor. setValue writes both pickers, getValue reads only the
 * visible one, and the value starts at 5.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public class BGValuePicker extends LinearLayout {

	private DecimalPicker valueMmlPicker;
	private NumberPicker valueMpPicker;
	private LinearLayout valueMpContainer;
	private boolean mml = true;
	private int factor = 1;
	private double value = 0;
	
	public BGValuePicker(Context context) {
		this(context, null);
	}
	
	public BGValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Settings settings = new Settings(context);
		// The mode and factor are read once here, so a later settings change needs a new view to
		// show up.
		mml = settings.getMml();
		factor = settings.getValuesFactor();
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.bg_value_picker, this, true);
        
       	valueMmlPicker = (DecimalPicker)findViewById(R.id.valueMmlPicker);
       	valueMpPicker = (NumberPicker)findViewById(R.id.valueMpPicker);
       	valueMpContainer = (LinearLayout)findViewById(R.id.valueMpContainer);
        
    	valueMmlPicker.setVisibility((mml) ? View.VISIBLE : View.GONE);
    	valueMpContainer.setVisibility((!mml) ? View.VISIBLE : View.GONE);
    	valueMpPicker.setRange(0, 1000);
    	setValue(5);
	}
	
	public void setValue(double value) {
		this.value = value;
		updateDisplay();
	}
	
	public double getValue() {
		double ret = 0;
		if (mml)
			ret = valueMmlPicker.getValue();
		else {
			int current = valueMpPicker.getCurrent();
			ret = Helper.div(current, factor);
		}
		return ret;
	}

	private void updateDisplay() {
    	valueMmlPicker.setValue(value);
    	// Scales and rounds for the whole-number picker: with factor 10, a value of 5.26 becomes
    	// round(52.6) = 53, and getValue later gives Helper.div(53, 10).
    	valueMpPicker.setCurrent((int)Math.round(value*factor));
    }
	
}
