/*
 * Screen for entering or editing an insulin dose with a type, an amount, a date and a time.
 * onCreate binds the widgets and limits the amount to 0–200. Outside edit mode, it refreshes the
 * latest-dose panel whenever the insulin type changes. For a positive intent id, it loads that
 * reading through setReading. Pressing add requires a selected type; only then does createEntry
 * build a ReadingInsulin from the pickers and either insert it or pass it with mId to
 * updateOrInsert, after which the activity finishes.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.DecimalPicker;
import com.dorreria.glucool.widgets.InsulinTypeSpinner;
import com.dorreria.glucool.widgets.TimePickerButton;

public final class EditorInsulin extends CustomActivity {
	private DateTimeHelper dth;
	private DataHelperInsulin dh;

    private InsulinTypeSpinner insulinTypeSpinner;
    private DecimalPicker valuePicker;
    private TextView lastHeader;
    private TextView lastInfo;
    private DatePickerButton datePicker;
    private TimePickerButton timePicker;
    private Button add;
    
	/**
	 * Set true before setReading runs, so that if selecting the stored type fires onChanged, the
	 * stored value is not replaced by the latest or default dose.
	 */
	private boolean mEditing = false;
    private long mId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_insulin);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dth = new DateTimeHelper(this);
		dh = new DataHelperInsulin(this);

        valuePicker = (DecimalPicker) findViewById(R.id.value);
		insulinTypeSpinner = (InsulinTypeSpinner) findViewById(R.id.insulinTypeSpinner);
        lastHeader = (TextView) findViewById(R.id.lastHeader);
        lastInfo = (TextView) findViewById(R.id.lastInfo);
        datePicker = (DatePickerButton) findViewById(R.id.date);
        timePicker = (TimePickerButton) findViewById(R.id.time);
        add = (Button) findViewById(R.id.add);

		insulinTypeSpinner.setOnChangeListener(// reading latest of selected insulinType
		    new InsulinTypeSpinner.OnChangedListener(){
				@Override
				public void onChanged(InsulinType selectedType) {
                    if (!mEditing) updateLatestReading(dh.getLatestOfType(selectedType), selectedType);
				}

				@Override
				public void onNoneSelected() {}
		  }
		);

        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onAddButtonClicked();
            }
        });

        // Runs before any stored value is loaded, so an edited dose is set into a picker that
        // already has its 0 to 200 range.
        valuePicker.setUnitsRange(0,200);

        // getLongExtra returns 0 without the extra, so only a positive id enters edit mode. A new
        // entry gets its latest panel only from the spinner callback.
        long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
        if (id > 0) {
            mEditing = true;
            mId = id;
            add.setText(R.string.update_reading);
            ReadingInsulin r = dh.get(id);
            setReading(r);
        }
    }

    protected void onAddButtonClicked() {
        // A selected id of 0 counts as no type: a short toast asks for one and the screen stays
        // open, so createEntry never runs without a type.
        if (insulinTypeSpinner.getSelectedId() == 0) {
            Toast.makeText(this, R.string.pleaseSelectInsulinType, Toast.LENGTH_SHORT).show();
        } else {
            createEntry();
            finish();
        }
    }

    protected void updateLatestReading(ReadingInsulin reading, InsulinType selectedType) {
        if (reading != null) {
            // Outside edit mode the picker starts from the previous dose of this type; for
            // example, a last dose of 8 makes 8 the starting value.
            if (!mEditing) valuePicker.setValue(reading.getValue()); // apply latest reading
            lastHeader.setVisibility(View.VISIBLE);
            lastInfo.setVisibility(View.VISIBLE);
            lastHeader.setText(String.format(getString(R.string.lastInsulinReadingHeader),selectedType.getName()));
            lastInfo.setText(String.format(getString(R.string.lastInsulinReading), Helper.formatDouble(reading.getValue()), dth.formatShortDateTime(reading.getDatetime(), true)));
        } else {
            // With no earlier dose of this type, the picker falls back to the default insulin
            // value and the panel is hidden.
            if (!mEditing) valuePicker.setValue(Constants.DEFAULT_INSULIN_VALUE); // apply default insulin
            lastHeader.setVisibility(View.GONE);
            lastInfo.setVisibility(View.GONE);
        }
    }

    protected void createEntry() {
        Time datetime = dth.getDatetime(datePicker.getDate(), timePicker.getHours(), timePicker.getMinutes());

		// The leading 0 id is replaced by mId below when editing; the type id comes from the
		// spinner, which onAddButtonClicked has already checked.
		ReadingInsulin reading = new ReadingInsulin(0, null, valuePicker.getValue(), datetime,
                insulinTypeSpinner.getSelectedType().getId());

		if (mEditing) {
			reading.setId(mId);
			dh.updateOrInsert(reading);
		} else {
			dh.insert(reading);
		}
    }

	private void setReading(ReadingInsulin reading) {
		if (reading != null) {
			double value = reading.getValue();
			valuePicker.setValue(value);
			insulinTypeSpinner.setSelected(reading.getInsulinTypeId());
			Time t = reading.getDatetime();
            datePicker.setDate(t);
            timePicker.setTime(t.hour,t.minute);
		}
	}
}
