/*
 * Stores and reads carbohydrate readings in the "carbReadings" table through the inherited db
 * handle, and maps each row to a ReadingCarb by column position. Queries build a where clause from
 * a date range plus an optional meal-type filter, stored as the enum ordinal. Results may be
 * served from, or saved to, a per-instance CacheList keyed by the query arguments. Each write
 * (insert, updateOrInsert, delete, deleteAll) replaces the cache, so later cached selects read the
 * table again. Relative time spans resolve to dates fixed when the helper is built, and
 * getSumByDay folds a reading list into one total per day.
 */
package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Constants.CarbWhenType;
import com.dorreria.glucool.common.Constants.TimeSpan;
import com.dorreria.glucool.models.ReadingCarb;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class DataHelperCarb extends DataHelper {
	private final String TABLE_NAME = "carbReadings";
	/**
	 * Positions in a row from a query with null columns, which follows table column order;
	 * position 0 is _id, which extract reads directly.
	 */
	private final int READINGS_COLUMN_CREATED_AT = 1;
	private final int READINGS_COLUMN_VALUE = 2;
	private final int READINGS_COLUMN_DATETIME = 3;
	private final int READINGS_COLUMN_TYPE = 4;
	private final int READINGS_COLUMN_COMMENT = 5;

	/**
	 * Cached query results for this instance only; each write discards the whole cache rather than
	 * patching it.
	 */
	private CacheList cache = new CacheList();

	/**
	 * Computed once in the constructor, so an instance kept past midnight still measures spans
	 * from the day it was created.
	 */
	private Time today;
	private Time pastWeek;
	private Time pastMonth;
	private Time pastThreeMonths;
	private Time pastSixMonths;
	private Time pastYear;

	public DataHelperCarb(Context context) {
		super(context);
		today = Constants.getToday();
		// Spans count whole days back from today rather than calendar months: a month is 30 days,
		// three months 91, six months 182, a year 365.
		pastWeek = DateTimeHelper.addDays(today, -7);
		pastMonth = DateTimeHelper.addDays(today, -30);
		pastThreeMonths = DateTimeHelper.addDays(today, -91);
		pastSixMonths = DateTimeHelper.addDays(today, -182);
		pastYear = DateTimeHelper.addDays(today, -365);
	}

	/**
	 * All readings ordered by datetime, with no bounds, type filter or limit, and without touching
	 * the cache.
	 */
	public ArrayList<ReadingCarb> selectAll() {
		return select("datetime", null, null, null, null, false);
	}

	public ArrayList<ReadingCarb> select(String orderBy, Time startDate,
			Time endDate, String limit) {
		return select(orderBy, startDate, endDate, null, limit, true);
	}

	/**
	 * The range ends at the construction-time today; a span not handled in getDay gives a null
	 * start date.
	 */
	public ArrayList<ReadingCarb> select(String orderBy, TimeSpan timeSpan,
			CarbWhenType whenType, String limit, boolean useCache) {
		return select(orderBy, getDay(timeSpan), today, whenType, limit,
				useCache);
	}

	/**
	 * Looks in the cache first, keyed by every argument with null in the fifth slot. On a miss it
	 * queries the table and caches the result when useCache is set.
	 */
	public ArrayList<ReadingCarb> select(String orderBy, Time startDate,
			Time endDate, CarbWhenType whenType, String limit, boolean useCache) {

		ArrayList<ReadingCarb> carbReadings = null;
		if (useCache) {
			carbReadings = (ArrayList<ReadingCarb>) cache.fetch(
					ReadingCarb.class, orderBy, startDate, endDate, null,
					whenType, limit);
		}
		// A null from the cache counts as a miss; a cached empty list is still a hit.
		if (carbReadings != null) {
			return carbReadings;
		} else {

			carbReadings = new ArrayList<ReadingCarb>();
			String whereClause = getSqlTimeSpan(startDate, endDate);
			if (whenType != null) {
				// For example, a type with ordinal 2 gives "<span clause> AND (type = 2)".
				whereClause += (" AND "
						+ getSqlCarbWhenTypes(whenType));
			}

			Cursor c = db.query(TABLE_NAME, null, whereClause, null, null,
					null, orderBy, limit);

			// moveToFirst is false for an empty result, which leaves an empty list; that list is
			// still cached below.
			if (c.moveToFirst())
				do {
					carbReadings.add(extract(c));
				} while (c.moveToNext());

			if (c != null && !c.isClosed())
				c.close();

			if (useCache)
				cache.put(carbReadings, ReadingCarb.class,
						orderBy, startDate, endDate, null, whenType, limit);

			return carbReadings;
		}
	}

	/**
	 * Returns the row id from db.insert. A reading without createdAt gets the current time as a
	 * Timestamp string.
	 */
	public long insert(ReadingCarb carbReading) {

		ContentValues values = new ContentValues();
		Time createdAt = carbReading.getCreatedAt();
		if (createdAt == null)
			values.put("created_at",
					new Timestamp(Calendar.getInstance().getTimeInMillis())
							.toString());
		else
			values.put("created_at", new Timestamp(createdAt.toMillis(false))
					.toString());
		values.put("value", carbReading.getValue());
		// Fixed-width "YYYY-MM-DD HH:MM:SS" text sorts the same as time order, which the
		// "datetime" orderings elsewhere rely on.
		values.put("datetime",
				carbReading.getDatetime().format("%Y-%m-%d %H:%M:%S"));
		values.put("comment", carbReading.getComment());
		// The meal type is stored as its ordinal, so reordering CarbWhenType constants would
		// change the meaning of rows already saved.
		values.put("type", carbReading.getWhenType().ordinal());
		cache = new CacheList();
		return db.insert("carbReadings", null, values);
	}

	public void updateOrInsert(ReadingCarb carbReading) {

		long id = carbReading.getId();
		// A reading without a positive id is inserted first and takes the new row id. The update
		// below then writes the same values to that row, so the object always leaves with the id
		// of the row it wrote.
		if (id <= 0)
			carbReading.setId(id = insert(carbReading));

		ContentValues values = new ContentValues();
		Time createdAt = carbReading.getCreatedAt();
		if (createdAt == null)
			values.put("created_at",
					new Timestamp(Calendar.getInstance().getTimeInMillis())
							.toString());
		else
			values.put("created_at", new Timestamp(createdAt.toMillis(false))
					.toString());
		values.put("value", carbReading.getValue());
		values.put("datetime",
				carbReading.getDatetime().format("%Y-%m-%d %H:%M:%S"));
		values.put("comment", carbReading.getComment());
		values.put("type", carbReading.getWhenType().ordinal());

		db.update(TABLE_NAME, values, "_id = ?",
				new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	private ReadingCarb extract(Cursor c) {

		long id = c.getLong(0);
		Time createdAt = DateTimeHelper.fromSqlDatetime(c.getString(READINGS_COLUMN_CREATED_AT));
		double value = c.getDouble(READINGS_COLUMN_VALUE);
		Time datetime = DateTimeHelper.fromSqlDatetime(c.getString(READINGS_COLUMN_DATETIME));
		// The stored ordinal indexes CarbWhenType.values(); a value outside that range throws.
		CarbWhenType type = CarbWhenType.values()[c.getInt(READINGS_COLUMN_TYPE)];
		String comment = c.getString(READINGS_COLUMN_COMMENT);

		return new ReadingCarb(id, createdAt, value, datetime, comment, type);
	}

	private String getSqlCarbWhenTypes(CarbWhenType type) {
		return ("(" + "type" + " = " + type.ordinal() + ")");
	}

	public void deleteAll() {

		db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}

	public void delete(long id) {

		db.delete(TABLE_NAME, "_id = ?", new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	/**
	 * Maps a span to its precomputed start date; any span not listed falls through to null.
	 */
	private Time getDay(Constants.TimeSpan timeSpan) {
		switch (timeSpan) {
		case week:
			return pastWeek;
		case month:
			return pastMonth;
		case three_months:
			return pastThreeMonths;
		case six_months:
			return pastSixMonths;
		case year:
			return pastYear;
		}
		return null;
	}

	public ReadingCarb getLatest() {
		ReadingCarb carb = null;

		// Limit "1" with datetime descending gives the most recent reading, or null when the table
		// is empty.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null,
				"datetime DESC", "1");
		if (c.moveToFirst()) {
			carb = extract(c);
		}
		if (c != null && !c.isClosed())
			c.close();

		return carb;
	}

	public ReadingCarb getLatestOfType(CarbWhenType type) {
		ReadingCarb carb = null;
		String filterQuery = null;
		// A null type leaves no filter, which makes this the same as getLatest.
		if (type != null) {
			filterQuery = getSqlCarbWhenTypes(type);
		}
		Cursor c = db.query(TABLE_NAME, null, filterQuery, null, null, null,
				"datetime DESC", "1");
		if (c.moveToFirst()) {
			carb = extract(c);
		}
		if (c != null && !c.isClosed())
			c.close();

		return carb;
	}

	public ReadingCarb getFirst() {
		ReadingCarb carb = null;

		Cursor c = db.query(TABLE_NAME, null, null, null, null, null,
				"datetime", "1");
		if (c.moveToFirst()) {
			carb = extract(c);
		}
		if (c != null && !c.isClosed())
			c.close();

		return carb;
	}

	/**
	 * Looks up by _id; null when no row has that id.
	 */
	public ReadingCarb get(long row) {
		ReadingCarb carb = null;

		Cursor c = db.query(TABLE_NAME, null, "_id" + " = ?",
				new String[] { Long.toString(row) }, null, null, "datetime",
				"1");
		if (c.moveToFirst()) {
			carb = extract(c);
		}
		if (c != null && !c.isClosed())
			c.close();

		return carb;
	}

	/**
	 * Sums consecutive readings that fall on the same day into a new ReadingCarb dated noon of
	 * that day. The input must be sorted by datetime, because only neighbouring readings are
	 * merged. For example, 10 at 08:00 and 20 at 13:00 on one day, then 15 the next, give [30 at
	 * noon, 15 at noon]. An unsorted list can yield one day twice. Empty input gives an empty
	 * list.
	 */
	public static ArrayList<ReadingCarb> getSumByDay(
			ArrayList<ReadingCarb> carbs) {
		ArrayList<ReadingCarb> daySums = new ArrayList<ReadingCarb>();
		if (carbs.size() > 0) {
			ReadingCarb d = carbs.get(0);
			ReadingCarb day = new ReadingCarb();
			day.setValue(d.getValue());
			day.setDatetime(DateTimeHelper.setToNoon(d.getDatetime()));
			Time currentDate = day.getDatetime();
			for (int i = 1; i < carbs.size(); i++) {
				d = carbs.get(i);
				// Compares against the noon-normalised date of the day being built, not the
				// previous reading.
				if (DateTimeHelper.isSameDay(currentDate, d.getDatetime())) {
					day.setValue(day.getValue() + d.getValue());

				} else {
					daySums.add(day);
					day = new ReadingCarb();
					day.setValue(d.getValue());
					day.setDatetime(DateTimeHelper.setToNoon(d.getDatetime()));
					currentDate = day.getDatetime();
				}
			}
			// the last day still in progress is added once the loop is done
			daySums.add(day);
		}
		return daySums;
	}

}
