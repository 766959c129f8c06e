/*
 * Screen for entering or editing an exercise reading, with a main tab and a note tab. onCreate
 * binds the widgets and listens to the exercise type spinner. When the intent carries a positive
 * id, it switches to edit mode and loads that reading through setReading. Each type change shows
 * or hides the value picker, depending on whether the type has units. Outside edit mode, a type
 * change also refreshes the latest-reading panel for that type. The add button runs createEntry,
 * which inserts a ReadingExercise built from the widgets or, when editing, hands it with mId to
 * updateOrInsert, and then closes the screen.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorreria.glucool.CustomTabActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperExercise;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ExerciseType;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.DecimalPicker;
import com.dorreria.glucool.widgets.ExerciseTypeSpinner;
import com.dorreria.glucool.widgets.TimePickerButton;

public final class EditorExercise extends CustomTabActivity {
	private DataHelperExercise dh;
	
	private DecimalPicker valuePicker;
	private ExerciseTypeSpinner exerciseTypeSpinner;
	private DatePickerButton datePicker;
	private TimePickerButton timePicker;
	private Button add;
	private EditText comment;
	private DateTimeHelper dth;

    private TextView lastHeader;
    private TextView lastInfo;

	private static final String	TAB_MAIN = "tab_main";
	private static final String TAB_EXTRAS = "tab_extras";

	static final int VALUE_DIALOG_ID = 0, DATE_DIALOG_ID = 1, TIME_DIALOG_ID = 2, EXERCISE_DIALOG_ID = 3;

	/**
	 * True only after a positive id arrives from the intent. It stops type changes from replacing
	 * the edited reading's value with the latest or default one.
	 */
	private boolean mEditing = false;
    private long mId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_exercise);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(TAB_MAIN).setIndicator(buildIndicator(R.string.exercise)).setContent(R.id.tab_exercise_main));
        tabHost.addTab(tabHost.newTabSpec(TAB_EXTRAS).setIndicator(buildIndicator(R.string.note)).setContent(R.id.tab_exercise_extra));
        tabHost.setCurrentTab(0);

		dh = new DataHelperExercise(this);
		dth = new DateTimeHelper(this);

		comment = (EditText) findViewById(R.id.comment);
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                createEntry();
				finish();
			}
		});

		exerciseTypeSpinner = (ExerciseTypeSpinner) findViewById(R.id.exerciseTypeSpinner);
		valuePicker = (DecimalPicker) findViewById(R.id.value);
		datePicker = (DatePickerButton) findViewById(R.id.date);
		timePicker = (TimePickerButton) findViewById(R.id.time);
        lastHeader = (TextView) findViewById(R.id.lastHeader);
        lastInfo = (TextView) findViewById(R.id.lastInfo);

		exerciseTypeSpinner.setOnChangeListener(// reading latest of selected exerciseType
			    new ExerciseTypeSpinner.OnChangedListener(){
					@Override
					public void onChanged(ExerciseType selectedType) {

                        String units=selectedType.getUnits();
                        TextView tvUnits=(TextView)findViewById(R.id.units);
                        // A type whose units are null or empty has no amount: the value is reset
                        // to 0.0, the picker is hidden with zero height so it takes no space, and
                        // the units label is removed.
                        if (units==null || "".equals(units)) {
                            valuePicker.setValue(0.0d);
                            valuePicker.setVisibility(View.INVISIBLE);
                            valuePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,0));
                            tvUnits.setVisibility(View.GONE);
                        } else {
                            valuePicker.setVisibility(View.VISIBLE);
                            // Restores normal height, undoing the zero height set when a unitless
                            // type was selected earlier.
                            valuePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                            tvUnits.setVisibility(View.VISIBLE);
                            tvUnits.setText(getString(R.string.value_exercise_units,units));
                        }
                        // Only in new-entry mode does the panel follow the selected type; when
                        // editing, it is never filled from here.
                        if (!mEditing) updateLatestReading(dh.getLatestOfType(selectedType), selectedType);
					}

					@Override
					public void onNoneSelected() {
					}
		});

		// A missing extra yields 0, so only a positive id opens edit mode. A new entry gets its
		// latest-reading panel only through the spinner's onChanged callback.
		long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
		if (id > 0) {
			mEditing = true;
			mId = id;
			add.setText(R.string.update_reading);
			ReadingExercise r = dh.get(id);
			setReading(r);
		}

        // Runs after any loaded value has been set and limits amounts to the range 0 to 20000.
        valuePicker.setUnitsRange(0,20000);
	}

    protected void createEntry() {
        ExerciseType type = exerciseTypeSpinner.getSelectedType();
        String units = type.getUnits();
        // Unitless types always store 0.0, whatever the hidden picker holds; for example, a type
        // with units "" saves 0.0 even if the picker had shown 30.
        double value = 0.0d;
		if (units!=null && !"".equals(units))
            value = valuePicker.getValue();

        Time datetime = dth.getDatetime(datePicker.getDate(), timePicker.getHours(), timePicker.getMinutes());

		// The leading 0 id is replaced by mId below when editing; the null field and the type id
		// are filled the same way for both modes.
		ReadingExercise reading = new ReadingExercise(0, null, value, datetime, exerciseTypeSpinner.getSelectedType().getId(),
				comment.getText().toString());

		if (mEditing) {
			reading.setId(mId);
			dh.updateOrInsert(reading);
		} else {
			dh.insert(reading);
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

	protected void updateLatestReading(ReadingExercise reading, ExerciseType selectedType) {
		if (reading != null) {
			if (!mEditing) valuePicker.setValue(reading.getValue());
            lastHeader.setVisibility(View.VISIBLE);
            lastInfo.setVisibility(View.VISIBLE);
            lastHeader.setText(String.format(getString(R.string.lastExerciseReadingHeader),selectedType.getName()));
            String units=selectedType.getUnits();
            // For unitless types the panel shows only the date and time, since createEntry always
            // stores 0.0 for them.
            if (units==null || "".equals(units))
                lastInfo.setText(dth.formatShortDateTime(reading.getDatetime(), true));
            else
                lastInfo.setText(String.format(getString(R.string.lastExerciseReading), Helper.formatDouble(reading.getValue(),true), selectedType.getUnits(), dth.formatShortDateTime(reading.getDatetime(), true)));
		} else {
			// With no earlier reading of this type, a new entry starts from the default exercise
			// value and the panel is hidden.
			if (!mEditing) valuePicker.setValue(Constants.DEFAULT_EXERCISE_VALUE); // apply default exercise
            lastHeader.setVisibility(View.GONE);
            lastInfo.setVisibility(View.GONE);
		}
	}

	private void setReading(ReadingExercise reading) {
		if (reading != null) {
			double value = reading.getValue();
			valuePicker.setValue(value);
			exerciseTypeSpinner.setSelected(reading.getExerciseTypeId());
			Time t = reading.getDatetime();
            datePicker.setDate(t);
            timePicker.setTime(t.hour,t.minute);
			comment.setText(reading.getComment());
		}
	}

}
