/*
 * Edits a low/high range in two text fields, showing values in the units chosen by settings and
 * storing them divided by the settings' values factor. currentLow and currentHigh are the accepted
 * range; update rewrites both fields and unit labels from them and from settings, so the views
 * must be found before it runs. OK parses and converts the entries and accepts them only if low
 * does not exceed high; Cancel or unparsable input redraws the last accepted range.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

/**
 * Allows to enter a low and a high value such as for a target range.
 * 
 */
public class DialogRange extends AlertDialog {

	private Context context;
	private Settings settings;

	private EditText lowEdit;
	private EditText highEdit;

	private TextView lowUnits;
	private TextView highUnits;

	private OnSubmitListener listener = null;

	/**
	 * Defaults shown until setRange is called; they are in the same units setRange receives, after
	 * division by the values factor.
	 */
	private double currentLow = 4.0;
	private double currentHigh = 8.0;

	public DialogRange(Context context, Settings settings) {
		super(context);
		this.context = context;
		this.settings = settings;

		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rangeView = factory.inflate(R.layout.range_picker, null);

		// Set content
		setTitle(R.string.enterTargetRange);
		setView(rangeView);

		lowEdit = (EditText) rangeView.findViewById(R.id.low);
		highEdit = (EditText) rangeView.findViewById(R.id.high);

		lowUnits = (TextView) rangeView.findViewById(R.id.lowUnits);
		highUnits = (TextView) rangeView.findViewById(R.id.highUnits);

		// Set initial values
		update();

		setButton(BUTTON1, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {

					// Text is parsed in display units and divided by the factor; empty or
					// non-numeric text throws NumberFormatException, which skips the listener
					// call.
					double low = Helper.div(Double.valueOf(lowEdit.getText().toString()), DialogRange.this.settings.getValuesFactor());
					double high = Helper.div(Double.valueOf(highEdit.getText().toString()), DialogRange.this.settings.getValuesFactor());

					if (low <= high) {
						setRange(low, high);
					} else {
						// A reversed range such as low 9 and high 5 is rejected: the fields are
						// redrawn with the previous range, and the listener below still receives
						// that unchanged range.
						setRange(currentLow, currentHigh);
					}

					if (listener != null)
						listener.onPositiveButtonClicked(currentLow, currentHigh);
				} catch (NumberFormatException n) {

					// Disallowed character input: Keep old values!
					setRange(currentLow, currentHigh);
				}

				dialog.cancel();
			}
		});
		setButton(BUTTON2, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setRange(currentLow, currentHigh);
				dialog.cancel();

				if (listener != null)
					listener.onNegativeButtonClicked();
			}
		});

	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	public void setRange(double low, double high) {
		this.currentLow = low;
		this.currentHigh = high;
		update();
	}

	public void update() {

		boolean mml = settings.getMml();

		// Set units
		String units = "(" + context.getString((mml) ? R.string.mml : R.string.mp) + ")";
		lowUnits.setText(units);
		highUnits.setText(units);

		// Update values
		lowEdit.setText(Helper.getValueString(currentLow, settings.getMml()));
		highEdit.setText(Helper.getValueString(currentHigh, settings.getMml()));

	}

	public interface OnSubmitListener {
		public void onPositiveButtonClicked(double low, double high);

		public void onNegativeButtonClicked();
	}
}
