/*
 * Lists every CarbWhenType value as a LabelledCarbWhenType in a spinner, optionally preceded by a
 * none entry holding a null type, and reports selections to an OnChangedListener. A typed entry
 * goes to onChanged and the none entry to onNoneSelected. The list is built in the constructor
 * while includeNone is still false, so includeNone(true) only takes effect after refresh()
 * rebuilds the adapter.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorreria.glucool.common.Constants.CarbWhenType;
import com.dorreria.glucool.models.LabelledCarbWhenType;

import java.util.ArrayList;

public class CarbReadingTypeSpinner extends Spinner {

	private ArrayAdapter<LabelledCarbWhenType> adapter;
	private OnChangedListener listener;
	private Context context;
	private boolean includeNone = false;
	
	public CarbReadingTypeSpinner(Context context) {
		this(context, null);
	}
	
	public CarbReadingTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		updateAdapter();
		
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (listener!=null) {
					LabelledCarbWhenType lab = (LabelledCarbWhenType)getSelectedItem();
					if (lab!=null && lab.getWhenType()!=null) {
						listener.onChanged(lab.getWhenType());
					} else {
						// Reached for the none entry, whose type is null, and also when no item is
						// selected.
						listener.onNoneSelected();
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
	}
	
	private ArrayList<LabelledCarbWhenType> getSpinnerItems() {
		ArrayList<LabelledCarbWhenType> items = new ArrayList<LabelledCarbWhenType>();
		
		if (includeNone) {
			items.add(new LabelledCarbWhenType(context, null));
		}
		
		CarbWhenType[] types = CarbWhenType.values();
		for(int i=0; i<types.length; i++) {
			items.add(new LabelledCarbWhenType(context, types[i]));
		}
		
		return items;
	}
	
	
	private void updateAdapter() {
		adapter = new ArrayAdapter<LabelledCarbWhenType>(context, android.R.layout.simple_spinner_item, getSpinnerItems());
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	setAdapter(adapter);
	}
	
	public void refresh() {
		updateAdapter();
	}
	
	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
	
	public CarbWhenType getSelectedType() {
		LabelledCarbWhenType lab = (LabelledCarbWhenType)getSelectedItem();
		// Null both for the none entry and when nothing is selected.
		return (lab!=null) ? lab.getWhenType() : null; 
	}
	
	public void setSelected(CarbWhenType type) {
		// Positions follow enum ordinals, shifted by one when the none entry is listed first.
		int i = type.ordinal() + adapter.getCount() - CarbWhenType.values().length;
		// With the none entry the adapter counts n+1 for n types, so ordinal 0 maps to position 0
		// + (n+1) − n = 1; without it the shift is 0.
		setSelection(i);
	}
	
	public void includeNone(boolean inc) {
		// Sets only the flag; call refresh() to rebuild the list with or without the none entry.
		includeNone = inc;
	}
	
	
	public interface OnChangedListener {
		public void onChanged(CarbWhenType type);
		public void onNoneSelected();
	}
	
}
