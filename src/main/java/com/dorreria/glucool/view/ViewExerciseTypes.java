/*
 * Lists the stored exercise types from DataHelperExerciseType and lets the user add, rename and
 * delete them. One ExerciseAdderDialog handles both adding and editing. Tapping a row sets
 * selectedType and preloads the dialog, while the add row opens it as it is. The submit handler
 * inserts or updates depending on whether selectedType is set, then rebuilds the list from
 * storage; submit and cancel both clear selectedType. Each row's delete icon asks for
 * confirmation, then deletes the type in storage and removes it from the current adapter.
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
import com.dorreria.glucool.dialogs.ExerciseAdderDialog;
import com.dorreria.glucool.helper.DataHelperExerciseType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ExerciseType;

import java.util.ArrayList;

public class ViewExerciseTypes extends CustomActivity {

    /**
     * One dialog serves both adding and editing; selectedType tells the submit handler which of
     * the two is in progress.
     */
    private ExerciseAdderDialog dialog;
    
    private ListView lv;
    private ExerciseTypesListAdapter adapter;
    
    /**
     * Null means the dialog adds a new type; non-null means it edits this row's object.
     */
    private ExerciseType selectedType = null; 
    
    DataHelperExerciseType dh;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exercise_types_list);
        
        dialog = new ExerciseAdderDialog(this);
        
        dh = new DataHelperExerciseType(this);
        
        lv = (ListView) findViewById(R.id.list);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Clicking a row enters edit mode and preloads the dialog with that type's name
                // and units.
                selectedType = adapter.getItem(position);
                dialog.setValue(selectedType.getName(), selectedType.getUnits());
                dialog.show();
            }
        });
        LinearLayout add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // selectedType is not touched here; after a submit or cancel it is null, so the
                // next submit inserts.
                dialog.show();
            }
        });

        dialog.setOnSubmitListener(new ExerciseAdderDialog.OnSubmitListener() {
            
            public void onPositiveButtonClicked(String name, String units) {
                // Adding goes straight to insert; editing first changes the row's object, then
                // stores it.
                if (selectedType == null) {
                    dh.insert(name, units);
                } else {
                    selectedType.setName(name);
                    selectedType.setUnits(units);
                    // When updateOrInsert returns null, the list is reloaded from the stored rows,
                    // dropping the unsaved name and units, and edit mode still ends.
                    ExerciseType e = dh.updateOrInsert(selectedType);
                    if (e == null) {
                        updateList();
                        selectedType = null;
                        return;
                    }
                }
                // Reloads from storage instead of patching the adapter, then leaves edit mode.
                updateList();
                selectedType = null;
            }

            public void onNegativeButtonClicked() {
                // Cancelling only leaves edit mode, so the next dialog opened from the add row
                // inserts.
                selectedType = null;
            }
            
        });
        
        updateList();
        
    }
    
    /**
     * Builds a new adapter over a fresh dh.selectAll result each time, replacing the field that
     * the row click reads from.
     */
    private void updateList() {
        adapter = new ExerciseTypesListAdapter(
                this, R.layout.exercise_type_list_item, dh.selectAll());
        lv.setAdapter(adapter);
    }
    
    private void showDeleteConfirmDialog(View v, final ExerciseType exerciseType, final ExerciseTypesListAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewExerciseTypes.this);
        builder.setTitle(R.string.deleteExerciseTitle)
               .setMessage(R.string.deleteExerciseText)
               .setCancelable(true)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Deletes by id in storage and removes the same object from the adapter,
                       // which refreshes the list without a reload.
                       dh.delete(exerciseType.getId());
                       adapter.remove(exerciseType);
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

    private class ExerciseTypesListAdapter extends ArrayAdapter<ExerciseType> {

        /**
         * This is the list given to ArrayAdapter, so adapter.remove in the delete dialog also
         * removes the type here.
         */
        private ArrayList<ExerciseType> items;

        public ExerciseTypesListAdapter(Context context, int textViewResourceId, ArrayList<ExerciseType> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.exercise_type_list_item, null);
            }
            // Declared final so the delete listener captures this position's type; the listener is
            // set again on every call because recycled rows move between positions.
            final ExerciseType exerciseType = items.get(position);
            TextView tv = (TextView) v.findViewById(R.id.exerciseName);
            tv.setText(exerciseType.getName());
            ImageView iv = (ImageView) v.findViewById(R.id.delete_icon);
            
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDeleteConfirmDialog(v, exerciseType, ExerciseTypesListAdapter.this);
                }
            });
            
            return v;
        }
    }
    
}
