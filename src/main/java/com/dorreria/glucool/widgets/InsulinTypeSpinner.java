/*
 * Spinner of insulin types read through DataHelperInsulinType, optionally starting with a None
 * entry and always ending with an add-new entry. Selecting that final entry shows an
 * InsulinAdderDialog. A submitted description is inserted, the adapter is rebuilt from the data
 * helper and the inserted type is selected. Other selections notify the OnChangedListener with the
 * type or with onNoneSelected. includeNone is read only when getSpinnerItems runs, so it needs a
 * refresh after construction.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorreria.glucool.dialogs.InsulinAdderDialog;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.InsulinType;

import java.util.ArrayList;

public class InsulinTypeSpinner extends Spinner {

	private Context context;
	private DataHelperInsulinType dh;
	private InsulinAdderDialog dialog;
	private ArrayAdapter<InsulinType> adapter;
	private OnChangedListener listener;
	private boolean includeNone = false;

	public InsulinTypeSpinner(Context context) {
		this(context, null);
	}

	public InsulinTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		dh = new DataHelperInsulinType(context);
		dialog = new InsulinAdderDialog(context);

		updateAdapter();

		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The final position is the add-new placeholder, whatever the list holds. For
				// example, with no stored types and None off, count is 1, so position 0 opens the
				// dialog.
				if (position == adapter.getCount() - 1) {
					dialog.show();
				} else {
					if (listener != null) {
						InsulinType type = (InsulinType) getSelectedItem();
						// Stored types have positive ids, while the None placeholder has id 0 and
						// is reported separately.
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

		dialog.setOnSubmitListener(new InsulinAdderDialog.OnSubmitListener() {

			@Override
			public void onPositiveButtonClicked(String describtion) {
				// The data helper returns the inserted type. The adapter is rebuilt before the
				// position lookup so that the new row is in the list being searched.
				InsulinType type = dh.insert(describtion);

				updateAdapter();

				// The match depends on InsulinType equality between the inserted object and the
				// reloaded one; ArrayAdapter returns -1 if none matches.
				int pos = adapter.getPosition(type);
				setSelection(pos);
			}

			@Override
			public void onNegativeButtonClicked() {

			}
		});
	}

	private ArrayList<InsulinType> getSpinnerItems() {
		ArrayList<InsulinType> items = dh.selectAll();

		if (includeNone) {			
			// The None placeholder is placed at index 0 with id 0, ahead of the stored rows.
			items.add(0, new InsulinType(0, null, context.getText(R.string.None).toString()));			
		}

		items.add(new InsulinType(0, null, context.getText(R.string.addNew)
				.toString()));

		return items;
	}

	private void updateAdapter() {
		adapter = new ArrayAdapter<InsulinType>(context,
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

	public InsulinType getSelectedType() {
		return (InsulinType) getSelectedItem();
	}

	public long getSelectedId() {
		InsulinType type = getSelectedType();

		// Returns 0 for no selection and for either placeholder, and the real id otherwise.
		return (type != null && type.getId() != 0) ? type.getId() : 0;
	}

	/**
	 * Scans every item and keeps the last position whose id matches, defaulting to 0; an id of 0
	 * therefore selects the trailing add-new entry.
	 */
	public void setSelected(long insulinTypeId) {
		int pos = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			InsulinType it = adapter.getItem(i);

			if (it.getId() == insulinTypeId)
				pos = i;
		}

		setSelection(pos);
	}

	public interface OnChangedListener {
		public void onChanged(InsulinType type);

		public void onNoneSelected();
	}
}
