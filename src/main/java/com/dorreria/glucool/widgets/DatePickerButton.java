/*
 * Shows a date as its own text and lets the user change it through one DatePickerDialog, created
 * in the constructor and reused on every click. The date starts at today from DateTimeHelper.
 * setDate, used both by callers and by the dialog's listener, stores the Time as given and
 * reformats the text.
 */
package com.dorreria.glucool.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.dorreria.glucool.helper.DateTimeHelper;

public class DatePickerButton extends Button {

	private Time mCurrentDate;
	private DateTimeHelper dth;
	
	public DatePickerButton(Context context) {
		this(context, null);
	}
	
	public DatePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		dth = new DateTimeHelper(context);
		
		setDate(dth.getToday());
		
		// listener is already set here, since field initializers run right after super() returns.
		final DatePickerDialog dialog = new DatePickerDialog(context, listener, mCurrentDate.year, mCurrentDate.month, mCurrentDate.monthDay);
		
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog was built with the starting date, so it is moved to the current one
				// before each show.
				dialog.updateDate(mCurrentDate.year,
	                    mCurrentDate.month,
	                    mCurrentDate.monthDay);
				dialog.show();
			}
		});
	}
	
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			setDate(dth.getDatetime(day, month, year));
		}
	};
	
	public void setDate(Time date) {
		mCurrentDate = date;
		setText(dth.formatShortDate(date, true));
	}
	
	public Time getDate() {
		return mCurrentDate;
	}
	
}
