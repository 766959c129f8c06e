/*
 * Lists every CalcExerciseType in declaration order, labels each with its Helper text and any
 * non-zero insulin-reduction percentage, and reports the tapped type. List position equals the
 * enum ordinal, so the tapped index maps back through values()[item]. A tap reports the type and
 * closes the dialog.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.common.Constants.CalcExerciseType;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public class DialogCalcExerciseTypePicker {

	private AlertDialog mDialog = null;
	private Context mContext;

	
	public interface OnSubmitListener {
		void onPositiveButtonClicked(CalcExerciseType exerciseType);
	}
	
	public DialogCalcExerciseTypePicker(Context context,
			final CalcExerciseType selectedItem,
			final OnSubmitListener listener) {
		
		// Stored before getItems runs, because formatPct and the label lookup need it.
		mContext = context;
		
		CharSequence[] items = getItems();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// selectedItem.ordinal() chooses the preselected row, so selectedItem must not be null.
		builder.setSingleChoiceItems(items, selectedItem.ordinal(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// An exception from the listener is swallowed, so the dialog still closes.
						try {
							if(listener != null) {
								listener.onPositiveButtonClicked(CalcExerciseType.values()[item]);
							}
						} catch(Exception ex) {
						}
						if(mDialog != null) {
							mDialog.cancel();
						}
					}
				});
		builder.setCancelable(true);
		
		mDialog = builder.create();
	}

	private String[] getItems() {
		CalcExerciseType[] values = CalcExerciseType.values();
		String[] items = new String[values.length];
		for(int i = 0; i < values.length; i++) {
			CalcExerciseType type = values[i];
			// A type with pct 20 becomes its Helper name, a space, and the calc_insulin_reduction
			// text in parentheses with "20%" filled in. A type with pct 0 gets the name followed
			// by a trailing space.
			items[i] = new StringBuilder()
				.append(Helper.getCalcExerciseString(mContext, type))
				.append(" ")
				.append(formatPct(type))
				.toString();
		}
		return items;
	}

	private String formatPct(CalcExerciseType type) {
		int pct = Helper.getCalcExercisePct(type);
		
		// A zero percentage adds no suffix at all.
		if(pct == 0) return "";
		
		return "(" + mContext.getString(R.string.calc_insulin_reduction, pct + "%") + ")";
	}

	
	public void show() {
		if (mDialog != null) mDialog.show();
	}

	/**
	 * Works any time after construction, because mDialog is created in the constructor.
	 */
	public void setTitle(String title) {
		if (mDialog != null) mDialog.setTitle(title);
	}
}
