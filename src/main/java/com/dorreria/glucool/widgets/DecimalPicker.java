package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public class DecimalPicker extends LinearLayout {

	private NumberPicker units;
	private NumberPicker decimals;
	
	public DecimalPicker(Context context) {
		this(context, null);
	}
	
	public DecimalPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.decimal_picker, this, true);
        
        units = (NumberPicker)findViewById(R.id.units);
        decimals = (NumberPicker)findViewById(R.id.decimals);
        
        decimals.setRange(0, 9);
 	}
	
	public void setValue(double value) {
		units.setCurrent(Helper.getUnits(value));
    	decimals.setCurrent(Helper.getDecimals(value));
	}
	
	public double getValue() {
		// Reads the current picker positions, so the result reflects user edits made after
		// setValue.
		return Helper.toDouble(units.getCurrent(), decimals.getCurrent());
	}
	
	public void setUnitsRange(int start, int end) {
		units.setRange(start, end);
	}
	
	public void setDecimalsRange(int start, int end) {
		decimals.setRange(start, end);
	}
	
}
