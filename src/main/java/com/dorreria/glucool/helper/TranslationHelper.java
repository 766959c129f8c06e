/*
 * Replaces the fixed T_..._T tokens in a text with localized strings from the app resources;
 * ReportBuilder runs it on the report template before putting in its data.
 */
package com.dorreria.glucool.helper;

import android.content.Context;

import com.dorreria.glucool.lite.R;

public class TranslationHelper {
	
	private Context context;
	
	public TranslationHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Each replace returns a new string and covers every occurrence. Tokens not in this chain stay
	 * unchanged. The last three tokens map to the systolicUnits, diastolicUnits and rateUnits
	 * resources, not to same-named ones. A null s throws NullPointerException.
	 */
	public String translate (String s) {
		return s.replace("T_Glucool_diabetes_report_T", context.getString(R.string.T_Glucool_diabetes_report))
				.replace("T_BG_T", context.getString(R.string.T_BG))
				.replace("T_Insulin_T", context.getString(R.string.T_Insulin))
				.replace("T_BP_T", context.getString(R.string.T_BP))
				.replace("T_Weight_T", context.getString(R.string.T_Weight))
				.replace("T_Blood_glucose_summary_T", context.getString(R.string.T_Blood_glucose_summary))
				.replace("T_7_day_average_T", context.getString(R.string.T_7_day_average))
				.replace("T_30_day_average_T", context.getString(R.string.T_30_day_average))
				.replace("T_Overall_average_T", context.getString(R.string.T_Overall_average))
				.replace("T_Overview_T", context.getString(R.string.T_Overview))
				.replace("T_Hint_Select_portions_of_the_overview_graph_to_zoom_in_on_T", context.getString(R.string.T_Hint_Select_portions_of_the_overview_graph_to_zoom_in_on))
				.replace("T_The_Glucool_Team_T", context.getString(R.string.T_The_Glucool_Team))
				.replace("T_Insulin_summary_T", context.getString(R.string.T_Insulin_summary))
				.replace("T_Blood_pressure_summary_T", context.getString(R.string.T_Blood_pressure_summary))
				.replace("T_Weight_summary_T", context.getString(R.string.T_Weight_summary))
				.replace("T_Systolic_T", context.getString(R.string.systolicUnits))
				.replace("T_Diastolic_T", context.getString(R.string.diastolicUnits))
				.replace("T_Rate_T", context.getString(R.string.rateUnits));
	}
}
