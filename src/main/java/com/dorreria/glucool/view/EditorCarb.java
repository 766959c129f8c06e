/*
 * Screen for entering or editing a carbohydrate reading, split into a main tab and a note tab.
 * onCreate builds the tabs and binds the widgets, then picks the mode from the intent. A positive
 * id loads that stored reading into the widgets through setReading. Otherwise updateLatestReading
 * shows the newest stored reading and copies its value into the picker. Changing the spinner type
 * refreshes that latest-reading panel only while mEditing is false. The add button calls
 * createEntry, which builds a ReadingCarb from the widgets, inserts it or, when editing, passes it
 * with mId to updateOrInsert, and then finishes the activity.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorreria.glucool.CustomTabActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.LabelledCarbWhenType;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.widgets.CarbReadingTypeSpinner;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.NumberPicker;
import com.dorreria.glucool.widgets.TimePickerButton;

public final class EditorCarb extends CustomTabActivity
{
	private DataHelperCarb dh;
	
	private NumberPicker valuePicker;
	private CarbReadingTypeSpinner typeSpinner;
	private DatePickerButton datePicker;
	private TimePickerButton timePicker;
	private Button add;
	private EditText comment;
	
	private DateTimeHelper dth;
	
	private static final String TAB_MAIN = "tab_main";
	private static final String TAB_EXTRAS = "tab_extras";
	
	static final int VALUE_DIALOG_ID=0, DATE_DIALOG_ID=1;
	
	/**
	 * Set in onCreate before the reading is loaded. Once true, type changes and
	 * updateLatestReading no longer overwrite the value picker, so the edited reading's value is
	 * kept.
	 */
	private boolean mEditing = false;
    private long mId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_carb);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        final TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(TAB_MAIN).setIndicator(buildIndicator(R.string.carbs)).setContent(R.id.tab_carb_main));
        tabHost.addTab(tabHost.newTabSpec(TAB_EXTRAS).setIndicator(buildIndicator(R.string.note)).setContent(R.id.tab_carb_extra));
        tabHost.setCurrentTab(0);
		
		dh = new DataHelperCarb(this);
		dth = new DateTimeHelper(this);

		comment = (EditText) findViewById(R.id.comment);
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                createEntry();
				finish();
			}
		});

		typeSpinner = (CarbReadingTypeSpinner) findViewById(R.id.typeSpinner);
		valuePicker = (NumberPicker) findViewById(R.id.value);
		datePicker = (DatePickerButton) findViewById(R.id.date);
		timePicker = (TimePickerButton) findViewById(R.id.time);
		
		typeSpinner.setOnChangeListener(
				new CarbReadingTypeSpinner.OnChangedListener() {

					@Override
					public void onChanged(Constants.CarbWhenType selectedWhenType) {
						if (!mEditing) updateLatestReading(dh.getLatestOfType(selectedWhenType));
					}

					@Override
					public void onNoneSelected() {
					}
				});
		
		// getLongExtra returns 0 when the extra is missing, so only a positive id opens edit mode;
		// for example, an extra of 42 loads reading 42.
		long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
		if (id > 0) {
			// mEditing is set before setReading so that, if selecting the type in the spinner
			// triggers onChanged, the guard there skips replacing the loaded value with the latest
			// one.
			mEditing = true;
			mId = id;
			add.setText(R.string.update_reading);
			ReadingCarb r = dh.get(id);
			setReading(r);
		} else {
			updateLatestReading(dh.getLatest());
		}
	}

	private void createEntry() {
		// Date and time come from separate pickers and are merged into one Time by the helper
		// before the reading is built.
		Time datetime = dth.getDatetime(datePicker.getDate(), timePicker.getHours(), timePicker.getMinutes());

		ReadingCarb r = new ReadingCarb();
		r.setValue(valuePicker.getCurrent());
		r.setWhenType(typeSpinner.getSelectedType());
		r.setDatetime(datetime);
		r.setComment(comment.getText().toString());
				
		if (mEditing) {
			r.setId(mId);
			dh.updateOrInsert(r);
		} else {
			dh.insert(r);
		}
	}

	private View buildIndicator(int textRes) {
		final TextView indicator = (TextView) getLayoutInflater().inflate(
				R.layout.tab_indicator,
		        getTabWidget(),
		        false);
		indicator.setText(textRes);
		return indicator;
	}
	
	private void updateLatestReading(ReadingCarb latestReading) {
		TextView tvLabel=(TextView) findViewById(R.id.latestLabel);
		TextView tvValue=(TextView) findViewById(R.id.latestValue);
		// With no stored reading, both latest views are removed from the layout and the picker
		// keeps whatever value it already holds.
		if (latestReading == null) {
			tvLabel.setVisibility(View.GONE);
			tvValue.setVisibility(View.GONE);
		} else {
			tvLabel.setVisibility(View.VISIBLE);
			tvValue.setVisibility(View.VISIBLE);
			double value=latestReading.getValue();
			LabelledCarbWhenType wt = new LabelledCarbWhenType(this, (latestReading.getWhenType()));
			tvLabel.setText(getString(R.string.latest_carb_label, wt.getLabel()));
			tvValue.setText(getString(R.string.latest_carb_value, Helper.formatDouble(value, true), dth.formatShortDateTime(latestReading.getDatetime(),true)));
			// The picker holds whole numbers, so the stored double is rounded: a latest value of
			// 12.6 becomes 13, and 12.4 becomes 12.
			if (!mEditing) valuePicker.setCurrent((int) Math.round(value)); // apply latest reading
		}
	}

	private void setReading(ReadingCarb reading) {
		if (reading != null) {
			double value = reading.getValue();
			// Same rounding as for the latest reading, so an edited value of 7.5 shows as 8 and is
			// saved as 8 if left unchanged.
			valuePicker.setCurrent((int) Math.round(value));
			LabelledCarbWhenType wt = new LabelledCarbWhenType(this, (reading.getWhenType()));
			typeSpinner.setSelected(wt.getWhenType());
			Time t = reading.getDatetime();
            datePicker.setDate(t);
            timePicker.setTime(t.hour,t.minute);
			comment.setText(reading.getComment());
		}
	}

}
