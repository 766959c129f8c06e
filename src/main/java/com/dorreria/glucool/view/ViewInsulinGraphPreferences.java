/*
 * Builds the insulin graph settings screen in code: one highlights category with two checkboxes.
 * Individual readings start checked and the daily average starts unchecked. The public key
 * constants let graph code read the stored choices back.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.dorreria.glucool.lite.R;

public class ViewInsulinGraphPreferences extends PreferenceActivity {

	/**
	 * These keys do not begin with the glucose screen's "graph_highlight_" prefix, so they stay
	 * separate from its per-WhenType keys.
	 */
	public static final String PREFS_KEY_HIGHLIGHT_INSULIN_INDIVIDUAL = "graph_insulin_highlight_individual_readings";
	public static final String PREFS_KEY_HIGHLIGHT_INSULIN_AVERAGE = "graph_insulin_highlight_daily_average";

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
		cbp.setKey(PREFS_KEY_HIGHLIGHT_INSULIN_INDIVIDUAL);
		cbp.setTitle(R.string.prefs_toggle_individual_readings_insulin);
		inlinePrefCat.addPreference(cbp);

		cbp = new CheckBoxPreference(this);
		// The average highlight starts off here, while the glucose screen's average checkbox
		// starts on.
		cbp.setDefaultValue(false);
		cbp.setKey(PREFS_KEY_HIGHLIGHT_INSULIN_AVERAGE);
		cbp.setTitle(R.string.prefs_toggle_avg_insulin);
		inlinePrefCat.addPreference(cbp);

		return root;
	}
}
