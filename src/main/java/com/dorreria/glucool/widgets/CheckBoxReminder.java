/*
 * Ties a check box to a ReminderDialog that picks a number of hours. Checking opens the dialog,
 * submitting stores its hours and shows them in the label, and cancelling unchecks the box.
 * Unchecking goes through the check listener, which resets the label to the add-reminder text. The
 * hour count starts at 2 and is kept in step with the dialog by setHours.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorreria.glucool.dialogs.ReminderDialog;
import com.dorreria.glucool.lite.R;

public class CheckBoxReminder extends CheckBox {

	private ReminderDialog dialog;
	private int hours;
	private Context context;
	
	private OnCheckedChangeListener listener = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				cancelReminder();
			} else {
				showReminderDialog();
			}
		}
	};
	
	/**
	 * Called when the dialog has been submitted
	 */
	private ReminderDialog.OnSubmitListener dialogListener = new ReminderDialog.OnSubmitListener() {
		public void onPositiveButtonClicked(double value) {
			// Takes the whole hours from the dialog's getValue(). The callback argument, the same
			// hour widened to double, is not used.
			hours = dialog.getValue();
			updateDisplay();
		}
		public void onNegativeButtonClicked() {
			setChecked(false);
		}
	};
	
	
	public CheckBoxReminder(Context context) {
		this(context, null);
	}
	
	public CheckBoxReminder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// initialize dialog
		dialog = new ReminderDialog(context);
		// dialogListener is already set by its field initializer, which Java runs right after
		// super() returns.
		dialog.setOnSubmitListener(dialogListener);
		
		// assign CheckBox listener
		setOnCheckedChangeListener(listener);
		
		setHours(2);
	}
	
	
	protected void cancelReminder() {
		setText(R.string.addReminder);
	}
	
	
	protected void showReminderDialog() {
		dialog.show();
	}
	
	
	public void setHours(int hours) {
		this.hours = hours;
		dialog.setValue(hours);
	}
	
	public int getHours() {
		return hours;
	}
	
	protected void updateDisplay() {
		// reminderSetIn is used as a format string taking the hour count; this runs only from the
		// dialog's positive button.
		setText(String.format(context.getString(R.string.reminderSetIn), hours));
	}
	
}
