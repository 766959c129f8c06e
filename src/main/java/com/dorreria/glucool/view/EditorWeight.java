/*
 * Runs a screen for adding or editing a weight reading with a date. Weights are saved in
 * kilograms. When the settings choose pounds, weightFactor converts kilograms to the shown unit in
 * setWeight and converts back in getCurrentValue. The value is entered on two pickers, one for
 * whole units and one for a single decimal digit. In new-entry mode the screen shows the latest
 * stored reading, with its BMI when a height is set outside the lite version, and prefills the
 * pickers from it. Given an id in the intent, it loads that reading instead. Add builds a reading
 * from the pickers and the chosen date, inserts or updates it, and closes.
 */
package com.dorreria.glucool.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataHelperWeight;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingWeight;
import com.dorreria.glucool.widgets.NumberPicker;

public final class EditorWeight extends CustomActivity {

	private NumberPicker weightUnits;
	private NumberPicker weightDecimals;
	private Button add;
	private Button date;
	private TextView weightLabel;
	/**
	 * Date of the reading: today at start, then replaced by a date picked in the dialog or by a
	 * loaded reading. It is both the dialog's starting date and the datetime that gets saved.
	 */
	private Time currentDate;
	private TextView lastWeight;
	private TextView lastWeightDate;
	private TextView lastBMIStatus;
	private TextView lastBMIValue;
	private DataHelperWeight dh;
	private DateTimeHelper dth;
	private Settings settings;
	
	/**
	 * Multiplies kilograms into the shown unit: 1.0 for kilograms, Constants.WEIGHT_FACTOR for
	 * pounds.
	 */
	private double weightFactor;
	private boolean kgs = true;
	
	private boolean mEditing = false;
	private long mId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_weight);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dh = new DataHelperWeight(this);
		dth = new DateTimeHelper(this);
		settings = getSettings();

		date = (Button) findViewById(R.id.date);
		weightLabel = (TextView) findViewById(R.id.weightLabel);
		lastWeight = (TextView) findViewById(R.id.lastWeight);
		lastWeightDate = (TextView) findViewById(R.id.lastWeightDate);
		lastBMIValue = (TextView) findViewById(R.id.lastBMIValue);
		lastBMIStatus = (TextView) findViewById(R.id.lastBMIStatus);
		weightUnits = (NumberPicker) findViewById(R.id.weightUnits);
		weightDecimals = (NumberPicker) findViewById(R.id.weightDecimals);
		add = (Button) findViewById(R.id.add);
		
		kgs = getSettings().getKgs();
		weightLabel.setText(kgs ? R.string.yourWeightKgs : R.string.yourWeightLbs);
		weightFactor = (kgs ? 1.0 : Constants.WEIGHT_FACTOR);
		// The decimal picker holds one digit from 0 to 9; the units picker goes up to 300 in
		// kilograms or 600 in pounds.
		weightDecimals.setRange(0, 9);
		weightUnits.setRange(0, (kgs ? 300 : 600 ));

		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(0);
			}
		});

		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddButtonClicked();
			}
		});

		// set default date:
		Time t = new Time();
		// Must run before any dialog opens, because onCreateDialog reads currentDate's year, month
		// and day.
		t.setToNow();
		setDatetime(t);

		if (!Version.isLite(this)) {
			// Outside the lite version: with no height set, the BMI hint is shown once and flagged
			// as shown. Once a height exists the flag is set anyway, so the hint does not appear
			// later.
			if (getSettings().getHeight()<=0.0)  {
				if (!getSettings().getBMIHintShown()) {
					getSettings().setBMIHintShown(true);
					new DialogMessage(this).showMessage(R.string.dialogBMIHintTitle, R.string.dialogBMIHintText);
				}
			} else {
				getSettings().setBMIHintShown(true);
			}
		}
		
		long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
		if (id > 0) {
			mEditing = true;
			mId = id;
			add.setText(R.string.update_reading);
			// In editing mode the last-reading area is hidden and the pickers get the default
			// weight. setReading then overwrites the pickers and date when the row exists.
			updateLatestReading(null);
			ReadingWeight r = dh.get(id);
			setReading(r);
		}
		else { 
			updateLatestReading(dh.getLatest());
		}
	}


	/**
	 * With a reading, shows its weight and date and prefills the pickers. BMI value and category
	 * appear only when the height is above 0 outside the lite version. Without a reading, hides
	 * the header, separator, weight, date and BMI panels and sets a default weight. The pound
	 * default is divided by weightFactor because setWeight multiplies it back, so the pickers show
	 * DEFAULT_WEIGHT_LBS itself.
	 */
	protected void updateLatestReading(ReadingWeight reading) {
		if (reading != null) {
			double value = reading.getValue();
			lastWeight.setText(Helper.formatWeight(this, value, true, kgs));
			lastWeightDate.setText(dth.formatShortDate(reading.getDatetime(), true));
			setWeight(reading.getValue());
			double height = settings.getHeight();
			if (height>0.0 && !Version.isLite(this)) {
				lastBMIValue.setText(Helper.formatBMI(value, height));
				lastBMIStatus.setText(Helper.getBMIName(Helper.getBMI(value, height)));
			}
			else {
				hideBMI();
			}
		}
		else {
			((TextView) findViewById(R.id.lastWeightHeader)).setVisibility(View.GONE);   
			findViewById(R.id.sep).setVisibility(View.GONE);   
			lastWeight.setVisibility(View.GONE);
			lastWeightDate.setVisibility(View.GONE);
			hideBMI();
			// min 120 lb
			setWeight((kgs ? Constants.DEFAULT_WEIGHT : Helper.div(Constants.DEFAULT_WEIGHT_LBS, weightFactor)));
		}
	}

	private void hideBMI() {
		((RelativeLayout) findViewById(R.id.bmiContainer1)).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.bmiContainer2)).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.bmiContainer3)).setVisibility(View.GONE);
	}

	/**
	 * Takes kilograms, converts to the shown unit, and lets Helper split the result into the
	 * positions of the units picker and the decimal picker.
	 */
	private void setWeight(double weight) {
		weight = weight * weightFactor;
		weightUnits.setCurrent(Helper.getUnits(weight)); 
		weightDecimals.setCurrent(Helper.getDecimals(weight));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog id 0 is ever requested, so the id goes unchecked. Activity-managed dialogs
		// are created once and reused, so currentDate is read only on the first opening.
		return new DatePickerDialog(this, listener, currentDate.year, currentDate.month,
				currentDate.monthDay);
	}

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DateTimeHelper takes day, month, year, the reverse of the listener's argument order.
			Time t = dth.getDatetime(day, month, year);
			setDatetime(t);
		}
	};

	private void setDatetime(Time dt) {
		currentDate = dt;
		date.setText(dth.formatShortDate(currentDate, true));
	}

	private void onAddButtonClicked() {
		createEntry();
		finish();
	}

	/*
	 * Create a new DB entry:
	 */
	protected void createEntry() {
		// TODO: do sanity checks for fields.
		DataHelperWeight dh = new DataHelperWeight(this);
		// The value comes from getCurrentValue in kilograms. The 0 id and null belong to a new
		// row, and the saved datetime is the date from the date button.
		ReadingWeight reading = new ReadingWeight(0, null, getCurrentValue(), currentDate);
		if (mEditing) {
			reading.setId(mId);
			dh.updateOrInsert(reading);	
		}
		else {
			dh.insert(reading);	
		}
	}

	/**
	 * @return current weight in kgs 
	 */
	private double getCurrentValue() {
		return ((kgs)? Helper.toDouble(weightUnits.getCurrent(),
				+ weightDecimals.getCurrent()) : Helper.div(Helper.toDouble(weightUnits.getCurrent(),
						+ weightDecimals.getCurrent()), weightFactor));
	}

	/**
	 * A null reading leaves the default weight and today's date in place.
	 */
	private void setReading(ReadingWeight reading) {
		if (reading != null) {
			setWeight(reading.getValue());
			setDatetime(reading.getDatetime());
		}
	}

}
