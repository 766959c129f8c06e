/*
 * Collects a new exercise type name and its units in an inflated two-field dialog. OK acts only
 * when the name has non-blank text: it closes the dialog, passes the trimmed name and trimmed
 * units to the listener, then clears both fields so the next showing starts empty. Cancel closes,
 * notifies and clears the same way.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorreria.glucool.lite.R;

public class ExerciseAdderDialog extends AlertDialog {

	private OnSubmitListener listener = null;

	private EditText nameEdit;
	private EditText unitsEdit;

	public ExerciseAdderDialog(Context context) {
		super(context);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newExerciseTypeView = factory.inflate(R.layout.exercise_type_dialog_content, null);

		nameEdit = (EditText) newExerciseTypeView.findViewById(R.id.name);
		unitsEdit = (EditText) newExerciseTypeView.findViewById(R.id.units);

		setView(newExerciseTypeView);

		setTitle(R.string.newExerciseType);
		setCancelable(true);

		setButton(BUTTON1, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String name = nameEdit.getText().toString();

				// Blank or whitespace-only names, such as "  ", skip closing, notifying and
				// clearing, leaving the typed text in place.
				if (name != null && !name.trim().equals("")) {

					dialog.cancel();

					if (listener != null) {
						// Units are optional; any failure while reading them leaves an empty
						// string for the listener.
						String units = "";
						try {
							units = unitsEdit.getText().toString().trim();
						} catch (Exception e) {
							// just keep empty String...
						}
						listener.onPositiveButtonClicked(name.trim(), units);
					}

					// Cleared after the listener call, which has already received both values as
					// arguments.
					setValue("", "");
				}
			}
		});
		setButton(BUTTON2, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

				if (listener != null)
					listener.onNegativeButtonClicked();

				setValue("", "");
			}
		});
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	public void setValue(String value, String units) {
		nameEdit.setText(value);
		unitsEdit.setText(units);
	}

	public interface OnSubmitListener {
		public void onPositiveButtonClicked(String name, String units);

		public void onNegativeButtonClicked();
	}
}
