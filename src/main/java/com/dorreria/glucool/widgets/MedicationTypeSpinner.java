/*
 * Spinner listing medication types from DataHelperMedicationType, with an optional None entry in
 * front and an add-new entry at the end. Picking the end entry opens a MedicationAdderDialog whose
 * description and portion are inserted through the data helper. The adapter is then rebuilt and
 * the inserted type selected. Any other pick is passed to the OnChangedListener, as a type for
 * positive ids or as onNoneSelected for id 0. Set includeNone before the next refresh, because the
 * constructor has already built the list.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorreria.glucool.dialogs.MedicationAdderDialog;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.MedicationType;

import java.util.ArrayList;

public class MedicationTypeSpinner extends Spinner {

	private Context context;
	private DataHelperMedicationType dh;
	private MedicationAdderDialog dialog;
	private ArrayAdapter<MedicationType> adapter;
	private OnChangedListener listener;
	private boolean includeNone = false;

	public MedicationTypeSpinner(Context context) {
		this(context, null);
	}

	public MedicationTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		dh = new DataHelperMedicationType(context);
		dialog = new MedicationAdderDialog(context);

		updateAdapter();

		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The add-new placeholder always sits at count minus one. With None on and one
				// stored type the items are None, the type, add-new, and position 2 shows the
				// dialog.
				if (position == adapter.getCount() - 1) {
					dialog.show();
				} else {
					if (listener != null) {
						MedicationType type = (MedicationType) getSelectedItem();
						// Placeholders are created with id 0 and stored rows with positive ids,
						// which is how None is told apart from a real medication.
						if (type != null && type.getId() > 0)
							listener.onChanged(type);
						else if (type.getId() == 0)
							listener.onNoneSelected();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		dialog.setOnSubmitListener(new MedicationAdderDialog.OnSubmitListener() {

			@Override
			public void onPositiveButtonClicked(String describtion,
					double portion) {
				// The portion entered in the dialog is stored together with the description, and
				// the returned object is used to find the new row after reloading.
				MedicationType type = dh.insert(describtion, portion);

				updateAdapter();

				// getPosition relies on MedicationType equality against the reloaded list and
				// yields -1 when no element matches.
				int pos = adapter.getPosition(type);
				setSelection(pos);
			}

			@Override
			public void onNegativeButtonClicked() {

			}
		});
	}

	private ArrayList<MedicationType> getSpinnerItems() {
		ArrayList<MedicationType> items = dh.selectAll();

		if (includeNone) {			
			// With includeNone the None entry, id 0 and portion 0, takes index 0 and every stored
			// row shifts down by one.
			items.add(0, new MedicationType(0, null, context.getText(R.string.None).toString(), 0));			
		}

		// The add-new entry also uses id 0 and portion 0; onItemSelected recognises it only by its
		// last position.
		items.add(new MedicationType(0, null, context.getText(R.string.addNew)
				.toString(), 0));

		return items;
	}

	private void updateAdapter() {
		adapter = new ArrayAdapter<MedicationType>(context,
				android.R.layout.simple_spinner_item, getSpinnerItems());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
		
	}

	public void refresh() {
		updateAdapter();
	}

	public void includeNone(boolean includeNone) {
		this.includeNone = includeNone;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public MedicationType getSelectedType() {
		return (MedicationType) getSelectedItem();
	}

	public long getSelectedId() {
		MedicationType type = getSelectedType();

		// Reports 0 for an empty selection or any placeholder, so callers can treat 0 as "no
		// medication".
		return (type != null && type.getId() != 0) ? type.getId() : 0;
	}

	/**
	 * Defaults to position 0 and takes the last item whose id matches. Given items None, 3, 7,
	 * add-new, setSelected(7) picks position 2, and setSelected(0) picks position 3.
	 */
	public void setSelected(long medicationTypeId) {
		int pos = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			MedicationType it = adapter.getItem(i);

			if (it.getId() == medicationTypeId)
				pos = i;
		}

		setSelection(pos);
	}

	public interface OnChangedListener {
		public void onChanged(MedicationType type);

		public void onNoneSelected();
	}
}
