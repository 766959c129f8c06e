package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.common.CacheList;
import com.dorreria.glucool.models.ReadingWeight;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads and writes the weightReadings table. Range queries can be served from and stored in an
 * in-memory CacheList held by this instance.
 */
public class DataHelperWeight extends DataHelper {
    private CacheList cache;
    private final String TABLE_NAME = "weightReadings";

    public DataHelperWeight(Context context) {
        super(context);

        cache = new CacheList();
    }

    /**
     * @return Return a list of all the readings in the weight table.
     */
    @Override
    public ArrayList<ReadingWeight> selectAll() {
        ArrayList<ReadingWeight> readings = new ArrayList<ReadingWeight>();

        // Ordered by datetime ascending, oldest reading first.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                "datetime", null);

        if (cursor.moveToFirst()) {
            do {
                readings.add(extract(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return readings;
    }

    /**
     * @return Return a list of the readings in the given time span, without using the cache.
     */
    @Override
    public ArrayList<ReadingWeight> select(String orderBy,
                                           Time fromDatetime, Time toDatetime, String limit) {
        // The cacheable flag only controls reading from the cache; the result of this call is
        // still stored in it at the end of the five-argument select.
        return this.select(orderBy, fromDatetime, toDatetime, limit, false);
    }

    /**
     * Get a list of readings where the orderBy, fromDatetime, and toDatetime match those
     * given in the parameters.
     *
     * @param orderBy      Order by field sql query
     * @param fromDatetime Datetime cutoff for minimum records
     * @param toDatetime   Datetime cutoff for maximum records
     * @return List of readings matching the parameters given in the method.
     */
    public ArrayList<ReadingWeight> select(String orderBy,
                                           Time fromDatetime, Time toDatetime, String limit, boolean cacheable) {
        ArrayList<ReadingWeight> readings = null;

        // Checks the cache, if we're allowing the method to check there
        if (cacheable) {
            // Entries are keyed on class, orderBy, both datetimes and limit, so only an exact
            // repeat of all five is served from the cache. Every write here drops the cache, so a
            // cached list reflects the table as it is.
            readings = (ArrayList<ReadingWeight>) cache.fetch(
                    ReadingWeight.class, orderBy, fromDatetime, toDatetime, limit);
        }

        if (readings == null) {
            readings = new ArrayList<ReadingWeight>();
            String whereClause = this.getSqlTimeSpan(fromDatetime, toDatetime);

            // orderBy and limit are placed in the SQL unchanged; getSqlTimeSpan builds its clause
            // without bound arguments, so whereArgs stays null.
            Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null,
                    null, orderBy, limit);

            if (cursor.moveToFirst()) {
                do {
                    ReadingWeight r = extract(cursor);
                    readings.add(r);
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            cache.put(readings, ReadingWeight.class, orderBy, fromDatetime, toDatetime, limit);
        }

        return readings;
    }

    /**
     * @param reading
     * @return Return the newly inserted reading, with the new id.
     */
    public ReadingWeight insert(ReadingWeight reading) {

        ContentValues values = new ContentValues();
        Time createdAt = reading.getCreatedAt();

        if (createdAt == null) {
            values.put("created_at", new java.sql.Timestamp(Calendar
                    .getInstance().getTimeInMillis()).toString());
        } else {
            // toMillis(false) uses the Time's own isDst flag when converting.
            values.put("created_at", new java.sql.Timestamp(createdAt.toMillis(false)).toString());
        }

        values.put("value", reading.getValue());
        // The datetime column uses the same zero-padded year-first pattern as toSqlDatetime, so
        // comparing or sorting the text matches chronological order. getLatestBefore and every
        // ORDER BY datetime depend on this; getDatetime() must not be null.
        values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

        // Inserting Row
        long id = db.insert(TABLE_NAME, null, values);
        cache = new CacheList();

        // Return the newly created object
        return get(id);
    }

    /**
     * This will insert a reading into the database if it has no id yet,
     * and update the row with the reading's id.
     *
     * @param reading The reading to insert or update
     */
    public void updateOrInsert(ReadingWeight reading) {
        long id = reading.getId();

        if (id <= 0) {
            ReadingWeight inserted = insert(reading);
            if (inserted != null) reading.setId(id = inserted.getId());
        }

        ContentValues values = new ContentValues();
        Time createdAt = reading.getCreatedAt();

        if (createdAt == null) {
            values.put("created_at", new java.sql.Timestamp(Calendar
                    .getInstance().getTimeInMillis()).toString());
        } else {
            values.put("created_at", new java.sql.Timestamp(createdAt.toMillis(false)).toString());
        }

        values.put("value", reading.getValue());
        values.put("datetime", reading.getDatetime().format("%Y-%m-%d %H:%M:%S"));

        // Rows are matched on _id; when no row has that id, nothing changes. created_at is
        // replaced with the current time whenever the reading has none.
        db.update(TABLE_NAME, values, "_id = ?", new String[]{Long.toString(id)});
        cache = new CacheList();
    }

    /**
     * Extract the reading from the specified cursor.
     *
     * @param cursor Cursor you want to extract, assumes you have called "moveToFirst" or the like.
     * @return The reading, or null if the cursor is null.
     */
    private ReadingWeight extract(Cursor cursor) {
        ReadingWeight reading = null;
        if (cursor != null) {
            // Columns are read by position, so the table must keep the order _id, created_at,
            // value, datetime.
            long id = cursor.getLong(0);
            Time createdAt = DateTimeHelper.fromSqlDatetime(cursor
                    .getString(1));
            double value = cursor.getDouble(2);
            Time datetime = DateTimeHelper
                    .fromSqlDatetime(cursor.getString(3));

            reading = new ReadingWeight(id, createdAt, value, datetime);
        }
        return reading;
    }

    /**
     * Deletes a reading from the database with the given id.
     *
     * @param id The id of the reading to be deleted.
     */
    public void delete(long id) {
        // Deleting an id that has no row changes nothing.
        db.delete(TABLE_NAME, "_id = ?",
                new String[]{Long.toString(id)});
        cache = new CacheList();
    }

    /**
     * Deletes all the readings from the database.
     */
    @Override
    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
        cache = new CacheList();
    }

    /**
     * Gets the reading with the given id.
     *
     * @param id Id of the reading.
     * @return Return a reading, or null if one isn't found.
     */
    public ReadingWeight get(long id) {
        ReadingWeight reading = null;
        // _id identifies a row, so at most one reading comes back.
        Cursor cursor = db.query(TABLE_NAME, null, "_id = ?",
                new String[]{Long.toString(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            reading = extract(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return reading;
    }

    /**
     * Return the most recent reading in the weights data set.
     *
     * @return The most recent reading, or null if none exist.
     */
    public ReadingWeight getLatest() {
        ReadingWeight reading = null;
        // Newest by the datetime column, not by insert order or created_at.
        Cursor cursor = db.query(TABLE_NAME, null, null,
                null, null, null, "datetime DESC", "1");

        if (cursor.moveToFirst()) {
            reading = extract(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return reading;
    }

    /**
     * Returns the latest reading that happened at or before the datetime given.
     *
     * @param datetime Datetime cutoff, this value is included in the search.
     * @return The reading found, null if one isn't found.
     */
    public ReadingWeight getLatestBefore(Time datetime) {
        ReadingWeight reading = null;
        // The <= is a text comparison that works only because both sides share that zero-padded
        // pattern, and it includes a reading at exactly the cutoff.
        Cursor cursor = db.query(TABLE_NAME, null, "datetime <= ? ",
                new String[]{DateTimeHelper
                        .toSqlDatetime(datetime)}, null, null,
                "datetime DESC", "1");

        if (cursor.moveToFirst()) {
            reading = extract(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return reading;
    }

    /**
     * @return The first reading that was ever recorded.  Returns null if there
     * are no readings recorded.
     */
    public ReadingWeight getFirst() {
        ReadingWeight reading = null;
        // Earliest by the datetime column, not by insert order or created_at.
        Cursor cursor = db.query(TABLE_NAME, null, null,
                null, null, null, "datetime", "1");

        if (cursor.moveToFirst()) {
            reading = extract(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return reading;
    }
}
