/*
 * Maps rows of the "readings" table to ReadingBG objects and back, and offers date-window queries,
 * single-row lookups and writes. Every select overload ends in the six-argument select. That
 * method builds a WHERE clause from the time range and an optional WhenType, queries the inherited
 * db, converts each row with extract, and may read from or fill a per-instance CacheList. Each
 * write or delete replaces that cache with an empty one, so cached lists never outlive a change
 * made through this instance.
 */
package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Constants.TimeSpan;
import com.dorreria.glucool.common.Constants.WhenType;
import com.dorreria.glucool.models.ReadingBG;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class DataHelperBG extends DataHelper {
	private final String TABLE_NAME = "readings";

	/**
	 * Window bounds computed once from Constants.getToday(), so an instance keeps the same windows
	 * for its whole lifetime.
	 */
	private Time today;
	private Time pastWeek;
	private Time pastMonth;
	private Time pastThreeMonths;
	private Time pastSixMonths;
	private Time pastYear;

	/**
	 * Cursor column positions, with _id at 0; extract only works if the table's columns are in
	 * this order.
	 */
	private final int READINGS_COLUMN_CREATED_AT = 1;
	private final int READINGS_COLUMN_VALUE = 2;
	private final int READINGS_COLUMN_DATETIME = 3;
	private final int READINGS_COLUMN_TYPE = 4;
	private final int READINGS_COLUMN_COMMENT = 5;
	
	private CacheList cache;

	public DataHelperBG(Context context) {
		super(context);

		cache = new CacheList();
		
		today = Constants.getToday();
		// For example, pastWeek is today moved back 7 days; three months is taken as 91 days and
		// six months as 182.
		pastWeek = DateTimeHelper.addDays(today, -7);
		pastMonth = DateTimeHelper.addDays(today, -30);
		pastThreeMonths = DateTimeHelper.addDays(today, -91);
		pastSixMonths = DateTimeHelper.addDays(today, -182);
		pastYear = DateTimeHelper.addDays(today, -365);

	}

	@Override
	public ArrayList<ReadingBG> selectAll() {
		// Ordered by datetime, with no window, WhenType or limit, and without using the cache.
		return select("datetime", null, null, null, null, false);
	}

	@Override
	public ArrayList<ReadingBG> select(String orderBy, Time start, Time end,
			String limit) {

		return select(orderBy, start, end, null, limit, true);
	}

	public ArrayList<ReadingBG> select(String orderBy, TimeSpan timeSpan,
			WhenType whenType, String limit, boolean useCache) {
		// The window always ends at today; getDay yields null for any span it does not list.
		Time start = getDay(timeSpan);
		return select(orderBy, start, today, whenType, limit, useCache);
	}

	public ArrayList<ReadingBG> select(String orderBy, Time start, Time end,
			WhenType whenType, String limit, boolean useCache) {
		ArrayList<ReadingBG> toReturn = null;
		
		// A null from fetch means a miss, and the code falls through to the database.
		if (useCache){
			toReturn = (ArrayList<ReadingBG>) cache.fetch(ReadingBG.class, orderBy, start, end, whenType, limit);
		}
		
		if (toReturn!=null){
			return toReturn;
		}
			
		toReturn = new ArrayList<ReadingBG>();

		String sqlSelection = getSqlTimeSpan(start, end);

		if (whenType != null) {
			// The type filter is ANDed onto the time-span clause and matches the stored WhenType
			// ordinal.
			sqlSelection += " AND " + getSqlWhenTypes(whenType);
		}

		Cursor c = db.query(TABLE_NAME, null, sqlSelection, null, null, null,
				orderBy, limit);

		// When there are no rows, moveToFirst is false and an empty list is returned and cached.
		if (c.moveToFirst()) {
			do {
				ReadingBG r = extract(c);
				toReturn.add(r);
			} while (c.moveToNext());
		}

		if ((c != null) && !c.isClosed()) {
			c.close();
		}

		if (useCache){
			// Cached under the same key parts that fetch uses above, plus an extra null in the
			// sixth position.
			cache.put(toReturn, ReadingBG.class, orderBy, start, end, whenType, null, limit);
		}
			
		return toReturn;
	}

	public long insert(ReadingBG reading) {

		ContentValues values = new ContentValues();

		Time createdAt = reading.getCreatedAt();
		if (createdAt == null) {
			Timestamp dt = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			// Used when the reading has no creation time; Timestamp.toString gives year-first text
			// with fractional seconds.
			values.put("created_at", dt.toString());
		} else {
			values.put("created_at", new Timestamp(createdAt.toMillis(false))
					.toString());
		}

		values.put("value", reading.getValue());

		// Zero-padded, year-first text sorts in time order, which makes ordering by the datetime
		// column chronological.
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));
		
		values.put("comment", reading.getComment());
		// Stored as the enum ordinal, so reordering the WhenType constants would change the
		// meaning of existing rows.
		values.put("type", reading.getWhenType().ordinal());

		// Dropping the cache keeps later cached selects from serving lists that lack this row.
		cache = new CacheList();
		return db.insert(TABLE_NAME, null, values);
	}

	public void updateOrInsert(ReadingBG reading) {
		long id = reading.getId();
		// A non-positive id means the reading has no row yet; the new row id is written back to
		// the reading.
		if (id <= 0) {
			reading.setId(id = insert(reading));
		}

		ContentValues values = new ContentValues();

		Time createdAt = reading.getCreatedAt();
		if (createdAt == null) {
			Timestamp dt = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			values.put("created_at", dt.toString());
		} else {
			values.put("created_at", new Timestamp(createdAt.toMillis(false))
					.toString());
		}

		values.put("value", reading.getValue());

		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		values.put("comment", reading.getComment());
		values.put("type", reading.getWhenType().ordinal());

		// Runs in both cases, so a row that was just inserted is rewritten with the same values.
		db.update(TABLE_NAME, values, "_id = ?",
				new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	private ReadingBG extract(Cursor c) {
		long id = c.getLong(0);
		Time createdAt = DateTimeHelper.fromSqlDatetime(c
				.getString(READINGS_COLUMN_CREATED_AT));
		double value = c.getDouble(READINGS_COLUMN_VALUE);
		Time datetime = DateTimeHelper.fromSqlDatetime(c
				.getString(READINGS_COLUMN_DATETIME));
		// Reverses the ordinal stored by insert; a value out of range throws
		// ArrayIndexOutOfBoundsException.
		WhenType whenType = WhenType.values()[c
				.getInt(READINGS_COLUMN_TYPE)];
		String comment = c.getString(READINGS_COLUMN_COMMENT);

		return new ReadingBG(id, createdAt, value, datetime, comment, whenType);
	}

	private String getSqlWhenTypes(WhenType whenType) {
		return "(type = " + whenType.ordinal() + ")";
	}

	@Override
	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}

	public void delete(long id) {
		db.delete(TABLE_NAME, "_id = ?", new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	private Time getDay(TimeSpan timeSpan) {
		Time toReturn = null;
		// Switching on a null timeSpan throws NullPointerException.
		switch (timeSpan) {
		case week:
			toReturn = pastWeek;
			break;
		case month:
			toReturn = pastMonth;
			break;
		case three_months:
			toReturn = pastThreeMonths;
			break;
		case six_months:
			toReturn = pastSixMonths;
			break;
		case year:
			toReturn = pastYear;
		}

		return toReturn;
	}

	public ReadingBG getLatest() {
		ReadingBG reading = null;
		// Descending datetime with limit 1 picks the most recent reading; the result is null when
		// the table is empty.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null,
				"datetime DESC", "1");

		if (c.moveToFirst()) {
			reading = extract(c);
		}

		if ((c != null) && !c.isClosed()) {
			c.close();
		}

		return reading;
	}

	public ReadingBG getLatestOfType(WhenType type) {
		ReadingBG reading = null;
		String sqlTypes = null;
		// A null type leaves the selection null, which makes this the same as getLatest.
		if (type != null) {
			sqlTypes = getSqlWhenTypes(type);
		}

		Cursor c = db.query(TABLE_NAME, null, sqlTypes, null, null, null,
				"datetime DESC", "1");

		if (c.moveToFirst()) {
			reading = extract(c);
		}

		if ((c != null) && !c.isClosed()) {
			c.close();
		}

		return reading;
	}

	public ReadingBG getFirst() {
		ReadingBG reading = null;
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null,
				"datetime", "1");

		if (c.moveToFirst()) {
			reading = extract(c);
		}

		if ((c != null) && !c.isClosed()) {
			c.close();
		}

		return reading;
	}
	
	public ReadingBG get(long id){
		ReadingBG toReturn = null;
		String where = "_id = ?";
		Cursor c = db.query(TABLE_NAME, null, where, new String[]{ Long.toString(id) }, null, null, "datetime", "1");
		
		if (c.moveToFirst()) {
			toReturn = extract(c);
		}

		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		
		return toReturn;
	}
}
