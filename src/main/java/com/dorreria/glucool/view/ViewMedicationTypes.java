/*
 * Lists the stored medication types and lets the user add, edit and delete them. One
 * MedicationAdderDialog serves both adding and editing, and selectedType tells its submit listener
 * which case applies: null inserts a new row, non-null updates the tapped item. After a save,
 * updateList reloads the whole list from the database. A delete removes the row from the database
 * and from the current adapter without reloading.
 */
package com.dorreria.glucool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.dialogs.MedicationAdderDialog;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.MedicationType;

import java.util.ArrayList;

public class ViewMedicationTypes extends CustomActivity {

	private ListView lv;
	private MedicationAdderDialog dialog;
	private MedicationTypesListAdapter adapter;
	/**
	 * A list tap sets this before the dialog opens. Every submit or cancel resets it to null, so
	 * the add button, which never sets it, always opens the dialog in insert mode.
	 */
	private MedicationType selectedType = null;
	DataHelperMedicationType dh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        

		setContentView(R.layout.medication_types_list);

		dialog = new MedicationAdderDialog(this);
		dh = new DataHelperMedicationType(this);

		lv = (ListView) findViewById(R.id.list);
		lv.setTextFilterEnabled(true);		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			
				// adapter is rebuilt by each updateList, so position is looked up in the list
				// currently shown.
				selectedType = adapter.getItem(position);
				dialog.setValue(selectedType.getName(), selectedType.getMg());
				dialog.show();				
			}
		});

		LinearLayout addButton = (LinearLayout) findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();				
			}
		});

		dialog.setOnSubmitListener(new MedicationAdderDialog.OnSubmitListener() {

			@Override
			public void onPositiveButtonClicked(String name, double amount) {
				// With nothing selected the dialog was opened from the add button, so the values
				// become a new row.
				if (selectedType == null) {
					dh.insert(name, amount);
				} else {
					selectedType.setName(name);
					selectedType.setMg(amount);
					// The edited object is changed in place before saving. A null result returns
					// early: selectedType is still cleared, but the list is not reloaded.
					MedicationType inserted = dh.updateOrInsert(selectedType);
					if(inserted == null) {
						selectedType = null;
						return;
					}
				}
				updateList();
				selectedType = null;				
			}

			@Override
			public void onNegativeButtonClicked() {
				selectedType = null;
			}
		});		
		updateList();
	}

	private void updateList() {
		// Builds a new adapter from a fresh dh.selectAll() on every call instead of changing the
		// old one, so the screen always matches the database after a save.
		adapter = new MedicationTypesListAdapter(this, R.layout.medication_type_list_item, dh.selectAll());
		lv.setAdapter(adapter);
	}

	/**
	 * Nothing is deleted until the user taps Yes. Cancel and No both just close the dialog.
	 */
	private void showDeleteConfirmDialog(final View v, final MedicationType medicationType, final MedicationTypesListAdapter adapter){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deleteMedicationTitle)
		.setMessage(R.string.deleteMedicationText)
		.setCancelable(true)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The database row is deleted by id first, then the same object is removed from
				// the adapter, which refreshes the ListView without a full reload.
				dh.delete(medicationType.getId());
				adapter.remove(medicationType);
				dialog.cancel();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private class MedicationTypesListAdapter extends ArrayAdapter<MedicationType> {

		/**
		 * Kept so getView can fetch the item for a position.
		 */
		private ArrayList<MedicationType> items;

		public MedicationTypesListAdapter(Context context, int textViewResourceId, ArrayList<MedicationType> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused when one is given. A new row is inflated only when none is
			// available.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.medication_type_list_item, null);
			}
			final MedicationType type = items.get(position);
			TextView tv = (TextView) v.findViewById(R.id.medicationName);
			tv.setText(type.getName());				

			ImageView delete = (ImageView) v.findViewById(R.id.delete_icon);
			// The listener is attached again on every bind, so a recycled row's delete icon acts
			// on the item now at this position, not on the item it showed before.
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteConfirmDialog(v, type, MedicationTypesListAdapter.this);
				}
			});
			return v;
		}
	}
}
