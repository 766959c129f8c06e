/*
 * Builds the add-record menu. Each data kind whose show flag in Settings is on gets an entry that
 * opens its editor activity, with an icon taken from the theme's CustomView attributes. In the
 * lite build, the medication, carb, exercise and HB entries are listed at the end whatever the
 * settings say. They are prefixed with a star, carry no editor class, and use a listener that
 * calls showFeatureDisabledDialog.
 */
package com.dorreria.glucool.view;

import android.content.res.TypedArray;
import android.os.Bundle;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.lite.R;

public final class ViewAdd extends ListMenu {
	
	/**
	 * All four starred lite entries share this listener, and it ignores which item was clicked.
	 */
	private final OnListMenuItemClick listener = new OnListMenuItemClick() {
		@Override
		public void onClick(ListMenuItem item) {
			showFeatureDisabledDialog();
		}

	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.addNewRecord);
        
        Settings settings = getSettings();

        setHeaderText(R.string.addNewRecord);
        
        // Icon attributes of the CustomView styleable, by index
        TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
        // If the theme lacks an attribute, the default 0 is what reaches addItem as that entry's
        // icon.
        int resID_bg = a.getResourceId(R.styleable.CustomView_listItemIconDrop, 0);
        int resID_insulin = a.getResourceId(R.styleable.CustomView_listItemIconInsulin, 0);
        int resID_med = a.getResourceId(R.styleable.CustomView_listItemIconMed, 0);
        int resID_bp = a.getResourceId(R.styleable.CustomView_listItemIconHeart, 0);
        int resID_weight = a.getResourceId(R.styleable.CustomView_listItemIconWeight, 0);
        int resID_carb = a.getResourceId(R.styleable.CustomView_listItemIconCarb, 0);
        int resID_exercise = a.getResourceId(R.styleable.CustomView_listItemIconExercise, 0);
        int resID_hb = a.getResourceId(R.styleable.CustomView_listItemIconHB, 0);                       
        // Recycle only after every id has been read, because the TypedArray must not be used
        // afterwards.
        a.recycle();
        
        if (settings.getShowDataBG()) addItem(getString(R.string.newBGReading), getString(R.string.newBGReadingSub), EditorBG.class, MenuType.standard, null, resID_bg);
        if (settings.getShowDataInsulin()) addItem(getString(R.string.newInsulinDose), getString(R.string.newInsulinDoseSub), EditorInsulin.class, MenuType.standard, null, resID_insulin);
		// This separate lite check keeps medication between insulin and blood pressure in the full
		// build. In lite, medication is added instead with the starred entries at the end.
		if (!Version.isLite(this)) {
			if (settings.getShowDataMed()) addItem(getString(R.string.newMedicationDose), getString(R.string.newMedicationDoseSub), EditorMedication.class, MenuType.standard, null, resID_med);
		}
        if (settings.getShowDataBP()) addItem(getString(R.string.newBPReading), getString(R.string.newBPReadingSub), EditorBP.class, MenuType.standard, null, resID_bp);
        if (settings.getShowDataWeight()) addItem(getString(R.string.newWeightReading), getString(R.string.newWeightReadingSub), EditorWeight.class, MenuType.standard, null, resID_weight);
        
        if (!Version.isLite(this)) {
            if (settings.getShowDataCarb()) addItem(getString(R.string.newCarbReading), getString(R.string.newCarbReadingSub), EditorCarb.class, MenuType.standard, null, resID_carb);
            if (settings.getShowDataExercise()) addItem(getString(R.string.newExerciseReading), getString(R.string.newExerciseReadingSub), EditorExercise.class, MenuType.standard, null, resID_exercise);
            if (settings.getShowDataHB()) addItem(getString(R.string.newHBReading), getString(R.string.newHBReadingSub), EditorHB.class, MenuType.standard, null, resID_hb);
		} else {
			// Lite entries skip the settings checks, so they appear even when that kind is
			// switched off. They pass a null editor class and the listener in its place.
			addItem("*" + getString(R.string.newMedicationDose), getString(R.string.newMedicationDoseSub), null, MenuType.standard, listener, resID_med);
            addItem("*" + getString(R.string.newCarbReading), getString(R.string.newCarbReadingSub), null, MenuType.standard, listener, resID_carb);
            addItem("*" + getString(R.string.newExerciseReading), getString(R.string.newExerciseReadingSub), null, MenuType.standard, listener, resID_exercise);
            addItem("*" + getString(R.string.newHBReading), getString(R.string.newHBReadingSub), null, MenuType.standard, listener, resID_hb);
		}
	}

}
