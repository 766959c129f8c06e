/*
 * Button that shows an hour and minute, starts at the current time from DateTimeHelper and opens a
 * TimePickerDialog on click. The dialog's result goes through setTime, which stores both values
 * and reformats the label, so getHours and getMinutes match the displayed time.
 */
package com.dorreria.glucool.widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.dorreria.glucool.helper.DateTimeHelper;

public class TimePickerButton extends Button {

	private int mHours;
	private int mMinutes;
	
	private DateTimeHelper dth;
	
	/**
	 * Initialised before the constructor body runs, so it already exists when the dialog is
	 * created with it.
	 */
	private TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hours, int minutes) {
			setTime(hours, minutes);
		}
	};
	
	public TimePickerButton(Context context) {
		this(context, null);		
	}
	
	public TimePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Must be assigned before setTime is first called, because setTime formats the text
		// through it.
		dth = new DateTimeHelper(context);
				
		Time now = dth.getNow();
		
		setTime(now.hour, now.minute);
		
		// The last argument turns off 24-hour view. A single dialog is created here and reused for
		// every click.
		final TimePickerDialog dialog = new TimePickerDialog(context, listener, mHours, mMinutes, false);
		
		setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Loads the stored time into the dialog before each showing, so times set through
				// setTime after construction are picked up.
				dialog.updateTime(mHours, mMinutes);
				dialog.show();				
			}
		});		
	}

	public void setTime(int hours, int minutes) {
		mHours = hours;
		mMinutes = minutes;
		setText(dth.formatHourMinute(hours, minutes));
	}

	public int getHours() {
		return mHours;
	}
	
	public int getMinutes() {
		return mMinutes;
	}
}
