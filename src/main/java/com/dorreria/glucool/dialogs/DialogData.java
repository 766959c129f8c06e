/*
 * Multi-choice dialog that toggles which of eight data types are shown, read from and written to
 * Settings flags. Each show reloads the checked state in mCheckedItems from the settings. Taps
 * edit it through setChecked, OK writes it back, and Cancel discards the edits. Indexes 0 to 7
 * must keep the same meaning in mItems, getCheckedItems and saveSettings.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.lite.R;

/**
 * Dialog for setting up displayed datatypes.
 *
 */
public class DialogData {

    /**
     * This is the highest index, not the count: the arrays hold NUM_DATA + 1 = 8 entries.
     */
    private final int NUM_DATA = 7;
    
    private AlertDialog mDialog = null;
    private boolean[] mCheckedItems;
    private String [] mItems;
    private Context mContext;
    private AlertDialog.Builder mBuilder;
    private Settings mSettings;
    
	/**
	 * Constructs a data object.
	 * @param context Calling activity.
	 * @param settings Settings holding the displayed datatypes.
	 */
	public DialogData(Context context, Settings settings) {
		mContext = context;
		mSettings = settings;
		// This first snapshot is replaced each time show runs.
		mCheckedItems = getCheckedItems();

		mItems = new String[NUM_DATA + 1];
		mItems[0] = context.getString(R.string.BG);
		mItems[1] = context.getString(R.string.insulin);
		mItems[2] = context.getString(R.string.medication);
		mItems[3] = context.getString(R.string.BP);
		mItems[4] = context.getString(R.string.weight);
		mItems[5] = context.getString(R.string.carbs);
		mItems[6] = context.getString(R.string.exercise);
		mItems[7] = context.getString(R.string.HB);
		
	    // The buttons go on the builder once here. The list is attached in show, which creates a
	    // fresh dialog each time from this builder.
	    mBuilder = new AlertDialog.Builder(context);
	    mBuilder.setTitle(R.string.selectDataOfInterest);

	    mBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Writes all eight flags only on OK.
	        	   saveSettings();
	        	   
					if(mDialog != null) {
						mDialog.cancel();
					}
	           }
	       })
	    .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
					if(mDialog != null) {
						mDialog.cancel();
					}
	           }
	       });
	}

	/**
	 * Every entry starts true, so with null settings all types appear checked.
	 */
	private boolean[] getCheckedItems() {
		boolean[] checkedItems = new boolean[NUM_DATA + 1];
		for(int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = true;
		}

		if(mSettings != null) {
			if(!mSettings.getShowDataBG()) checkedItems[0] = false;
			if(!mSettings.getShowDataInsulin()) checkedItems[1] = false;
			if(!mSettings.getShowDataMed()) checkedItems[2] = false;
			if(!mSettings.getShowDataBP()) checkedItems[3] = false;
			if(!mSettings.getShowDataWeight()) checkedItems[4] = false;
			if(!mSettings.getShowDataCarb()) checkedItems[5] = false;
			if(!mSettings.getShowDataExercise()) checkedItems[6] = false;
			if(!mSettings.getShowDataHB()) checkedItems[7] = false;
		}
		
		return checkedItems;
	}

	/**
	 * Needs a non-null mSettings, and copies each index to its matching setter.
	 */
	private void saveSettings() {
		mSettings.setShowDataBG(mCheckedItems[0]);
		mSettings.setShowDataInsulin(mCheckedItems[1]);
		mSettings.setShowDataMed(mCheckedItems[2]);
		mSettings.setShowDataBP(mCheckedItems[3]);
		mSettings.setShowDataWeight(mCheckedItems[4]);
		mSettings.setShowDataCarb(mCheckedItems[5]);
		mSettings.setShowDataExercise(mCheckedItems[6]);
		mSettings.setShowDataHB(mCheckedItems[7]);
	}

	/**
	 * Call to show dialog.
	 */
	public void show() {
		// Reloads from settings, so edits from an earlier cancelled showing do not carry over.
		mCheckedItems = getCheckedItems();
		
		mBuilder.setMultiChoiceItems(mItems, mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	           setChecked(which, isChecked);
           }
       });
		
		mDialog = mBuilder.create();
		if (mDialog != null) {
			mDialog.show();
		}
	}
	
	public void setChecked(int index, boolean isChecked) {
		// Indexes outside 0 to NUM_DATA are ignored.
		if(index >= 0 && index <= NUM_DATA) {
			mCheckedItems[index] = isChecked;
		}
	}
}
