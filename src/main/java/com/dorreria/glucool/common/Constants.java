/*
 * Holds app-wide settings defaults, enums used to categorise readings, report spans and export
 * formats, and helpers that build android.text.format.Time values relative to the current moment.
 * Each helper creates a new Time, so a caller may change the returned value without affecting
 * other callers.
 */
package com.dorreria.glucool.common;

import android.text.format.Time;

public class Constants {
	/**
	 * The Java pattern and the SQLite strftime pattern describe the same text layout, so a
	 * datetime written by either side has the same string form.
	 */
	public static final String javaSqlDatetimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String datetimeFormatJavaToSqlite = "yyyy-MM-dd HH:mm:ss";
	public static final String sqliteDatetimeFormat = "%Y-%m-%d %H:%M:%S";
	public final static String PREFS_NAME = "GlucoolSettingsFile";
	
	public final static int DEFAULT_CARBS_VALUE = 50;
	public final static double DEFAULT_HB_VALUE = 6;
	public final static double DEFAULT_INSULIN_VALUE = 5;
	public final static double DEFAULT_EXERCISE_VALUE = 5;
	
	public final static int FACTOR = 18;
	
	
	public enum WhenType			{unscheduled, pre_breakfast, post_breakfast, pre_lunch, post_lunch, pre_dinner, post_dinner, pre_exercise, post_exercise, bedtime, low}
	public enum CarbWhenType		{unscheduled, breakfast, lunch, dinner, exercise, bedtime, low}
	public enum BGRangeType			{very_low, low, normal, high, very_high}
	public enum BPRangeType			{hypo, normal, pre_hyper, hyper_one, hyper_two}
	public enum CalcExerciseType	{none, light, moderate, heavy}
	
	
	public static final int LIST_LIMIT = 300;
	public static final String TAG_EDIT_ACTIVITY_ID = "tag_edit_activity_id";
	
	public final static String BACKUP_FILENAME = "glucool_backup.dat";
	
	
	public final static float DEFAULT_LOW_VALUE = 4;
	public final static float DEFAULT_HIGH_VALUE = 9;
	public final static boolean DEFAULT_CM_VALUE = true;
	public final static int DEFAULT_SYS_VALUE = 110;
	public final static int DEFAULT_DIA_VALUE = 70;
	public final static int DEFAULT_RATE_VALUE = 60; // beats per minute
	public final static boolean DEFAULT_KGS_VALUE = true;
	public final static double DEFAULT_WEIGHT = 60;
	public final static double DEFAULT_WEIGHT_LBS = 120;
	/**
	 * Pounds per kilogram, used to convert weights between the two entries of WEIGHT_UNITS.
	 */
	public final static double WEIGHT_FACTOR = 2.2046;
	/**
	 * Index 0 of each unit array is the metric unit and index 1 the other, so a stored choice
	 * indexes both arrays the same way.
	 */
	public final static CharSequence[] BG_UNITS = {"Mmol/L", "Mg/dL"};
	public final static CharSequence[] WEIGHT_UNITS = {"Kg", "Lbs"};
	
	
	public enum TimeSpan		{week, month, three_months, six_months, year, all}
	public enum ExportFormat	{html, xml, csv, json}
	public enum AlarmType		{morning, bedtime, post_meal}
	
	
	
	
	public static Time getNow(){
    	Time now = new Time();
    	now.setToNow();
    	return now;
    }
    public static Time getTomorrow(){
    	Time tomorrow = new Time();
    	tomorrow.setToNow();
    	// 24*3600*1000 is 86,400,000 ms, which fits in an int; because exact milliseconds are
    	// added, the wall-clock time shifts by an hour when a daylight-saving change falls in
    	// between.
    	tomorrow.set(tomorrow.toMillis(false) + 24*3600*1000);
    	return tomorrow;
    }
    public static Time getYesterday(){
    	Time yesterday = new Time();
    	yesterday.setToNow();
    	yesterday.set(yesterday.toMillis(false) - 24*3600*1000);
    	return yesterday;
    }
    public static Time getToday(){
    	Time today = new Time();
    	
    	Time now = Constants.getNow();
    	// Time.set takes second, minute and hour, then day, month and year, so the result is
    	// 23:59:59 of the current day, the last second of today.
    	today.set(59, 59, 23, now.monthDay, now.month, now.year);
    	return today;
    }
}
