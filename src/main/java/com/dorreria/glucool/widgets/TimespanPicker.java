/*
 * Button showing the selected Constants.TimeSpan that opens a single-choice dialog listing every
 * TimeSpan value in declaration order. A choice goes through setTimeSpan, which relabels the
 * button. When asked, setTimeSpan notifies the listener, but only if the value actually changed.
 * The dialog is built on the first click and kept for later clicks.
 */
package com.dorreria.glucool.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public class TimespanPicker extends Button {

	private Context mContext = null;
	private Constants.TimeSpan mTimeSpan;
	private OnChangedListener listener;
	
	private AlertDialog mDialog = null;
	
	public TimespanPicker(Context context) {
		this(context, null);
	}
	
	public TimespanPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		// Starts at week with notification off; no listener can be registered yet at this point.
		setTimeSpan(Constants.TimeSpan.week, false);
		
		setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDialog();				
			}
		});
	}
	
	public void setTimeSpan(Constants.TimeSpan timeSpan, boolean triggerCallback) {
		// On the first call mTimeSpan is null, so it is seeded with the new value; oldTimeSpan
		// then equals timeSpan and no change is reported.
		if (mTimeSpan == null) {
			mTimeSpan = timeSpan;
		}
		Constants.TimeSpan oldTimeSpan = mTimeSpan;
		mTimeSpan = timeSpan;
				
		setText(Helper.getTimeSpanString(mContext, timeSpan));
		
		if (triggerCallback && !oldTimeSpan.equals(timeSpan)) {
			notifyChange();
		}
	}
	
	
	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
	
	protected void notifyChange() {
		if (listener != null) {
			listener.onChanged(mTimeSpan);
		}
	}
	
	private void showDialog() {
		if (mDialog == null) {
			mDialog = createDialog();
		}
		
		mDialog.show();
	}
	
	private AlertDialog createDialog() {
		
		// Item index equals the enum ordinal, which lets the click handler map back with
		// values()[item]; clicking index 2 selects values()[2].
		String[] items = new String[Constants.TimeSpan.values().length];

		int count = 0;
		for(Constants.TimeSpan ts : Constants.TimeSpan.values()) {
			items[count++] = Helper.getTimeSpanString(mContext, ts);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.select_timespan);
		// The initially checked row comes from mTimeSpan when the dialog is first built; the
		// dialog is reused afterwards and not rebuilt for later values.
		builder.setSingleChoiceItems(items, mTimeSpan.ordinal(), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
				setTimeSpan(Constants.TimeSpan.values()[item], true);
				// A single-choice list does not close on selection, so the dialog is cancelled
				// right after the new value is applied.
				if (mDialog!=null) { 
					mDialog.cancel();
				}
		    }
		});
		
		return builder.create();
	}
	
	public interface OnChangedListener {
		public void onChanged(Constants.TimeSpan timeSpan);
	}
	
}
