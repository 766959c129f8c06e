package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.common.Constants.TimeSpan;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

/**
 * Single choice dialog to select one of the available time spans.
 * 
 */
public class TimespanSelectDialog {

	/**
	 * Static, so every instance shares it: the selection carries over between dialogs, and each
	 * new constructor overwrites it.
	 */
	private static TimeSpan mTimeSpan;
	private AlertDialog mDialog = null;
	private OnChangedListener listener;

	/**
	 * Constructor.
	 * 
	 * @param context the enclosing context for Android
	 * @param timeSpan the initial time selection
	 */
	public TimespanSelectDialog(Context context, TimeSpan timeSpan) {
		// Sets the initial value without a callback. It must come before the builder, which reads
		// mTimeSpan.ordinal() as the checked item.
		setTimeSpan(timeSpan, false);

		// Get the string array.
		String[] items = new String[TimeSpan.values().length];
		// Items follow the TimeSpan declaration order, so a clicked index maps straight back
		// through values()[item].
		int count = 0;
		for (TimeSpan ts : TimeSpan.values()) {
			items[count++] = Helper.getTimeSpanString(context, ts);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_timespan);
		builder.setSingleChoiceItems(items, mTimeSpan.ordinal(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setTimeSpan(TimeSpan.values()[item], true);
				// Closes the dialog:
				if (mDialog != null)
					mDialog.cancel();
			}
		});
		mDialog = builder.create();
	}

	/**
	 * Shows the timespan select dialog.
	 */
	public void show() {
		if (mDialog != null)
			mDialog.show();
	}

	/**
	 * Sets the selected time span.
	 * 
	 * @param timeSpan the selected time span
	 * @param triggerCallback whether to call the callback
	 */
	public void setTimeSpan(TimeSpan timeSpan, boolean triggerCallback) {
		// On the first call there is no previous value, so it is seeded with the new one and no
		// change is reported.
		if (mTimeSpan == null)
			mTimeSpan = timeSpan;
		TimeSpan oldTimeSpan = mTimeSpan;
		mTimeSpan = timeSpan;
		// The listener fires only on clicks that actually change the span.
		if (triggerCallback && !oldTimeSpan.equals(timeSpan))
			notifyChange();
	}

	/**
	 * Sets an onChange listener.
	 * 
	 * @param listener the listener to call when the selected time span changes
	 */
	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Notifies the onChange listener if one exists.
	 */
	protected void notifyChange() {
		if (listener != null)
			listener.onChanged(mTimeSpan);
	}

	public interface OnChangedListener {
		public void onChanged(TimeSpan timespan);
	}
}
