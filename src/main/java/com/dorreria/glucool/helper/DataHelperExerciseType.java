/*
 * Manages the "exerciseTypes" table of named exercise types with units, with no caching. A name is
 * treated as a case-insensitive key on the insert paths: they first look it up with select(String)
 * and write nothing when a match exists. updateOrInsert, by contrast, overwrites the row with the
 * object's id without that check. Inserted rows get their id from the database, and every lookup
 * maps rows through extract by column position.
 */
package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.models.ExerciseType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class DataHelperExerciseType extends DataHelper {
	private String TABLE_NAME = "exerciseTypes";

	public DataHelperExerciseType(Context context) {
		super(context);
	}

	public ArrayList<ExerciseType> selectAll() {
		ArrayList<ExerciseType> exerciseTypes = new ArrayList<ExerciseType>();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "name",
				null);
		if (c.moveToFirst()) {
			do {
				ExerciseType e = extract(c);
				if (e != null) {
					exerciseTypes.add(e);
				}
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}

		return exerciseTypes;
	}

	/**
	 * Date ranges do not apply to types, so this required overload returns a new empty list
	 * without querying.
	 */
	@Override
	public ArrayList<?> select(String orderBy, Time startDate, Time endDate, String limit) {
		return new ArrayList<ExerciseType>();

	}

	/**
	 * Compares the bound name, ignoring ASCII case as LIKE does. A null name leaves an empty
	 * filter, which matches every row, and the first row is returned.
	 */
	public ExerciseType select(String name) {
		ExerciseType type = null;

		String filterQuery = "";
		String[] filterArgs = null;
		if (name != null) {
			filterQuery = ("(" + "name" + " = ? COLLATE NOCASE)");
			filterArgs = new String[] { name };
		}
		Cursor c = db.query(TABLE_NAME, null, filterQuery, filterArgs, null, null,
				null, null);
		if (c.moveToFirst()) {
			type = extract(c);
		}
		if (c != null && !c.isClosed())
			c.close();

		return type;
	}

	/**
	 * Returns the stored type read back through get, so it carries the database id and saved
	 * created_at. Returns null, writing nothing, when a type with that name already exists in any
	 * letter case.
	 */
	public ExerciseType insert(String name, String units) {
		ExerciseType type = null;
		ExerciseType inserted = select(name);
		if (inserted == null) {
			ContentValues values = new ContentValues();

			values.put("created_at",
					new Timestamp(Calendar.getInstance().getTimeInMillis())
							.toString());

			values.put("name", name);
			values.put("units", units);

			long id = db.insert(TABLE_NAME, null, values);
			type = get(id);
		}

		return type;
	}
	
	/**
	 * For a positive id, the row is inserted only when the name is unused. The id comes from
	 * db.insert and overwrites the object's id, because the values never include _id. The same
	 * object is returned, or null on a duplicate name.
	 */
	public ExerciseType insert(ExerciseType exerciseType) {
		ExerciseType inserted = null;
		if (exerciseType == null){
			return null;
		} else if (exerciseType.getId() <= 0){
			// A non-positive id takes the name-and-units path, which returns a freshly read object
			// instead of the one passed in.
			return insert(exerciseType.getName(), exerciseType.getUnits());
		} else {
			String name = exerciseType.getName();
			inserted = select(name);
			if (inserted == null) {
				ContentValues values = new ContentValues();
				Time createdAt = exerciseType.getCreatedAt();
				if (createdAt == null)
					values.put("created_at",
							new Timestamp(Calendar.getInstance()
									.getTimeInMillis()).toString());
				else
					values.put(
							"created_at",
							new Timestamp(exerciseType.getCreatedAt().toMillis(
									false)).toString());
				values.put("name", name);
				values.put("units", exerciseType.getUnits());
				long id = db.insert(TABLE_NAME, null, values);
				exerciseType.setId(id);
				inserted = exerciseType;
			} else {
				// a type with this name already exists
				inserted = null;
			}
		}

		return inserted;
	}

	/**
	 * A positive id updates that row in place, even if another row already has the same name. A
	 * non-positive id inserts, and gives null if the name is taken.
	 */
	public ExerciseType updateOrInsert(ExerciseType exerciseType) {
		ExerciseType updatedOrInserted = null;
		if (exerciseType == null){
			return null;
		} else if (exerciseType.getId() <= 0){
			return insert(exerciseType.getName(), exerciseType.getUnits());
		} else {
			String name = exerciseType.getName();
			ContentValues values = new ContentValues();
			Time createdAt = exerciseType.getCreatedAt();
			if (createdAt == null)
				values.put("created_at",
						new Timestamp(Calendar.getInstance()
								.getTimeInMillis()).toString());
			else
				values.put(
						"created_at",
						new Timestamp(exerciseType.getCreatedAt().toMillis(
								false)).toString());
			values.put("name", name);
			values.put("units", exerciseType.getUnits());
			db.update(TABLE_NAME, values, "_id = ?", new String[] { Long.toString(exerciseType.getId())});
			updatedOrInserted = exerciseType;
		}

		return updatedOrInserted;
	}

	/**
	 * Expects columns in table order: _id, created_at, name, units.
	 */
	private ExerciseType extract(Cursor c) {
		if (c == null)
			return null;
		long id = c.getLong(0);
		Time createdAt = DateTimeHelper.fromSqlDatetime(c.getString(1));
		String name = c.getString(2);
		String units = c.getString(3);

		return new ExerciseType(id, createdAt, name, units);
	}

	/**
	 * Only the name column is fetched, so position 0 is the name; the list is sorted by name.
	 */
	public ArrayList<String> selectAllNames() {
		ArrayList<String> exerciseTypes = new ArrayList<String>();
		Cursor c = db.query(TABLE_NAME, new String[] { "name" }, null, null, null, null, "name", null);
		if (c.moveToFirst()) {
			do {
				exerciseTypes.add(c.getString(0));
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return exerciseTypes;
	}

	public void delete(long id) {
		db.delete(TABLE_NAME, "_id = ?", new String[] { Long.toString(id) });
	}

	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Fetches by _id with no ordering; null when absent.
	 */
	public ExerciseType get(long id) {
		ExerciseType type = null;
		Cursor c = db.query(TABLE_NAME, null, "_id = ?",
				new String[] { Long.toString(id) }, null, null, null);
		if (c.moveToFirst()) {
			type = extract(c);
		}
		if (c != null && !c.isClosed())
			c.close();

		return type;
	}
}
