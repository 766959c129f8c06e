/*
 * Spinner of exercise types loaded from DataHelperExerciseType, with an optional None entry first
 * and an add-new entry always last. Choosing the last entry opens an ExerciseAdderDialog.
 * Submitting it inserts a type through the data helper, rebuilds the adapter and selects the new
 * item. Other choices go to the OnChangedListener as either a real type or the None choice. The
 * constructor builds the adapter once, so includeNone takes effect only on the next rebuild, such
 * as refresh.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorreria.glucool.dialogs.ExerciseAdderDialog;
import com.dorreria.glucool.helper.DataHelperExerciseType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ExerciseType;

import java.util.ArrayList;

public class ExerciseTypeSpinner extends Spinner {

	private Context context;
	private DataHelperExerciseType dh;
	private ExerciseAdderDialog dialog;
	private ArrayAdapter<ExerciseType> adapter;
	private OnChangedListener listener;
	private boolean includeNone = false;

	public ExerciseTypeSpinner(Context context) {
		this(context, null);
	}

	public ExerciseTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		dh = new DataHelperExerciseType(context);
		dialog = new ExerciseAdderDialog(context);

		updateAdapter();

		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The last position always holds the add-new placeholder from getSpinnerItems.
				// With None on and stored ids 5 and 8 the items are None, 5, 8, add-new, so count
				// is 4 and position 3 opens the dialog.
				if (position == adapter.getCount() - 1) {
					dialog.show();
				} else {
					if (listener != null) {
						ExerciseType type = (ExerciseType) getSelectedItem();
						// Both placeholders use id 0, and the add-new one is already handled
						// above, so a remaining id of 0 here is the None entry.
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

		dialog.setOnSubmitListener(new ExerciseAdderDialog.OnSubmitListener() {

			@Override
			public void onPositiveButtonClicked(String describtion,
					String units) {
				ExerciseType type = dh.insert(describtion, units);

				updateAdapter();

				// getPosition searches the freshly loaded list for the returned object using
				// ExerciseType equality, and ArrayAdapter gives -1 when nothing matches.
				int pos = adapter.getPosition(type);
				setSelection(pos);
			}

			@Override
			public void onNegativeButtonClicked() {

			}
		});
	}

	private ArrayList<ExerciseType> getSpinnerItems() {
		ArrayList<ExerciseType> items = dh.selectAll();

		// Index 0 holds the None entry, so every stored type shifts one position down.
		if (includeNone) {			
			items.add(0, new ExerciseType(0, null, context.getText(R.string.None).toString(), ""));			
		}

		items.add(new ExerciseType(0, null, context.getText(R.string.addNew)
				.toString(), ""));

		return items;
	}

	/**
	 * A new adapter is built each time, so the list reflects the current database rows plus the
	 * placeholders.
	 */
	private void updateAdapter() {
		adapter = new ArrayAdapter<ExerciseType>(context,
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

	public ExerciseType getSelectedType() {
		return (ExerciseType) getSelectedItem();
	}

	public long getSelectedId() {
		ExerciseType type = getSelectedType();

		// The placeholders and an empty selection all map to 0.
		return (type != null && type.getId() != 0) ? type.getId() : 0;
	}

	/**
	 * Uses position 0 when no item has the id. Because the loop keeps the last match, an id of 0
	 * lands on the add-new entry. With items None, 5, 8, add-new, setSelected(8) selects position
	 * 2.
	 */
	public void setSelected(long exerciseTypeId) {
		int pos = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			ExerciseType it = adapter.getItem(i);

			if (it.getId() == exerciseTypeId)
				pos = i;
		}

		setSelection(pos);
	}

	public interface OnChangedListener {
		public void onChanged(ExerciseType type);

		public void onNoneSelected();
	}
}
