/*
 * Shows one date with previous and next buttons that step it by incrementDays, 7 unless
 * setIncrement changes it, and a date button that opens a DatePickerDialog. Every change goes
 * through setDate, which skips same-day changes, can clamp to today, updates the date text and
 * optionally calls the OnChangedListener. today is captured once at construction, so a view kept
 * past midnight still clamps to the day it was built. setFutureEnabled must be called before
 * setDate for the clamp and the next button's state to apply.
 */
package com.dorreria.glucool.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;

public class DateNavigator extends LinearLayout {

	private Button prevButton;
	private Button nextButton;
	private Button dateButton;
	private Time currentDate;
	private Time today;
	private OnChangedListener listener;
	private boolean pretty = false;
	private int incrementDays = 7;
	private boolean futureEnabled = true;
	private Context context;
	private DateTimeHelper dth;
	
	public DateNavigator(Context context) {
		this(context, null);
	}
	
	public DateNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dth = new DateTimeHelper(context);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.date_navigator, this, true);
        
       	dateButton = (Button)findViewById(R.id.date);
       	prevButton = (Button)findViewById(R.id.prev);
       	nextButton = (Button)findViewById(R.id.next);
       	
       	dateButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Opens at the current date, so setDate or setToNow must have run before this
    			// button is tapped.
    			DatePickerDialog dialog = new DatePickerDialog(DateNavigator.this.context, dateSetListener, currentDate.year, currentDate.month, currentDate.monthDay);
    			dialog.show();
    		}
    	});
       	
       	View.OnClickListener l = new View.OnClickListener() {
    		public void onClick(View sender) {
    			int days;
    			if (sender.getId()==R.id.prev) {
    				// Steps in calendar days, so the time of day holds across a daylight-saving
    				// change.
    				days = -incrementDays;
    			} else {
    				days = incrementDays;
    			}
    			Time t = new Time(currentDate);
    			t.monthDay += days;
    			// normalize carries the overflowing day into month and year: 28 March plus 7 days
    			// gives 35 March, which becomes 4 April.
    			t.normalize(true);
    			setDate(t, true);
    		}
    	};
       	
       	prevButton.setOnClickListener(l);
       	nextButton.setOnClickListener(l);
       	
       	today = Constants.getToday();
	}
	
	public void setDate(Time datetime, boolean triggerCallback) {
		// A date on the same day as the current one changes nothing and sends no callback, even if
		// its time of day differs.
		if (currentDate==null || !DateTimeHelper.isSameDay(datetime, currentDate)) {
			if (!futureEnabled) {
				// set copies today's fields into the passed Time, so the caller's object is
				// changed too; the next button is then disabled only while the date is today.
				if (datetime.after(today)) datetime.set(today);
				nextButton.setEnabled(!DateTimeHelper.isSameDay(datetime, today));
			}
			
			currentDate = datetime;
			dateButton.setText(formatDate(datetime));
			
			if (triggerCallback) notifyChange();
		}
	}
	
	private String formatDate(Time date) {
		return dth.formatShortDate(date, pretty);
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Time t = new Time();
			// The last second of the picked day, as today is, so a window ending here holds that
			// day's readings. The month stays 0-based, as the picker gives it.
			t.set(59, 59, 23, day, month, year);
			setDate(t, true);
		}
	};
	
	public Time getDate() {
		return currentDate;
	}
	
	public void setIncrement(int days) {
		incrementDays = days;
	}
	
	public void setFutureEnabled(boolean enabled) {
		futureEnabled = enabled;
	}
	
	public void setToNow(boolean triggerCallback) {
		// Passes the today instance itself, so currentDate then refers to the same object.
		setDate(today, triggerCallback);
	}
	
	public void setPretty(boolean pretty) {
		this.pretty = pretty;
	}
	
	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
	
	protected void notifyChange() {
		if (listener!=null) listener.onChanged(currentDate);
	}
	
	public interface OnChangedListener {
		void onChanged(Time date);
	}
}
