/*
 * Runs a screen for creating or editing one medication reading, which holds a value, a medication
 * type, a date and a time. onCreate wires the widgets. When the intent carries a positive id, it
 * switches to editing mode and fills the widgets from that stored reading. In new-entry mode,
 * picking a type looks up the latest reading of that type, prefills the value with it and shows it
 * as a hint. The add button requires a chosen type, then builds a reading from the widgets,
 * inserts or updates it through the data helper and closes the screen.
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
import com.dorreria.glucool.helper.DataHelperMedication;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.DecimalPicker;
import com.dorreria.glucool.widgets.MedicationTypeSpinner;
import com.dorreria.glucool.widgets.TimePickerButton;

public final class EditorMedication extends CustomActivity {

	private DecimalPicker valuePicker;
	private DatePickerButton datePicker;
	private TimePickerButton timePicker;
	private MedicationTypeSpinner medicationTypeSpinner;
	private TextView lastHeader;
	private TextView lastInfo;

	private DateTimeHelper dth;
	private Button add;

	private DataHelperMedication dh;

	/**
	 * Set together in onCreate, and only when a positive id arrives. createEntry reads them to
	 * choose update over insert.
	 */
	private boolean mEditing = false;
	private long mId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_medication);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dth = new DateTimeHelper(this);
		dh = new DataHelperMedication(this);

		valuePicker = (DecimalPicker) findViewById(R.id.value);
		medicationTypeSpinner = (MedicationTypeSpinner) findViewById(R.id.medicationTypeSpinner);
		lastHeader = (TextView) findViewById(R.id.lastHeader);
		lastInfo = (TextView) findViewById(R.id.lastInfo);
		datePicker = (DatePickerButton) findViewById(R.id.date);
		timePicker = (TimePickerButton) findViewById(R.id.time);
		add = (Button) findViewById(R.id.add);

		medicationTypeSpinner.setOnChangeListener(new MedicationTypeSpinner.OnChangedListener() {

			@Override
			public void onChanged(MedicationType selectedType) {
				// In editing mode a type change leaves the value and the hint lines alone, so the
				// loaded value is not replaced by another reading's value.
				if (!mEditing) {
					updateLatestReading(dh.getLatestOfType(selectedType), selectedType);
				}
			}

			@Override
			public void onNoneSelected() {
			}

		});

		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddButtonClicked();
			}
		});

		// The extra defaults to 0, so a missing id, or any id of 0 or below, keeps the screen in
		// new-entry mode.
		long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
		if (id > 0) {
			mEditing = true;
			mId = id;
			add.setText(R.string.update_reading);
			ReadingMedication r = dh.get(id);
			// setReading does nothing on null, so a missing row leaves the default widget values
			// while mEditing stays true and the button still reads update.
			setReading(r);
		}

	}

	protected void onAddButtonClicked() {
		// A selected id of 0 counts as no type chosen: the screen shows a short toast and stays
		// open without saving.
		if (medicationTypeSpinner.getSelectedId() == 0) {
			Toast.makeText(this, R.string.pleaseSelectMedicationType, Toast.LENGTH_SHORT).show();
		}
		else {
			createEntry();
			finish();
		}
	}

	/**
	 * With a reading, shows both hint lines, formatted from the type's name, the reading's value
	 * and its short date-time. Without one, hides both lines. Outside editing mode it also sets
	 * the picker to the reading's value, or to 5.0 when there is none.
	 */
	protected void updateLatestReading(ReadingMedication reading, MedicationType selectedType) {
		if (reading != null) {
			if (!mEditing) {
				valuePicker.setValue(reading.getValue());
			}
			lastHeader.setVisibility(View.VISIBLE);
			lastInfo.setVisibility(View.VISIBLE);
			lastHeader.setText(String.format(getString(R.string.lastMedicationReadingHeader), selectedType
					.getName()));
			lastInfo.setText(String.format(getString(R.string.lastMedicationReading), Helper.formatDouble(reading
					.getValue()), dth.formatShortDateTime(reading.getDatetime(), true)));
		}
		else {
			if (!mEditing) {
				valuePicker.setValue(5.0);
			}
			lastHeader.setVisibility(View.GONE);
			lastInfo.setVisibility(View.GONE);
		}
	}

	protected void createEntry() {
		// The date button supplies the day and the time button the hours and minutes;
		// DateTimeHelper combines them into one Time.
		Time datetime = dth.getDatetime(datePicker.getDate(), timePicker.getHours(), timePicker.getMinutes());

		// The 0 id and the null argument belong to a new row. The type id comes from the spinner,
		// whose selection onAddButtonClicked has already checked is nonzero.
		ReadingMedication reading = new ReadingMedication(0, null, valuePicker.getValue(), datetime,
				medicationTypeSpinner.getSelectedType().getId());
		if (mEditing) {
			// The loaded row's id makes updateOrInsert target that row instead of adding a new
			// one.
			reading.setId(mId);
			dh.updateOrInsert(reading);
		}
		else {
			dh.insert(reading);
		}
	}

	private void setReading(ReadingMedication reading) {
		if (reading != null) {
			double value = reading.getValue();
			valuePicker.setValue(value);
			// If selecting the type fires the spinner's change listener, mEditing is already true
			// here, so the value just set is kept.
			medicationTypeSpinner.setSelected(reading.getMedicationTypeId());
			Time t = reading.getDatetime();
			datePicker.setDate(t);
			timePicker.setTime(t.hour, t.minute);
		}
	}

}
