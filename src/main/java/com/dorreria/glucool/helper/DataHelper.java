/*
 * Abstract base for the per-table data helpers. Each instance opens the app's SQLite database for
 * writing, and subclasses supply deleteAll, select and selectAll against the table names declared
 * here. The nested OpenHelper creates or upgrades the schema when the database is opened, and on
 * creation it also seeds the exercise type table from localized strings. getSqlTimeSpan builds the
 * datetime filter fragment that subclasses can add to their queries.
 */
package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ExerciseType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class DataHelper {
	protected static final String TABLE_NAME_BG               = "readings";
	protected static final String TABLE_NAME_INSULIN          = "insulinReadings";
	protected static final String TABLE_NAME_INSULIN_TYPES    = "insulinTypes";
	protected static final String TABLE_NAME_WEIGHT           = "weightReadings";
	protected static final String TABLE_NAME_BP               = "bpReadings";
	protected static final String TABLE_NAME_HB               = "hbReadings";
	protected static final String TABLE_NAME_CARB             = "carbReadings";
	protected static final String TABLE_NAME_MEDICATION       = "medicationReadings";
	protected static final String TABLE_NAME_MEDICATION_TYPES = "medicationTypes";
	protected static final String TABLE_NAME_EXERCISE         = "exerciseReadings";
	protected static final String TABLE_NAME_EXERCISE_TYPES   = "exerciseTypes";

	/**
	 * Assigned once in the constructor and used directly by subclasses; getDatabase returns the
	 * same handle.
	 */
	protected SQLiteDatabase      db;

	/**
	 * SQLiteOpenHelper compares the stored schema version with DATABASE_VERSION when the database
	 * is opened. It calls onCreate for a new file and onUpgrade for an older one.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {
		/**
		 * Kept so that populateExerciseTypes can resolve the localized type names and unit labels.
		 */
		private Context mContext;

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate builds every table in its current form, and a fresh install never runs
			// onUpgrade. A column added here therefore also needs a step in onUpgrade for existing
			// databases.
			db.execSQL("CREATE TABLE " + TABLE_NAME_BG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, type INTEGER, comment TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_INSULIN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, insulinTypeId INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_INSULIN_TYPES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, name TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_WEIGHT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_BP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, sys INTEGER, dia INTEGER, rate INTEGER, datetime DATETIME)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_HB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_CARB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, type INTEGER, comment TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_MEDICATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, medicationTypeId INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_MEDICATION_TYPES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, name TEXT, mg REAL)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_EXERCISE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, exerciseTypeId INTEGER, comment TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_NAME_EXERCISE_TYPES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, name TEXT, units TEXT)");
			// The twelve seeded names are stored in whatever language is active when the database
			// is created.
			populateExerciseTypes(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int from, int to) {
			// The blocks are separate ifs, not an else chain, so an old database runs every block
			// whose threshold it meets. Upgrading from version 11, for example, runs the carb,
			// medication and exercise blocks; from version 14 none run.
			if(from <= 10) {
				db.execSQL("CREATE TABLE " + TABLE_NAME_HB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME)");
			}
			
			if(from <= 11) {
				db.execSQL("CREATE TABLE " + TABLE_NAME_CARB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, type INTEGER, comment TEXT)");
			}

			if(from <= 12) {
				db.execSQL("CREATE TABLE " + TABLE_NAME_MEDICATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, medicationTypeId INTEGER)");
				db.execSQL("CREATE TABLE " + TABLE_NAME_MEDICATION_TYPES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, name TEXT, mg REAL)");
			}

			if(from <= 13) {
				db.execSQL("CREATE TABLE " + TABLE_NAME_EXERCISE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, value REAL, datetime DATETIME, exerciseTypeId INTEGER, comment TEXT)");
				db.execSQL("CREATE TABLE " + TABLE_NAME_EXERCISE_TYPES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TIMESTAMP, name TEXT, units REAL)");
				// Upgraded databases get the same twelve seed rows as new ones.
				populateExerciseTypes(db);
			}
		}

		private void populateExerciseTypes(SQLiteDatabase db) {
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.walking),  mContext.getString(R.string.minutes_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.running),  mContext.getString(R.string.km_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.biking),  mContext.getString(R.string.km_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.aerobics),  mContext.getString(R.string.minutes_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.dancing),  mContext.getString(R.string.minutes_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.hiking),  mContext.getString(R.string.km_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.pilates),  mContext.getString(R.string.minutes_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.skating),  mContext.getString(R.string.km_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.skiing),  mContext.getString(R.string.minutes_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.swimming),  mContext.getString(R.string.metres_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.weight_lifting),  mContext.getString(R.string.reps_abbrev)));
			insertExerciseType(db, new ExerciseType(0, null, mContext.getString(R.string.yoga),  mContext.getString(R.string.minutes_abbrev)));
		}
		
		/**
		 * Only name and units are taken from the ExerciseType. _id comes from AUTOINCREMENT, and
		 * created_at is the current time as a Timestamp string.
		 */
		private void insertExerciseType(SQLiteDatabase db, ExerciseType exercise) {
			ContentValues values = new ContentValues();

			// Timestamp:
			values.put("created_at", (new Timestamp(Calendar.getInstance().getTimeInMillis()).toString()));

			// Data:
			values.put("name", exercise.getName());
			values.put("units", exercise.getUnits());

			db.insert(TABLE_NAME_EXERCISE_TYPES, null, values);
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * Each helper instance builds its own OpenHelper, and getWritableDatabase runs any pending
	 * create or upgrade before db is assigned.
	 */
	public DataHelper(Context context) {
		OpenHelper openHelper = new OpenHelper(context);
		db = openHelper.getWritableDatabase();
	}

	public abstract void deleteAll();

	public abstract ArrayList<?> select(String orderBy, Time startDatetime, Time endDatetime, String limit);

	public abstract ArrayList<?> selectAll();

	public static final String DATABASE_NAME    = "glucool.db";
	/**
	 * Raising this value makes onUpgrade run with from set to the old number. Each step there is
	 * keyed on from being at most the last version that lacked the change.
	 */
	public static final int    DATABASE_VERSION = 14;

	/**
	 * The start bound is exclusive and the end bound inclusive, so a reading exactly at
	 * startDatetime is left out. With both bounds null the caller gets no condition, and with one
	 * null only the other bound applies. The fragment has no WHERE keyword and is wrapped in
	 * parentheses.
	 */
	protected String getSqlTimeSpan(Time startDatetime, Time endDatetime) {
		if(startDatetime == null && endDatetime == null) {
			return "";
		}

		if(startDatetime == null) {
			return "(datetime <= '" + DateTimeHelper.toSqlDatetime(endDatetime) + "')";
		} else if(endDatetime == null) {
			return "(datetime > '" + DateTimeHelper.toSqlDatetime(startDatetime) + "')";
		} else {
			return "((datetime > '" + DateTimeHelper.toSqlDatetime(startDatetime) + "') AND (datetime <= '" + DateTimeHelper.toSqlDatetime(endDatetime) + "'))";
		}
	}
}
