/*
 * Maps rows of the "bpReadings" table, holding sys, dia, rate and datetime, to ReadingBP objects
 * and back. The select overloads end in the five-argument select, which filters by time span
 * through the inherited getSqlTimeSpan, converts rows with extract and stores each result in a
 * per-instance CacheList. insert returns the stored row as re-read by get. Every write or delete
 * swaps in an empty cache. Window start dates are fixed when the instance is built.
 */
package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Constants.TimeSpan;
import com.dorreria.glucool.models.ReadingBP;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class DataHelperBP extends DataHelper{
	private final String TABLE_NAME = "bpReadings";

	/**
	 * Window bounds computed once in the constructor; for example, pastMonth is today moved back
	 * 30 days.
	 */
	private Time today;
	private Time pastWeek;
	private Time pastMonth;
	private Time pastThreeMonths;
	private Time pastSixMonths;
	private Time pastYear;
	
	private CacheList cache;
	
	public DataHelperBP(Context context) {
		super(context);
		
		cache = new CacheList();
		
		today = Constants.getToday();
		pastWeek = DateTimeHelper.addDays(today, -7);
		pastMonth = DateTimeHelper.addDays(today, -30);
		pastThreeMonths = DateTimeHelper.addDays(today, -91);
		pastSixMonths = DateTimeHelper.addDays(today, -182);
		pastYear = DateTimeHelper.addDays(today, -365);
	}

	@Override
	public ArrayList<ReadingBP> selectAll(){
		// No window and no limit; the four-argument select passes useCache as false.
		return select("datetime", null, null, null);
	}
	
	public ArrayList<ReadingBP> select(String orderBy, TimeSpan timeSpan, String limit){
		Time start = getDay(timeSpan);
		// The window ends at today; a span that getDay does not list gives a null start.
		return select(orderBy, start, today, limit);
	}
	
	@Override
	public ArrayList<ReadingBP> select(String orderBy, Time start, Time end, String limit){
		return select(orderBy, start, end, limit, false);
	}
	
	public ArrayList<ReadingBP> select(String orderBy, Time start, Time end, String limit, boolean useCache){
		ArrayList<ReadingBP> toReturn = null;
		
		if (useCache){
			// Only read when useCache is true; a null from fetch counts as a miss.
			toReturn = (ArrayList<ReadingBP>) cache.fetch(ReadingBP.class, orderBy, start, end, limit);
		}
		
		if (toReturn!=null){
			return toReturn;
		}
		
		toReturn = new ArrayList<ReadingBP>();
		
		String sqlSelection = getSqlTimeSpan(start, end);
		
		Cursor c = db.query(TABLE_NAME, null, sqlSelection, null, null, null, orderBy, limit);
	
		// When there are no rows, the returned list stays empty.
		if (c.moveToFirst()){
			do {
				ReadingBP r = extract(c);
				toReturn.add(r);
			} while (c.moveToNext());
		}
			
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		
		// Stored whether or not useCache was set, so uncached calls also fill the cache.
		cache.put(toReturn, ReadingBP.class, orderBy, start, end, limit);
		
		return toReturn;
	}
	
	public ReadingBP insert(ReadingBP reading){
		ContentValues values = new ContentValues();
		
		Time createdAt = reading.getCreatedAt();
		if (createdAt==null){
			Timestamp dt = new Timestamp(Calendar.getInstance().getTimeInMillis());
			values.put("created_at", dt.toString());
		} else {
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}
		
		values.put("sys", reading.getSys());
		values.put("dia", reading.getDia());
		values.put("rate", reading.getRate());
		// Year-first, zero-padded text keeps ordering by datetime chronological.
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));
		
		// SQLiteDatabase.insert returns -1 on failure; get(-1) then finds no row, so insert
		// returns null.
		long id = db.insert(TABLE_NAME, null, values);
		cache = new CacheList();
		
		// Re-reading the row gives the caller the id and the values as they were stored.
		return get(id);
	}
	
	public void updateOrInsert(ReadingBP reading){
		long id = reading.getId();
		// If the insert fails, the null result leaves id unchanged, and the update below targets
		// that id.
		if (id<=0){
			ReadingBP inserted = insert(reading);
			if (inserted != null) reading.setId(id = inserted.getId());
		}
		
		ContentValues values = new ContentValues();
		
		Time createdAt = reading.getCreatedAt();
		if (createdAt==null){
			Timestamp dt = new Timestamp(Calendar.getInstance().getTimeInMillis());
			values.put("created_at", dt.toString());
		} else {
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}
		
		values.put("sys", reading.getSys());
		values.put("dia", reading.getDia());
		values.put("rate", reading.getRate());
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		// Also runs after a fresh insert, rewriting the new row with the same values.
		db.update(TABLE_NAME, values, "_id = ?", new String[] { Long.toString(id) });
		cache = new CacheList();
	}

	public ReadingBP getLatest(){
		ReadingBP reading = null;

		// Most recent reading by datetime; null when the table is empty.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "datetime DESC", "1");
		
		if (c.moveToFirst()){
			reading = extract(c);
		}
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		
		return reading;
	}
	
	public ReadingBP getFirst(){
		ReadingBP reading = null;
		// Ascending datetime with limit 1 gives the earliest reading.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "datetime", "1");
		
		if (c.moveToFirst()){
			reading = extract(c);
		}
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		
		return reading;
	}
	
	private ReadingBP extract(Cursor c){		
		if (c==null){
			return null;
		}
		
		// Reads columns in table order after _id at 0: created_at, sys, dia, rate, then datetime;
		// adding or reordering columns shifts every later read.
		int offset = 1;
		
		long id = c.getLong(0);
		Time createdAt = DateTimeHelper.fromSqlDatetime(c.getString(offset++));
		int sys = c.getInt(offset++);
		int dia = c.getInt(offset++);
		int rate = c.getInt(offset++);
		Time datetime = DateTimeHelper.fromSqlDatetime(c.getString(offset++));
		
		return new ReadingBP(id, createdAt, sys, dia, rate, datetime);
	}
	
	public void delete(long id){
		db.delete(TABLE_NAME, "_id = ?", new String[] { Long.toString(id) });
		cache = new CacheList();
	}
	
	@Override
	public void deleteAll(){
		db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}
	
	public ReadingBP get(long id){	
		ReadingBP toReturn = null;
		
		Cursor c = db.query(TABLE_NAME, null, "_id = ?", new String[]{ Long.toString(id) }, null, null, null);

		if (c.moveToFirst()){
			toReturn = extract(c);
		}
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		
		return toReturn;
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
}
