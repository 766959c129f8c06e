/*
 * Shows the entries of Constants.BG_UNITS as a single-choice list. The first entry corresponds to
 * isMml true and the second to false. A tap reports the choice and closes the dialog.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.lite.R;

public final class DialogBGUnits {

	public interface OnBGItemSelectionHandler {
		void onItemSelected(boolean isMml);
	}

	private final AlertDialog.Builder builder;
	private final AlertDialog dialog;

	
	public DialogBGUnits(Context context, final OnBGItemSelectionHandler listener,
			boolean isMML) {
		final CharSequence[] items = Constants.BG_UNITS;
		// Preselects entry 0 when isMML is true and entry 1 otherwise.
		final int selectedItem = isMML ? 0 : 1;

		builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.selectBGUnits);
		builder.setSingleChoiceItems(items, selectedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {

						if (listener != null) {
							// The handler is called on every tap, including a tap on the item that
							// is already selected.
							listener.onItemSelected(index == 0);
						}
						
						dialog.dismiss();
					}
				});
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}
}
