/*
 * Asks for a new insulin type name in a single EditText built in code rather than inflated. OK
 * reports the name only when it has non-blank text, then empties the field; Cancel closes,
 * notifies and empties it too, so each showing starts blank.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dorreria.glucool.lite.R;

/**
 * Very simple modal dialog to add an insulin type.
 * 
 */
public class InsulinAdderDialog extends AlertDialog {

	private OnSubmitListener listener = null;

	private EditText edit;

	public InsulinAdderDialog(Context context) {
		super(context);
		edit = new EditText(context);
		edit.setHint(R.string.typeNameOfInsulin);
		setView(edit);
		setTitle(R.string.newInsulinType);
		setCancelable(true);
		setButton(BUTTON1, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = edit.getText().toString();

				// The trim is used only for the blank check; the listener receives the name
				// untrimmed, so " abc " arrives with its spaces.
				if (name != null && !name.trim().equals("")) {

					dialog.cancel();

					if (listener != null)
						listener.onPositiveButtonClicked(name);

					// Clearing happens only on the accepted path; an OK with a blank name leaves
					// the field as it is.
					setValue("");
				}
			}
		});
		setButton(BUTTON2, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

				if (listener != null)
					listener.onNegativeButtonClicked();

				setValue("");
			}
		});
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	public void setValue(String value) {
		edit.setText(value);
	}

	///////// Interface //////////

	public interface OnSubmitListener {
		public void onPositiveButtonClicked(String name);

		public void onNegativeButtonClicked();
	}
}
