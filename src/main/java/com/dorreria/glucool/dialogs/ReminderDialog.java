/*
 * Lets the user pick an hour from 0 to 23 with a NumberPicker in an inflated layout. currentValue
 * is the last confirmed or set hour: OK reads the picker into it and reports it, and Cancel writes
 * it back into the picker so an abandoned change is undone. The dialog starts at hour 2.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.widgets.NumberPicker;

/**
 * Dialog to pick an hour value between 0 and 23.
 * 
 */
public class ReminderDialog extends AlertDialog {

	private NumberPicker numberPicker;

	private int currentValue;
	private OnSubmitListener listener = null;

	public ReminderDialog(Context context) {
		super(context);

		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reminderView = factory.inflate(R.layout.reminder_dialog, null);

		setView(reminderView);

		numberPicker = (NumberPicker) reminderView.findViewById(R.id.numberPicker);
		// Limits the picker to the hours of a day, 0 through 23.
		numberPicker.setRange(0, 23);

		setButton(BUTTON1, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				currentValue = numberPicker.getCurrent();

				dialog.cancel();

				// The int hour widens to the double parameter of onPositiveButtonClicked, so 7
				// arrives as 7.0.
				if (listener != null)
					listener.onPositiveButtonClicked(currentValue);
			}
		});
		setButton(BUTTON2, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setValue(currentValue);
				dialog.cancel();

				if (listener != null)
					listener.onNegativeButtonClicked();
			}
		});

		// Called last because setValue needs numberPicker, which is found above.
		setValue(2); // default value
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	public void setValue(int value) {
		currentValue = value;
		numberPicker.setCurrent(value);
	}

	public int getValue() {
		return currentValue;
	}

	public interface OnSubmitListener {
		public void onPositiveButtonClicked(double value);

		public void onNegativeButtonClicked();
	}
}
