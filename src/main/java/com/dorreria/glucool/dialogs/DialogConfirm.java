/*
 * Builds a yes/no AlertDialog from string resource ids. Yes dismisses the dialog and then calls
 * the listener, while no only cancels the dialog. The listener is called without a null check, so
 * a caller must always pass one.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.lite.R;

/**
 * Yes/no dialog; the listener is called only on yes.
 */
public class DialogConfirm extends AlertDialog {

	public DialogConfirm(Context context, int title, int message, final OnSubmitListener listener) {
		super(context);
		setTitle(title);
		setMessage(context.getText(message));
		setButton(BUTTON_POSITIVE, context.getText(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				listener.onSubmit();
			}
		});
		setButton(BUTTON_NEGATIVE, context.getText(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
	}

	public interface OnSubmitListener {
		public void onSubmit();
	}
}
