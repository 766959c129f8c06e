/*
 * Stores exercise readings in the "exerciseReadings" table and maps each row to a ReadingExercise
 * by column position, with the exercise kept as an exerciseTypeId. select runs a date-range query
 * whose results go into a per-instance CacheList, and each write (insert, updateOrInsert, delete,
 * deleteAll) replaces that cache. The single-row getters query the table directly, ordered by the
 * "YYYY-MM-DD HH:MM:SS" datetime text.
 */
package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.models.ExerciseType;
import com.dorreria.glucool.models.ReadingExercise;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class DataHelperExercise extends DataHelper {
	private String TABLE_NAME = "exerciseReadings";
	/**
	 * Emptied by replacement on each write to the table.
	 */
	private CacheList cache = new CacheList();

	public DataHelperExercise(Context context) {
		super(context);
	}

	public ArrayList<ReadingExercise> selectAll() {
		return select("datetime", null, null, null);
	}

	/**
	 * This overload skips the cache lookup.
	 */
	public ArrayList<ReadingExercise> select(String orderBy, Time startDate, Time endDate, String limit) {
		return select(orderBy, startDate, endDate, limit, false);
	}

	/**
	 * With useCache false only the lookup is skipped: the query result is still put into the cache
	 * at the end.
	 */
	public ArrayList<ReadingExercise> select(String orderBy, Time startDate, Time endDate, String limit, boolean useCache) {

		ArrayList<ReadingExercise> readings = null;
		if (useCache) {
			readings = (ArrayList<ReadingExercise>) cache.fetch(ReadingExercise.class, orderBy, startDate, endDate, limit);
		}
		if (readings != null) {
			return readings;
		} else {
			readings = new ArrayList<ReadingExercise>();
			String whereClause = getSqlTimeSpan(startDate, endDate);
			// The where clause comes only from the date range; there is no type filter here,
			// unlike the carb helper.
			Cursor c = db.query(TABLE_NAME, null, whereClause, null, null, null, orderBy, limit);
			if (c.moveToFirst()) {
				do {
					readings.add(extract(c));
				}
				while (c.moveToNext());
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
			// Stored under the key (class, orderBy, startDate, endDate, limit) whatever useCache
			// was.
			cache.put(readings, ReadingExercise.class, orderBy, startDate, endDate, limit);
			return readings;
		}
	}

	/**
	 * Returns the new row id. createdAt defaults to the current time, and datetime is written as
	 * sortable "YYYY-MM-DD HH:MM:SS" text.
	 */
	public long insert(ReadingExercise reading) {
		ContentValues values = new ContentValues();
		Time createdAt = reading.getCreatedAt();
		if (createdAt == null) {
			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
		}
		else {
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}
		values.put("value", reading.getValue());
		values.put("exerciseTypeId", reading.getExerciseTypeId());
		values.put("comment", reading.getComment());
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));
		cache = new CacheList();
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * A reading without a positive id is inserted first and takes the new id. The update then
	 * rewrites that same row, so both paths end with the row matching the object.
	 */
	public void updateOrInsert(ReadingExercise reading) {
		long id = reading.getId();
		if (id <= 0) {
			reading.setId(id = insert(reading));
		}
		ContentValues values = new ContentValues();
		Time createdAt = reading.getCreatedAt();
		if (createdAt == null) {
			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
		}
		else {
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}
		values.put("value", reading.getValue());
		values.put("exerciseTypeId", reading.getExerciseTypeId());
		values.put("comment", reading.getComment());
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));
		db.update(TABLE_NAME, values, "_id = ?", new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	public void delete(long id) {
		db.delete(TABLE_NAME, "_id = ?", new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	/**
	 * Fetches by _id with no ordering; null when absent.
	 */
	public ReadingExercise get(long id) {
		ReadingExercise reading = null;
		Cursor c = db.query(TABLE_NAME, null, "_id = ?", new String[] { Long.toString(id) }, null, null, null);
		if (c.moveToFirst()) {
			reading = extract(c);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return reading;
	}

	/**
	 * Expects columns in table order: _id, created_at, value, datetime, exerciseTypeId, comment.
	 */
	private ReadingExercise extract(Cursor c) {
		if (c == null) {
			return null;
		}
		long id = c.getLong(0);
		Time createdAt = DateTimeHelper.fromSqlDatetime(c.getString(1));
		double value = c.getDouble(2);
		Time datetime = DateTimeHelper.fromSqlDatetime(c.getString(3));
		long exerciseTypeId = c.getLong(4);
		String comment = c.getString(5);
		return new ReadingExercise(id, createdAt, value, datetime, exerciseTypeId, comment);
	}

	public ReadingExercise getLatest() {
		ReadingExercise reading = null;
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "datetime DESC", "1");
		if (c.moveToFirst()) {
			reading = extract(c);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return reading;
	}

	public ReadingExercise getLatestOfType(ExerciseType type) {
		ReadingExercise reading = null;
		// type must be non-null, since its id is read to build the filter; this returns the newest
		// reading of that type.
		Cursor c = db.query(TABLE_NAME, null, "exerciseTypeId = ?", new String[] { Long.toString(type.getId()) }, null, null, "datetime DESC", "1");
		if (c.moveToFirst()) {
			reading = extract(c);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return reading;
	}

	public ReadingExercise getFirst() {
		ReadingExercise reading = null;
		// Ascending datetime with limit 1 gives the earliest reading.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "datetime", "1");
		if (c.moveToFirst()) {
			reading = extract(c);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return reading;
	}

	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}
}
