package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.lite.R;

/**
 * Pops up a select dialog to select weight units.
 * 
 */
public final class DialogWeightUnits {

	private final AlertDialog.Builder builder;

	private final AlertDialog dialog;

	/**
	 * Inflates the view.
	 * 
	 * @param context the enclosing context
	 * @param listener select listener
	 * @param isKgs whether the default is kilograms
	 */
	public DialogWeightUnits(Context context, final OnWeightItemSelectionHandler listener, boolean isKgs) {
		// Index 0 of WEIGHT_UNITS stands for kilograms and index 1 for pounds, here and in the
		// click handler, so the array must keep that order.
		CharSequence[] items = Constants.WEIGHT_UNITS;
		final int checkedItem;

		if (isKgs) {
			checkedItem = 0;
		} else {
			checkedItem = 1;
		}

		builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.selectWeightUnits);
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				if (listener != null) {
					// Any index other than 0 reports pounds. Picking an item reports at once and
					// closes the dialog; there is no OK button.
					listener.onItemSelected((index == 0) ? true : false);
				}
				dialog.dismiss();
			}
		});
		dialog = builder.create();
	}

	/**
	 * Displays the dialog.
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * Interface callback when an item has been selected.
	 * 
	 */
	public interface OnWeightItemSelectionHandler {
		/**
		 * 
		 * @param isKgs <code>true</code> if kilograms were selected, <code>false</code> if pounds were selected
		 */
		public void onItemSelected(boolean isKgs);
	}
}
