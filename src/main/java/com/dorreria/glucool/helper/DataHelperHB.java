package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.models.ReadingHB;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data access for the hbReadings table. All queries fetch every column and extract reads them by
 * position, so the table's column order must stay _id, created_at, value, datetime.
 */
public class DataHelperHB extends DataHelper
{
	// region Database fields
	private final String TABLE_NAME = "hbReadings";

	/**
	 * Holds select results keyed by class, order, date span and limit. Only select reads or fills
	 * it; selectAll and the single-row getters bypass it.
	 */
	private CacheList cache = new CacheList();
	// endregion

	// region Constructors
	@SuppressWarnings("unused")
	public DataHelperHB(Context context)
	{
		super(context);
	}
	// endregion

	/**
	 * Gets a list of all HB reading orders by datetime ASC
	 *
	 * @return List of all HB readings
	 */
	@SuppressWarnings({ "UnusedDeclaration"})
	public ArrayList<ReadingHB> selectAll()
	{
		// This always reads the database, ordered by datetime ascending, and returns an empty list
		// when the table has no rows.
		ArrayList<ReadingHB> readings = new ArrayList<ReadingHB>();

		Cursor cursor = this.db.query(TABLE_NAME, null, null, null, null, null, "datetime", null);

		if (cursor.moveToFirst()) 
        {
		    while (true) 
		    {
	            ReadingHB reading = extract(cursor);
	            
	            readings.add(reading);

	            if (!cursor.moveToNext()) break; 
		    }
        } 
		
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		
		return readings;
	}

	/**
	 * Select measurements by params - ORDER BY optional
	 * @param orderBy Column to be ordered by
	 * @param startDate Start date of data set
	 * @param endDate End date of data set
	 * @return List of measurement objects
	 */
	@Override
	public ArrayList<ReadingHB> select(String orderBy, Time startDate, Time endDate, String limit)
	{
		// A repeated request with the same order, span and limit on this instance is served from
		// the cache without a query, until a write drops the cache.
		ArrayList<ReadingHB> readings = (ArrayList<ReadingHB>) cache.fetch(ReadingHB.class, orderBy, startDate, endDate, limit);

		// No cached Result
		if (readings == null)
		{
			readings = new ArrayList<ReadingHB>();

			String sqlSelection = getSqlTimeSpan(startDate, endDate);

			Cursor cursor = this.db.query(TABLE_NAME, null, sqlSelection, null, null, null, orderBy, limit);

			if (cursor.moveToFirst())
			{
				while (true)
				{
					ReadingHB reading = extract(cursor);

					readings.add(reading);

					if (!cursor.moveToNext()) break;
				}
			}

			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}

			// Empty results are cached too, so a repeated empty range skips the query.
			cache.put(readings, ReadingHB.class, orderBy, startDate, endDate, limit);
		}

		return readings;
	}

	/**
	 * Inserts a new entity into the database.
	 *
	 * @param reading
	 * 		The reading to be inserted.
	 * @return The inserted reading.
	 */

	public ReadingHB insert(ReadingHB reading)
	{
		ContentValues values = new ContentValues();

		Time createdAt = reading.getCreatedAt();

		if (createdAt == null)
		{
			// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" with up to nine fractional digits,
			// unlike the datetime column.
			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
		}
		else
		{
			// With false, toMillis honours the Time's own isDst flag.
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}

		values.put("value", reading.getValue());
		// Fixed-width, zero-padded text, so sorting datetime as text matches time order. The ORDER
		// BY clauses here rely on that.
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		// SQLiteDatabase.insert returns -1 on failure; get then finds no row and null is returned.
		long insertId = this.db.insert(TABLE_NAME, null, values);
		cache = new CacheList();

		// Return new entity
		return get(insertId);
	}

	/**
	 * Update or insert the specified reading
	 *
	 * @param reading
	 * 		Reading to be inserted or updated
	 */
	public void updateOrInsert(ReadingHB reading)
	{
		// An id of zero or below marks a reading that was never stored.
		long readingId = reading.getId();

		// Insert reading
		if (readingId <= 0)
		{
			ReadingHB inserted = insert(reading);
			if (inserted != null) reading.setId(readingId = inserted.getId());
		}

		// Update reading
		ContentValues values = new ContentValues();

		Time createdAt = reading.getCreatedAt();

		if (createdAt == null)
		{
			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
		}
		else
		{
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}

		values.put("value", reading.getValue());
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		this.db.update(TABLE_NAME, values, "_id = ?", new String[] { Long.toString(readingId) });
		cache = new CacheList();
	}

	/**
	 * Gets the latest HB reading
	 *
	 * @return The latest HB reading
	 */
	public ReadingHB getLatest()
	{
		ReadingHB reading = null;

		// Descending order with limit "1" yields the single newest reading, or null on an empty
		// table.
		Cursor cursor = this.db.query(TABLE_NAME, null, null, null, null, null, "datetime DESC", "1");

		if (cursor.moveToFirst())
		{
			reading = extract(cursor);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return reading;
	}

	/**
	 * Gets the latest HB reading before a specified date
	 *
	 * @param date
	 * 		Date from where to start the search
	 * @return The latest HB reading before the specified date
	 */
	public ReadingHB getLatestBefore(Time date)
	{
		ReadingHB reading = null;

		// Inclusive: a reading at exactly the given time counts as before it.
		String where = "datetime <= ? ";
		String[] whereArgs = { DateTimeHelper.toSqlDatetime(date) };

		Cursor cursor = this.db.query(TABLE_NAME, null, where, whereArgs, null, null, "datetime DESC", "1");

		if (cursor.moveToFirst())
		{
			reading = extract(cursor);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return reading;
	}

	/**
	 * Gets the first HB reading
	 * 
	 * @return The first HB reading
	 */
	public ReadingHB getFirst()
	{
		ReadingHB reading = null;

		// Ascending order with limit "1" gives the oldest reading, or null when the table is
		// empty.
		Cursor cursor = this.db.query(TABLE_NAME, null, null, null, null, null, "datetime", "1");

		if (cursor.moveToFirst())
		{
			reading = extract(cursor);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return reading;
	}
	
	/***
	 * Extracts a ReadingHB from the current cursor row
	 */
	private ReadingHB extract(Cursor cursor)
	{
		ReadingHB hb = null;

		// Returns null only for a null cursor. Otherwise it reads the current row by column index,
		// 0 to 3.
		if (cursor != null)
		{
			// Read data from cursor
			long id = cursor.getLong(0);
			Time created_at = DateTimeHelper.fromSqlDatetime(cursor.getString(1));
			double value = cursor.getDouble(2);
			Time datetime = DateTimeHelper.fromSqlDatetime(cursor.getString(3));
			
			// Create new measurement
			hb = new ReadingHB(id, created_at, value, datetime);
		}
		
		return hb;
	}

	/**
	 * Delete reading with specified id
	 * 
	 * @param id
	 * 		Id of the reading to be deleted
	 */
	public void delete(long id)
	{
		String whereClause = "_id = ?";
		String[] whereArgs = new String[] { Long.toString(id) };

		this.db.delete(TABLE_NAME, whereClause, whereArgs);
		cache = new CacheList();
	}

	/**
	 * Deletes all hemoglobin readings.
	 */
	public void deleteAll() {

		// A null where clause deletes every row.
		this.db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}

	/**
	 * Gets the HB reading with specified id.
	 * 
	 * @param id
	 * 		Id of the HB reading to extract
	 * @return The HB reading
	 */
	@SuppressWarnings("unused")
	public ReadingHB get(long id)
	{
		ReadingHB reading = null;

		String where = "_id = ?";
		String[] whereArgs = new String[] { Long.toString(id) };

		// _id is the row key, so at most one row matches; null when none does.
		Cursor cursor = this.db.query(TABLE_NAME, null, where, whereArgs, null, null, null);

		if (cursor.moveToFirst())
		{
			reading = extract(cursor);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return reading;
	}
}
