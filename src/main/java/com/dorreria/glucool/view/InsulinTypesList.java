/*
 * Lists stored insulin types and lets the user add, rename and delete them. One InsulinAdderDialog
 * serves both adding and renaming. selectedType is null for an add and holds the tapped type for a
 * rename, and it is cleared after every submit or cancel. Changes go through
 * DataHelperInsulinType. After an add or rename the whole list is rebuilt from dh.selectAll(),
 * while a delete removes the item from the current adapter directly.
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
import com.dorreria.glucool.dialogs.InsulinAdderDialog;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.InsulinType;

import java.util.ArrayList;

public class InsulinTypesList extends CustomActivity	{
	
	private ListView				lv;
	private InsulinTypesListAdapter adapter;
	private InsulinAdderDialog		dialog;
	/**
	 * Null means a submit inserts a new type; otherwise a submit renames this type.
	 */
	private InsulinType				selectedType	= null;
	DataHelperInsulinType			dh;
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insulin_types_list);
		
		dialog = new InsulinAdderDialog(InsulinTypesList.this);
		dh = new DataHelperInsulinType(this);
		lv = (ListView)findViewById(R.id.list);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener( new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int index, long id )
			{
				// Prefills the dialog with the current name, so this tap becomes a rename.
				selectedType = adapter.getItem(index);
				dialog.setValue(selectedType.getName());
				dialog.show();
			}
		});
		
		LinearLayout l = (LinearLayout)findViewById(R.id.add);
		l.setOnClickListener( new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Shows the dialog without setting selectedType, so a submit inserts; this relies
				// on the last submit or cancel having cleared selectedType.
				dialog.show();	
			}
		});
		
		dialog.setOnSubmitListener(new InsulinAdderDialog.OnSubmitListener()
		{			
			@Override
			public void onPositiveButtonClicked(String newName) {
				if (selectedType == null) {
					dh.insert(newName);
				}
				else {
					selectedType.setName(newName);
					// If updateOrInsert returns null, this returns early without rebuilding the
					// list, but the selection is still cleared.
					if (dh.updateOrInsert(selectedType)==null) {
					selectedType = null;
					return;
					}
				}
				// Reloads all types so the added or renamed entry appears.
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
	
	private void updateList()
	{
		// Builds a new adapter over a freshly loaded list each time instead of updating the old
		// one.
		adapter = new InsulinTypesListAdapter(this, R.layout.insulin_type_list_item, dh.selectAll() );
		lv.setAdapter(adapter);
		
	}
	
	private class InsulinTypesListAdapter extends ArrayAdapter<InsulinType> {
		
		private ArrayList<InsulinType> items;

		public InsulinTypesListAdapter(Context context, int textViewResourceId, ArrayList<InsulinType> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		/**
		 * Rows are recycled, so the delete listener is set again on every bind to point at the
		 * type now shown in that row.
		 */
		public View getView(int index, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v== null)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.insulin_type_list_item, null);
			}
			final InsulinType type = items.get(index);
			TextView name = (TextView)v.findViewById(R.id.insulinName);
			name.setText(type.getName());
			ImageView del = (ImageView)v.findViewById(R.id.delete_icon);
			del.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
				    showDeleteConfirmDialog(v, type, InsulinTypesListAdapter.this);
				}
			});
			
			return v;
		}
		
	}
	private void showDeleteConfirmDialog(View v, final InsulinType insulinType, final InsulinTypesListAdapter adapter) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deleteInsulinTitle)
				.setMessage(R.string.deleteInsulinText).setCancelable(true)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Deletes the type from the database by id, then removes it from
								// the adapter so the visible list updates without a full reload.
								dh.delete(insulinType.getId());
								adapter.remove(insulinType);
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

}
