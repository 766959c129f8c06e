package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.models.InsulinType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data access for insulinTypes, read by position as _id, created_at, name. Every write path checks
 * select(name) first, so rows written here keep distinct names.
 */
public class DataHelperInsulinType extends DataHelper
{
	// region Database fields
	private String TABLE_NAME = "insulinTypes";
	// endregion Database fields

	// region Constructors
    public DataHelperInsulinType(Context context)
	{
        super(context);
    }
	// endregion Constructors

	@Override
	public ArrayList<InsulinType> selectAll()
	{
		ArrayList<InsulinType> insulinTypes = new ArrayList<InsulinType>();

		// Sorted by name. Rows whose extract result is null are skipped.
		Cursor cursor = this.db.query(TABLE_NAME, null, null, null, null, null, "name", null);

		if (cursor.moveToFirst())
		{
			while (true)
			{
				InsulinType insulinType = extract(cursor);

				if (insulinType != null)
				{
					insulinTypes.add(insulinType);
				}

				if (!cursor.moveToNext())
				{
					break;
				}
			}
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return insulinTypes;
	}

	@Override
	public ArrayList<?> select(String orderBy, Time startDate, Time endDate, String limit)
	{
		// Date spans do not apply to insulin types, so this always returns an empty list.
		return new ArrayList<InsulinType>();
	}

	/**
	 * Select insulin type with the specified name
	 *
	 * @param name
	 * 		Name of the type to extract
	 */
	public InsulinType select(String name)
	{
		InsulinType insulinType = null;
		String where = "";
		String[] whereArgs = null;

		if (name != null)
		{
			where = "(name = ? COLLATE NOCASE)";
			whereArgs = new String[] { name };
		}

		// Only the first matching row is used; null when nothing matches.
		Cursor cursor = this.db.query(TABLE_NAME, null, where, whereArgs, null, null, null, null);

		if (cursor.moveToFirst())
		{
			long id = cursor.getLong(0);
			Time createdAt = DateTimeHelper.fromSqlDatetime(cursor.getString(1));
			String dbName = cursor.getString(2);

			// Create new insulin type
			insulinType = new InsulinType(id, createdAt, dbName);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return insulinType;
	}

	/**
	 * Insert a row in the database.
	 *
	 * @param name
	 * 		Name of the insulin type to be inserted.
	 * @return The inserted insulin type, or null if the name already exists.
	 */
	@SuppressWarnings("unused")
	public InsulinType insert(String name)
	{
		InsulinType insulinType = null;

		// Avoid duplicates
		if (select(name) == null)
		{
			ContentValues values = new ContentValues();

			values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
			values.put("name", name);

			long rowId = this.db.insert(TABLE_NAME, null, values);

			// If insert returned -1, get finds no row and null is returned.
			insulinType = get(rowId);
		}

		return insulinType;
	}

	/**
	 * Insert a row in the database.
	 *
	 * @param insulinType
	 * 		The insulin type to be inserted.
	 * @return The inserted insulin type, or null if the name already exists.
	 */
	public InsulinType insert(InsulinType insulinType)
	{
		if (insulinType != null)
		{
			// If no id, name can be used to check if there is already a row
			if (insulinType.getId() <= 0)
			{
				insulinType = insert(insulinType.getName());
			}
			// Check name to avoid duplicates
			else
			{
				String name = insulinType.getName();

				// A positive id does not update anything. A new row is inserted when no name
				// matches.
				if (select(name) == null)
				{
					ContentValues values = new ContentValues();

					Time createdAt = insulinType.getCreatedAt();

					if (createdAt == null)
					{
						values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
					}
					else
					{
						values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
					}

					values.put("name", name);

					long rowId = this.db.insert(TABLE_NAME, null, values);

					// Overwrites the caller's id with the new row id, which is -1 if the insert
					// failed.
					insulinType.setId(rowId);
				}
				else
				{
					insulinType = null;
				}
			}
		}

		return insulinType;
	}

	/***
	 * Update or insert an insulin type
	 *
	 * @param insulinType
	 * 		Insulin type to be updated
	 */
	public InsulinType updateOrInsert(InsulinType insulinType)
	{
		if (insulinType != null)
		{
			// For a new type this returns the stored copy, or null if the name already exists.
			if (insulinType.getId() <= 0)
			{
				insulinType = insert(insulinType.getName());
			}
			else
			{
				String name = insulinType.getName();

				// Any row matching the name makes this return null without updating, including
				// this same row with its name unchanged.
				if (select(name) == null)
				{
					ContentValues values = new ContentValues();

					Time createdAt = insulinType.getCreatedAt();

					if (createdAt == null)
					{
						values.put("created_at", new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
					}
					else
					{
						values.put("created_at", new Timestamp(createdAt.toMillis(false)).toString());
					}

					values.put("name", name);

					// Update
					String whereClause = "_id = ?";
					String[] whereArgs = new String[] { Long.toString(insulinType.getId()) };

					this.db.update(TABLE_NAME, values, whereClause, whereArgs);
				}
				else
				{
					// Duplicate
					insulinType = null;
				}
			}
		}

		return insulinType;
	}

	/***
	 * Extracts an InsulinType from the current cursor row
	 */
	private InsulinType extract(Cursor cursor)
	{
		InsulinType insulinType = null;

		if (cursor != null)
		{
			// Read data from cursor
			long id = cursor.getLong(0);
			Time createdAt = DateTimeHelper.fromSqlDatetime(cursor.getString(1));
			String name = cursor.getString(2);

			// Create new insulin type
			insulinType = new InsulinType(id, createdAt, name);
		}

		return insulinType;
	}

	/**
	 * Gets an array of all insulin type names
	 *
	 * @return An array of all insulin type names
	 */
	public ArrayList<String> selectAllNames()
	{
		ArrayList<String> names = new ArrayList<String>();

		final String[] projection = { "name" };

		// Only the name column is fetched, so index 0 is the name; results are sorted
		// alphabetically.
		Cursor cursor = this.db.query(TABLE_NAME, projection, null, null, null, null, "name", null);

		if (cursor.moveToFirst())
		{
			while (true)
			{
				String name = cursor.getString(0);

				names.add(name);

				if (!cursor.moveToNext())
				{
					break;
				}
			}
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return names;
	}

	/**
	 * Delete an insulin type.
	 *
	 * @param id
	 * 		The id of the type to be deleted
	 */
	public void delete(long id)
	{
		String whereClause = "_id = ?";
		String[] whereArgs = new String[] { Long.toString(id) };

		this.db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Delete all rows from this table.
	 *
	 */
	public void deleteAll()
	{
		// A null where clause removes every type.
		this.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Gets the insulin type with specified id
	 *
	 * @param id
	 * 		Id of the insulin type to extract
	 * @return The insulin type
	 */
	@SuppressWarnings("unused")
	public InsulinType get(long id)
	{
		InsulinType insulinType = null;

		String where = "_id = ?";
		String[] whereArgs = new String[] { Long.toString(id) };

		Cursor cursor = this.db.query(TABLE_NAME, null, where, whereArgs, null, null, null);

		if (cursor.moveToFirst())
		{
			insulinType = extract(cursor);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return insulinType;
	}
}
