/*
 * Builds the medication graph settings screen in code: one highlights category with two
 * checkboxes. Individual entries start checked and the daily average starts unchecked. The public
 * key constants let graph code read the stored choices back.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.dorreria.glucool.lite.R;

public class ViewMedicationGraphPreferences extends PreferenceActivity {

	/**
	 * These keys carry their own "graph_medication_" part, so they cannot clash with the glucose
	 * or insulin graph keys.
	 */
	public static final String PREFS_KEY_HIGHLIGHT_MEDICATION_INDIVIDUAL = "graph_medication_highlight_individual_readings";
	public static final String PREFS_KEY_HIGHLIGHT_MEDICATION_AVERAGE = "graph_medication_highlight_daily_average";

	@Override
	protected void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);        
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle(R.string.prefs_header_highlights);
		root.addPreference(inlinePrefCat);

		CheckBoxPreference cbp;

		cbp = new CheckBoxPreference(this);
		cbp.setDefaultValue(true);
		cbp.setKey(PREFS_KEY_HIGHLIGHT_MEDICATION_INDIVIDUAL);
		cbp.setTitle(R.string.prefs_toggle_individual_readings_medication);
		inlinePrefCat.addPreference(cbp);

		cbp = new CheckBoxPreference(this);
		// The average highlight stays off until the user turns it on.
		cbp.setDefaultValue(false);
		cbp.setKey(PREFS_KEY_HIGHLIGHT_MEDICATION_AVERAGE);
		cbp.setTitle(R.string.prefs_toggle_avg_medication);
		inlinePrefCat.addPreference(cbp);

		return root;
	}
}
