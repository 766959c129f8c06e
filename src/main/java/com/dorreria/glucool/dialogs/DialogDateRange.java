/*
 * Two DatePickers choose a start date and an end date. The committed range is kept in currentStart
 * and currentEnd, and setRange is the only method that changes it. OK reads the pickers, commits
 * through setRange and notifies the listener. Cancel puts the pickers back to the committed range
 * without notifying. After onSubmit, callers read getStart and getEnd.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;

public class DialogDateRange extends AlertDialog {

    private DatePicker startPicker;
    private DatePicker endPicker;

    private Time currentStart;
    private Time currentEnd;

    private OnSubmitListener listener;
	
	public DialogDateRange(Context context) {
		super(context);

		LayoutInflater inflater =
           (LayoutInflater)context.getSystemService(
                                   Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.date_range_dialog_contents, null);
		setTitle(R.string.dateRange);
		setView(v);

		startPicker = (DatePicker)v.findViewById(R.id.start);
		endPicker = (DatePicker)v.findViewById(R.id.end);

        currentStart = DateTimeHelper.now();
        // Until setRange assigns new objects, currentEnd refers to the same Time object as
        // currentStart.
        currentEnd = currentStart;

		setButton(DialogInterface.BUTTON_POSITIVE,
		          context.getText(R.string.ok),
		          new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    	// The pickers still hold their values after cancel. DateTimeHelper.setDate takes
		    	// day, month and year in that order.
		    	setRange(
		    		DateTimeHelper.setDate(startPicker.getDayOfMonth(), startPicker.getMonth(), startPicker.getYear()),
		    		DateTimeHelper.setDate(endPicker.getDayOfMonth(), endPicker.getMonth(), endPicker.getYear()));
		    	// If the range was refused, the listener is still notified and sees the previous
		    	// range.
		    	if (listener != null) {
		            listener.onSubmit();
		        }
		    }
		});

		setButton(DialogInterface.BUTTON_NEGATIVE,
		          context.getText(R.string.cancel),
		          new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    	// Puts the pickers back to the committed dates, so the next opening shows them.
		    	setRange(currentStart, currentEnd);
		    	// No internal listener call
		    }
		});
		
		// Initialises both pickers to today.
		setRange(currentStart, currentEnd);
	}

    public void setRange(Time start, Time end) {
        // If either argument is null, both the range and the pickers are left unchanged.
        if (start != null && end != null) {
        	/* A start after the end is refused: the committed range stays */
            if (start.after(end)) {
                // If start is 5 March and end is 1 March, the previous pair is kept and redrawn.
                start = currentStart;
                end = currentEnd;
            }

            currentStart = start;
            currentEnd = end;

			// The pickers are given no change listener, so edits are only read when OK is pressed.
			startPicker.init(start.year, start.month, start.monthDay, null);
			endPicker.init(end.year, end.month, end.monthDay, null);
        }
    }

    public Time getStart() {
    	return currentStart;
    }

    public Time getEnd() {
    	return currentEnd;
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }
    
    public interface OnSubmitListener
    {
        void onSubmit();
    }
}
