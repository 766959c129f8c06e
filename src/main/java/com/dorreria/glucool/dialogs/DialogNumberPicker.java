/*
 * Wraps a NumberPicker from an inflated layout in an alert dialog with OK and Cancel buttons.
 * mCurrentValue holds the last confirmed value: OK copies the picker's value into it and reports
 * it, while Cancel pushes it back into the picker so an abandoned change is not shown next time.
 * setValue updates the field and the picker together.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.widgets.NumberPicker;

public class DialogNumberPicker extends AlertDialog {

	private NumberPicker mValuePicker;
	private int mCurrentValue = 50; // default value

	public DialogNumberPicker(Context context, final Settings settings, final OnSubmitListener listener) {
		super(context);

		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View numberpickerView = factory.inflate(R.layout.dialog_number_picker, null);
		setView(numberpickerView);

		mValuePicker = (NumberPicker) numberpickerView.findViewById(R.id.value);

		// Button listeners
		setButton(BUTTON1, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Read before notifying so the listener and the field agree on the confirmed
				// value.
				mCurrentValue = mValuePicker.getCurrent();
				if (listener != null) {
					listener.onPositiveButtonClicked(mCurrentValue);
				}
				dialog.cancel();
			}
		});
		setButton(BUTTON2, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Undoes any change made in the picker since the last OK or setValue call.
				setValue(mCurrentValue);
				dialog.cancel();
				if (listener != null) {
					listener.onNegativeButtonClicked();
				}
			}
		});
	}

	/**
	 * Allows to set the value like spinner.setSelected().
	 * 
	 * @param value the current value
	 */
	public void setValue(int value) {
		mCurrentValue = value;
		mValuePicker.setCurrent(value);
	}

	/**
	 * Interface for handling button clicks.
	 * 
	 */
	public interface OnSubmitListener {
		public void onPositiveButtonClicked(int value);

		public void onNegativeButtonClicked();
	}
}
