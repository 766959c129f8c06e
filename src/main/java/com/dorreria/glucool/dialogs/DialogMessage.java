/*
 * Shows a text message in an alert dialog whose single neutral button closes it; each showMessage
 * call replaces the title and message of the same dialog instance and then shows it.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.lite.R;

/**
 * Easy to use message dialog, similar to an alert dialog. Changing view elements is supported.
 * 
 */
public class DialogMessage extends AlertDialog {

	private Context context;

	public DialogMessage (Context context) {
		super(context);
		this.context = context;
		setButton(BUTTON_NEUTRAL, context.getText(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
	}
	
	public void showMessage (String title, String message) {
		setMessage(message);
		setTitle(title);
		show();
	}
	
	public void showMessage (int title, int message) {
		// Resolves both resource ids through the context kept by the constructor, then reuses the
		// string overload.
		showMessage(context.getString(title), context.getString(message));
	}
}
