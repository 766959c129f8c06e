/*
 * Holds a start and an end date, each shown on its own button that opens a DatePickerDialog at
 * that bound's current date. Picked starts are set at midnight and picked ends at 23:59:59, so the
 * range covers whole days. setStart and setEnd keep start no later than end by refusing a value
 * that would cross the other bound. They call the OnChangedListener only for accepted changes, and
 * only when asked to. The range starts as yesterday to today without a callback.
 */
package com.dorreria.glucool.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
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

public class DateRangePicker extends LinearLayout {

	private Button startButton;
	private Button endButton;
	private Time currentStart;
	private Time currentEnd;
	private OnChangedListener listener;
	private Context context;
	
	
	public DateRangePicker(Context context) {
		this(context, null);
	}
	
	public DateRangePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.date_range_selector, this, true);
        
       	startButton = (Button)findViewById(R.id.start);
       	endButton = (Button)findViewById(R.id.end);
       	
       	View.OnClickListener l = new View.OnClickListener() {
    		public void onClick(View v) {
    			DatePickerDialog.OnDateSetListener sl;
    			Time date;
    			// The two buttons are told apart by view id, so start and end need different ids
    			// in date_range_selector.
    			if (startButton.getId()==v.getId()) {
    				// start date was clicked
    				sl = startDateSetListener;
    				date = currentStart;
    			} else {
    				sl = endDateSetListener;
    				date = currentEnd;
    			}
    			DatePickerDialog dialog = new DatePickerDialog(DateRangePicker.this.context, sl, date.year, date.month, date.monthDay);
    			dialog.show();
    		}
    	};
       	
       	startButton.setOnClickListener(l);
       	endButton.setOnClickListener(l);
       	
       	setRange(Constants.getYesterday(), Constants.getToday(), false);
	}
	
	public void setRange(Time start, Time end, boolean triggerCallback) {
		// Start is applied first and checked against the old end; a start refused there, as one
		// after the old end is, is applied again once the new end is set. With triggerCallback,
		// the listener fires once per bound that changes.
		setStart(start, triggerCallback);
		setEnd(end, triggerCallback);
		setStart(start, triggerCallback);
	}

	
	public void setStart(Time datetime, boolean triggerCallback) {
		boolean cancelled = false;
		// A start on the same day as the current one is ignored, with no text update or callback.
		if (!DateTimeHelper.isSameDay(datetime, currentStart)) {
			if (currentEnd!=null && datetime.after(currentEnd)) {
				// Start cannot be after end
				datetime = currentStart;
				cancelled = true;
			}
			
			currentStart = datetime;
			startButton.setText(getDateString(currentStart));
			
			if (!cancelled && triggerCallback) notifyChange();
		}
	}
	
	public void setEnd(Time datetime, boolean triggerCallback) {
		boolean cancelled = false;
		if (!DateTimeHelper.isSameDay(datetime, currentEnd)) {
			if (currentStart!=null && datetime.before(currentStart)) {
				// End cannot be before start
				datetime = currentEnd;
				cancelled = true;
			}
			
			currentEnd = datetime;
			endButton.setText(getDateString(currentEnd));
			
			if (!cancelled && triggerCallback) notifyChange();
		}
	}
	
	private String getDateString(Time datetime) {
		// Formats with the shortDateFormat string resource; toMillis(false) uses the Time's own
		// daylight-saving field.
		return DateFormat.format(context.getText(R.string.shortDateFormat).toString(), datetime.toMillis(false)).toString();
	}
	
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Time t = new Time();
			t.set(day, month, year);
			setStart(t, true);
		}
	};
	
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Time t = new Time();
			t.set(59, 59, 23, day, month, year);
			setEnd(t, true);
		}
	};
	
	public Time getStart() {
		// Returns the stored Time itself, the same object the start dialog's listener built or the
		// caller passed in.
		return currentStart;
	}
	
	public Time getEnd() {
		return currentEnd;
	}
	
	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
	
	protected void notifyChange() {
		if (listener!=null) listener.onChanged(currentStart, currentEnd);
	}
	
	public interface OnChangedListener {
		void onChanged(Time start, Time end);
	}
}
