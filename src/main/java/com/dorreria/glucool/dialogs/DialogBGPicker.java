/*
 * Wraps a BGValuePicker in an AlertDialog with OK and Cancel buttons and reports to the listener
 * passed at construction. mCurrentValue holds the committed value. OK copies the picker's value
 * into it before notifying, and Cancel puts the picker back to it.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.widgets.BGValuePicker;

public class DialogBGPicker extends AlertDialog {

	public DialogBGPicker(Context context, final Settings settings, final OnSubmitListener listener) {
		super(context);

		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_bg_picker, null);
		setView(v);

		mValuePicker = (BGValuePicker) v.findViewById(R.id.value);

		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The listener runs while the dialog is still showing, because the dialog is
				// cancelled only after the callback.
				mCurrentValue = mValuePicker.getValue();
				
				if (listener != null) {
					listener.onPositiveButtonClicked(mCurrentValue);
				}

				dialog.cancel();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Puts the picker back to the last committed value, so an abandoned edit does not
				// appear the next time the dialog opens.
				setValue(mCurrentValue);

				dialog.cancel();

				if (listener != null) {
					listener.onNegativeButtonClicked();
				}
			}
		});
	}

	public interface OnSubmitListener {
		void onPositiveButtonClicked(double value);

		void onNegativeButtonClicked();
	}

	/**
	 * Updates the committed value and the shown value together; call it before show to preset the
	 * dialog.
	 */
	public void setValue(double value) {
		mCurrentValue = value;
		mValuePicker.setValue(value);
	}
	
	private BGValuePicker mValuePicker;
	/**
	 * The constructor does not push this default into the picker. Cancel before any setValue
	 * therefore sets the picker to 5.0.
	 */
	private double mCurrentValue = 5.0;
}
