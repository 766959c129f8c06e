package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.ReadingMedication;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data access for medicationReadings. extract reads by position, so _id, created_at, value,
 * datetime, medicationTypeId must be the first five columns.
 */
public class DataHelperMedication extends DataHelper
{
	// region Database fields
	private String TABLE_NAME = "medicationReadings";

	/**
	 * Every select stores its result here. It is consulted only when useCache is true.
	 */
	private CacheList cache = new CacheList();
	// endregion Database fields

	// region Constructors
	public DataHelperMedication(Context context)
	{
		super(context);
	}
	// endregion Constructors

	@Override
	public ArrayList<ReadingMedication> selectAll()
	{
		// Uncached, ascending by datetime, with no bounds or limit.
		return select("datetime", null, null, null);
	}

	@Override
	public ArrayList<ReadingMedication> select(String orderBy, Time startDate, Time endDate, String limit)
	{
		// This always reads the database. The result still replaces the cached entry for these
		// arguments.
		return select(orderBy, startDate, endDate, limit, false);
	}

	@SuppressWarnings("SameParameterValue")
	public ArrayList<ReadingMedication> select(String orderBy, Time startDate, Time endDate, String limit, boolean useCache)
	{
		ArrayList<ReadingMedication> readings = null;

		if (useCache)
		{
			readings = (ArrayList<ReadingMedication>) cache.fetch(ReadingMedication.class, orderBy, startDate, endDate, limit);
		}

		// No cached Result
		if (readings == null)
		{
			String sqlSelection;

			readings = new ArrayList<ReadingMedication>();

			sqlSelection = getSqlTimeSpan(startDate, endDate);

			// orderBy and limit are passed to SQL as text; null leaves the result unordered or
			// unlimited.
			Cursor cursor = this.db.query(TABLE_NAME, null, sqlSelection, null, null, null, orderBy, limit);

			if (cursor.moveToFirst())
			{
				while (true)
				{
					ReadingMedication reading = extract(cursor);

					readings.add(reading);

					if (!cursor.moveToNext()) break;
				}
			}

			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}

			// Empty results are cached too.
			cache.put(readings, ReadingMedication.class, orderBy, startDate, endDate, limit);
		}

		return readings;
	}

	/**
	 * Inserts a new entity into the database.
	 *
	 * @param reading
	 * 		The reading to be inserted.
	 * @return The new row ID of the inserted reading.
	 */
	public long insert(ReadingMedication reading)
	{
		ContentValues values = new ContentValues();

		Time createdAt = reading.getCreatedAt();

		if (createdAt == null)
		{
			// Without a created_at the current time is used. Timestamp.toString adds fractional
			// seconds.
			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
		}
		else
		{
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}

		values.put("value", reading.getValue());
		values.put("medicationTypeId", reading.getMedicationTypeId());
		// Fixed-width, zero-padded text, so sorting datetime as text matches time order.
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		cache = new CacheList();
		// Returns -1 when the row could not be written.
		return this.db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Update or insert the specified reading
	 *
	 * @param reading
	 * 		Reading to be inserted or updated
	 */
	public void updateOrInsert(ReadingMedication reading)
	{
		// An id of zero or below marks a reading that was never stored.
		long readingId = reading.getId();

		// Insert reading
		if (readingId <= 0)
		{
			reading.setId(readingId = insert(reading));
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
		values.put("medicationTypeId", reading.getMedicationTypeId());
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		this.db.update(TABLE_NAME, values, "_id = ?", new String[] { Long.toString(readingId) });
		cache = new CacheList();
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

	@SuppressWarnings("unused")
	public ReadingMedication get(long id)
	{
		ReadingMedication reading = null;

		String where = "_id = ?";
		String[] whereArgs = new String[] { Long.toString(id) };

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

	/***
	 * Extracts a ReadingMedication from the current cursor row
	 */
	private ReadingMedication extract(Cursor cursor)
	{
		ReadingMedication medication = null;

		// Null is returned only for a null cursor.
		if (cursor != null)
		{
			// Read data from cursor
			long id = cursor.getLong(0);
			Time created_at = DateTimeHelper.fromSqlDatetime(cursor.getString(1));
			double value = cursor.getDouble(2);
			Time datetime = DateTimeHelper.fromSqlDatetime(cursor.getString(3));
			long medicationTypeId = cursor.getLong(4);

			// Create new measurement
			medication = new ReadingMedication(id, created_at, value, datetime, medicationTypeId);
		}

		return medication;
	}

	/**
	 * Gets the latest medication reading
	 *
	 * @return The latest medication reading
	 */
	public ReadingMedication getLatest()
	{
		ReadingMedication reading = null;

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
	 * Gets the latest medication reading of the specified type
	 *
	 * @param type
	 * 		Medication type to get latest reading for
	 * @return The latest medication reading of the specified type
	 */
	public ReadingMedication getLatestOfType(MedicationType type)
	{
		ReadingMedication reading = null;
		String where = "medicationTypeId = ?";
		// type must not be null. Readings are matched by its id.
		String[] whereArgs = new String[] { Long.toString(type.getId()) };

		// Newest reading of that type, or null when the type has none.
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
	 * Gets the first medication reading
	 *
	 * @return The first medication reading
	 */
	public ReadingMedication getFirst()
	{
		ReadingMedication reading = null;

		// Oldest reading by datetime, or null on an empty table.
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

	/**
	 * Delete all rows
	 */
	public void deleteAll() {

		// A null where clause deletes every row.
		db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}
}
