/*
 * Collects a medication type name and a milligram amount from an inflated two-field dialog. OK
 * proceeds only for a non-blank name, reporting the untrimmed name and the parsed amount, then
 * resets both fields; Cancel notifies and resets as well. setValue treats any negative amount as
 * no amount and leaves that field empty.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorreria.glucool.lite.R;

public class MedicationAdderDialog extends AlertDialog {

	private OnSubmitListener listener = null;

	private EditText nameEdit;
	private EditText mgEdit;

	public MedicationAdderDialog(Context context) {
		super(context);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newMedicationTypeView = factory.inflate(R.layout.medication_type_dialog_content, null);

		nameEdit = (EditText) newMedicationTypeView.findViewById(R.id.name);
		mgEdit = (EditText) newMedicationTypeView.findViewById(R.id.mg);

		setView(newMedicationTypeView);

		setTitle(R.string.newMedicationType);
		setCancelable(true);

		setButton(BUTTON1, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String name = nameEdit.getText().toString();

				if (name != null && !name.trim().equals("")) {

					dialog.cancel();

					if (listener != null) {
						// An empty or unparsable amount is reported as 0.0, so the listener cannot
						// tell it apart from an entered zero.
						double mg = 0.0d;
						try {
							mg = Double.parseDouble(mgEdit.getText().toString());
						} catch (Exception e) {
							// invalid input: keep 0.0
						}
						listener.onPositiveButtonClicked(name, mg);
					}

					// -1.0 is negative, so the amount field is emptied rather than showing a
					// number.
					setValue("", -1.0);
				}
			}
		});
		setButton(BUTTON2, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

				if (listener != null)
					listener.onNegativeButtonClicked();

				setValue("", -1.0);
			}
		});
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	public void setValue(String value, double mg) {
		nameEdit.setText(value);
		// For example, mg 2.5 shows "2.5" and mg -1.0 shows an empty field.
		mgEdit.setText((mg < 0.0) ? "" : "" + mg);
	}

	public interface OnSubmitListener {
		public void onPositiveButtonClicked(String name, double mg);

		public void onNegativeButtonClicked();
	}
}
