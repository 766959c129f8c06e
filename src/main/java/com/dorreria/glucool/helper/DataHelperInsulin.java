package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.ReadingInsulin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data access for insulinReadings. extract reads columns by position, so _id, created_at, value,
 * datetime, insulinTypeId must remain the first five columns.
 */
public class DataHelperInsulin extends DataHelper
{
	// region Database fields
	private String TABLE_NAME = "insulinReadings";

	/**
	 * Every select stores its result here. It is only read back when useCache is true.
	 */
	private CacheList cache = new CacheList();
	// endregion Database fields

	// region Constructors
	public DataHelperInsulin(Context context)
	{
		super(context);
	}
	// endregion Constructors

	@Override
	public ArrayList<ReadingInsulin> selectAll()
	{
		// Uncached, ascending by datetime, with no date bounds or limit.
		return select("datetime", null, null, null);
	}

	@Override
	public ArrayList<ReadingInsulin> select(String orderBy, Time startDate, Time endDate, String limit)
	{
		// The four-argument form always queries the database, but the fresh result still replaces
		// the cached entry for these arguments.
		return select(orderBy, startDate, endDate, limit, false);
	}

	@SuppressWarnings("SameParameterValue")
	public ArrayList<ReadingInsulin> select(String orderBy, Time startDate, Time endDate, String limit, boolean useCache)
	{
		ArrayList<ReadingInsulin> readings = null;

		if (useCache)
		{
			readings = (ArrayList<ReadingInsulin>) cache.fetch(ReadingInsulin.class, orderBy, startDate, endDate, limit);
		}

		// No cached Result
		if (readings == null)
		{
			String sqlSelection;

			readings = new ArrayList<ReadingInsulin>();

			sqlSelection = getSqlTimeSpan(startDate, endDate);

			// orderBy and limit go into the SQL as text; null leaves the result unordered or
			// unlimited.
			Cursor cursor = this.db.query(TABLE_NAME, null, sqlSelection, null, null, null, orderBy, limit);

			if (cursor.moveToFirst())
			{
				while (true)
				{
					ReadingInsulin reading = extract(cursor);

					readings.add(reading);

					if (!cursor.moveToNext()) break;
				}
			}

			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}

			cache.put(readings, ReadingInsulin.class, orderBy, startDate, endDate, limit);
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
	public long insert(ReadingInsulin reading)
	{
		ContentValues values = new ContentValues();

		Time createdAt = reading.getCreatedAt();

		if (createdAt == null)
		{
			// Without a created_at the current time is used. Timestamp.toString adds fractional
			// seconds to the stored text.
			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
		}
		else
		{
			values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
		}

		values.put("value", reading.getValue());
		values.put("insulinTypeId", reading.getInsulinTypeId());
		// Fixed-width, zero-padded text keeps text order equal to time order for the datetime
		// sorts.
		values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

		cache = new CacheList();
		// SQLiteDatabase.insert returns -1 when the row could not be written.
		return this.db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Update or insert the specified reading
	 *
	 * @param reading
	 * 		Reading to be inserted or updated
	 */
	public void updateOrInsert(ReadingInsulin reading)
	{
		// A non-positive id means the reading was never stored.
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
		values.put("insulinTypeId", reading.getInsulinTypeId());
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
	public ReadingInsulin get(long id)
	{
		ReadingInsulin reading = null;

		String where = "_id = ?";
		String[] whereArgs = new String[] { Long.toString(id) };

		// _id is the key, so at most one row matches; null when absent.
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
	 * Extracts a ReadingInsulin from the current cursor row
	 */
	private ReadingInsulin extract(Cursor cursor)
	{
		ReadingInsulin insulin = null;

		// Null is returned only when the cursor itself is null.
		if (cursor != null)
		{
			// Read data from cursor
			long id = cursor.getLong(0);
			Time created_at = DateTimeHelper.fromSqlDatetime(cursor.getString(1));
			double value = cursor.getDouble(2);
			Time datetime = DateTimeHelper.fromSqlDatetime(cursor.getString(3));
			long insulinTypeId = cursor.getLong(4);

			// Create new measurement
			insulin = new ReadingInsulin(id, created_at, value, datetime, insulinTypeId);
		}

		return insulin;
	}

	/**
	 * Gets the latest insulin reading
	 *
	 * @return The latest insulin reading
	 */
	public ReadingInsulin getLatest()
	{
		ReadingInsulin reading = null;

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
	 * Gets the latest insulin reading of the specified type
	 *
	 * @param insulinType
	 * 		Insulin type to get latest reading for
	 * @return The latest insulin reading of the specified type
	 */
	public ReadingInsulin getLatestOfType(InsulinType insulinType)
	{
		ReadingInsulin reading = null;
		String where = "insulinTypeId = ?";
		// insulinType must not be null. Readings are matched by its id, not its name.
		String[] whereArgs = new String[] { Long.toString(insulinType.getId()) };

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
	 * Gets the first insulin reading
	 *
	 * @return The first insulin reading
	 */
	public ReadingInsulin getFirst()
	{
		ReadingInsulin reading = null;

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

		// A null where clause removes every row.
		db.delete(TABLE_NAME, null, null);
		cache = new CacheList();
	}
}
