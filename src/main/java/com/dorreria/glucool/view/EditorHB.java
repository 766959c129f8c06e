/*
 * Screen for entering or editing an HB percentage that has a single date and no time of day.
 * onCreate sets the picker range to 0–30 and shows today's date. It then either loads the stored
 * reading for a positive intent id, or shows the latest stored reading and copies its value into
 * the picker. The add button stores a ReadingHB from the picker and the date button, inserting it
 * or passing it with mId to updateOrInsert, and then closes.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperHB;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingHB;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.DecimalPicker;

public final class EditorHB extends CustomActivity {
	
	private Button add;
	private DatePickerButton date;
	private TextView headerLabel;
	private TextView lastValue;
	private TextView lastDate;
	private DecimalPicker valuePicker;
	
	private DateTimeHelper dth;
	private DataHelperHB dh;

	private boolean mEditing = false;
    private long mId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_hb);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		dh = new DataHelperHB(this);
		dth = new DateTimeHelper(this);

		date = (DatePickerButton) findViewById(R.id.date);
		headerLabel = (TextView) findViewById(R.id.headerLabel);
		lastValue = (TextView) findViewById(R.id.latestValue);
		lastDate = (TextView) findViewById(R.id.latestDate);
		valuePicker = (DecimalPicker) findViewById(R.id.valuePicker);
		add = (Button) findViewById(R.id.add);
		
		headerLabel.setText(R.string.valuePct);
		valuePicker.setUnitsRange(0, 30);
		
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onAddButtonClicked();
			}
		});

    	// The date button starts on the current date; setReading replaces it when an existing
    	// reading is loaded.
    	Time t = new Time();
    	t.setToNow();
    	setDatetime(t);

    	long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
		if (id > 0) {
			mEditing = true;
			mId = id;
			add.setText(R.string.update_reading);
	    	// Called with null before setReading: this hides the latest panel and sets the default
	    	// value, which setReading then overwrites with the stored one. In the reverse order,
	    	// the default would replace the stored value.
	    	updateLatestReading(null);
			ReadingHB r = dh.get(id);
			setReading(r);
		} else {
	    	updateLatestReading(dh.getLatest());
		}
	}
	
	private void setValue(double value) {
		valuePicker.setValue(value);
	}

	private void setDatetime(Time datetime) {
		date.setText(dth.formatShortDate(datetime, true));
	}

	private void onAddButtonClicked() {
		createEntry();
		finish();
    }	

	protected void createEntry() {
		DataHelperHB dh = new DataHelperHB(this);
		ReadingHB reading = new ReadingHB(0, null, getCurrentValue(),
            	date.getDate());
		
		if (mEditing) {
			reading.setId(mId);
			dh.updateOrInsert(reading);
		} else {
			dh.insert(reading);
		}
    }

	private double getCurrentValue() {
		return valuePicker.getValue();
	}

	protected void updateLatestReading(ReadingHB reading) {
		if (reading != null) {
			double value = reading.getValue();
			// The formatted value gets a "%" sign appended. The picker also takes the latest
			// value, so a new entry starts from the previous result.
			lastValue.setText(Helper.formatDouble(value)+"%");
			lastDate.setText(dth.formatDate(reading.getDatetime()));
			this.setValue(reading.getValue());
		} else {
	    	TextView latestHeader = (TextView) findViewById(R.id.latestHeader); 
	    	latestHeader.setVisibility(View.GONE);
	    	lastValue.setVisibility(View.GONE);
	    	lastDate.setVisibility(View.GONE);
			// With no earlier reading, the picker falls back to the default HB value.
			this.setValue(Constants.DEFAULT_HB_VALUE);
		}
	}

	private void setReading(ReadingHB reading) {
		if (reading != null) {
			double value = reading.getValue();
			valuePicker.setValue(value);
			Time t = reading.getDatetime();
            date.setDate(t);
		}
	}
}
