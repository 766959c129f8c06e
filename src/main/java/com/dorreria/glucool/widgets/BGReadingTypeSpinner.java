/*
 * Lists every WhenType value, in enum order, in a spinner of LabelledWhenType entries and reports
 * the chosen type to an optional OnChangedListener. The adapter is built once in the constructor,
 * so a list position always equals the enum ordinal, which setSelected relies on. getSelectedType
 * falls back to WhenType.unscheduled when nothing is selected.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorreria.glucool.common.Constants.WhenType;
import com.dorreria.glucool.models.LabelledWhenType;

import java.util.ArrayList;

public class BGReadingTypeSpinner extends Spinner {

	private ArrayAdapter<LabelledWhenType> adapter;
	private OnChangedListener listener;
	private Context context;
	
	public BGReadingTypeSpinner(Context context) {
		this(context, null);
	}
	
	public BGReadingTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		updateAdapter();
		
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Only items carrying a non-null type reach the listener; with no listener set,
				// the selection is dropped silently.
				if (listener!=null) {
					LabelledWhenType lab = (LabelledWhenType)getSelectedItem();
					if (lab!=null && lab.getWhenType()!=null) {
						listener.onChanged(lab.getWhenType());
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
	}
	
	private ArrayList<LabelledWhenType> getSpinnerItems() {
		ArrayList<LabelledWhenType> items = new ArrayList<LabelledWhenType>();
		
		WhenType[] types = WhenType.values();
		for(int i=0; i<types.length; i++) {
			items.add(new LabelledWhenType(context, types[i]));
		}
		
		return items;
	}
	
	private void updateAdapter() {
		adapter = new ArrayAdapter<LabelledWhenType>(context, android.R.layout.simple_spinner_item, getSpinnerItems());
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	setAdapter(adapter);
	}
	
	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
	
	public WhenType getSelectedType() {
		LabelledWhenType lab = (LabelledWhenType)getSelectedItem();
		return (lab!=null) ? lab.getWhenType() : WhenType.unscheduled; 
	}
	
	public void setSelected(WhenType type) {
		// Position 0 holds the first enum constant, so the third constant (ordinal 2) selects
		// position 2; a null type throws here.
		int i = type.ordinal();
		setSelection(i);
	}
	
	public interface OnChangedListener {
		public void onChanged(WhenType type);
	}
	
}
