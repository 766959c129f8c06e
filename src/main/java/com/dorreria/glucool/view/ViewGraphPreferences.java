/*
 * Builds the glucose graph settings screen in code rather than XML. It has a general category with
 * two checkboxes, and a highlights category with a daily-average checkbox plus one checkbox for
 * each Constants.WhenType value. onCreate hands the finished hierarchy to setPreferenceScreen, and
 * the framework then saves each checkbox under its key. The public key constants let graph code
 * read the same values back.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.LabelledWhenType;

public class ViewGraphPreferences extends PreferenceActivity {

	/**
	 * The two fixed highlight keys and every per-WhenType key share this prefix. Renaming an enum
	 * constant changes its key, and the value stored under the old key is left behind.
	 */
	public static final String PREFS_KEY_HIGHLIGHT_PREFIX = "graph_highlight_";
	public static final String PREFS_KEY_SHOW_RANGE = "graph_show_range";
	public static final String PREFS_KEY_HIGHLIGHT_INDIVIDUAL = PREFS_KEY_HIGHLIGHT_PREFIX + "individual_readings";
	public static final String PREFS_KEY_HIGHLIGHT_AVERAGE = PREFS_KEY_HIGHLIGHT_PREFIX + "daily_average";

	@Override
	protected void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);        
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * Categories and checkboxes are shown in the order they are added here.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory inlinePrefCatGeneral = new PreferenceCategory(this);
		inlinePrefCatGeneral.setTitle(R.string.prefs_header_general);
		root.addPreference(inlinePrefCatGeneral);

		CheckBoxPreference cbp;

		cbp = new CheckBoxPreference(this);
		// A default only takes effect while nothing is stored under the key yet.
		cbp.setDefaultValue(true);
		cbp.setKey(PREFS_KEY_HIGHLIGHT_INDIVIDUAL);
		cbp.setTitle(R.string.prefs_toggle_individual_readings);
		inlinePrefCatGeneral.addPreference(cbp);

		cbp = new CheckBoxPreference(this);
		cbp.setDefaultValue(true);
		cbp.setKey(PREFS_KEY_SHOW_RANGE);
		cbp.setTitle(R.string.prefs_toggle_show_range);
		inlinePrefCatGeneral.addPreference(cbp);

		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle(R.string.prefs_header_highlights);
		root.addPreference(inlinePrefCat);

		cbp = new CheckBoxPreference(this);
		cbp.setDefaultValue(true);
		cbp.setKey(PREFS_KEY_HIGHLIGHT_AVERAGE);
		cbp.setTitle(R.string.prefs_toggle_avg);
		inlinePrefCat.addPreference(cbp);

		// One checkbox per enum value, in declaration order, so adding a WhenType adds a row with
		// no change here.
		for (Constants.WhenType whenType : Constants.WhenType.values()) {
			cbp = new CheckBoxPreference(this);
			// Only pre_breakfast starts checked. The other WhenType rows have no default, so they
			// read as unchecked until the user sets them.
			if(Constants.WhenType.pre_breakfast.equals(whenType)){
				cbp.setDefaultValue(true);				
			}
			// The key follows the constant's exact spelling, e.g. pre_breakfast gives
			// "graph_highlight_pre_breakfast".
			cbp.setKey(PREFS_KEY_HIGHLIGHT_PREFIX + whenType.name());
			String label = LabelledWhenType.getLabel(this, whenType);
			cbp.setTitle(label);
			inlinePrefCat.addPreference(cbp);
		}

		return root;
	}
}
