package com.dorreria.glucool.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorreria.glucool.models.MedicationType;

import java.util.ArrayList;
import java.util.Calendar;

public class DataHelperMedicationType extends DataHelper {
    private String TABLE_NAME = "medicationTypes";

    public DataHelperMedicationType(Context context) {
        super(context);
    }

    /**
     * @return Return a list of all medication types in the database.
     */
    @Override
    public ArrayList<MedicationType> selectAll() {
        ArrayList<MedicationType> medications = new ArrayList<MedicationType>();

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "name", null);

        if (cursor.moveToFirst()) {
            do {
                MedicationType m = extract(cursor);
                if (m != null) {
                    medications.add(m);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return medications;
    }

    @Override
    public ArrayList<?> select(String orderBy, Time fromDatetime,
                               Time toDatetime, String limit) {
        return new ArrayList<MedicationType>();
    }

    /**
     * @param name
     * @return Return the medication type for the given name, null if not
     * found.
     */
    public MedicationType select(String name) {
        MedicationType medication = null;

        String whereClause = "";
        String[] whereArgs = null;
        if (name != null) {
            whereClause = "(name = ? COLLATE NOCASE)";
            whereArgs = new String[]{name};
        }

        Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs,
                null, null, null, null);

        if (cursor.moveToFirst()) {
            medication = extract(cursor);
            cursor.close();
            return medication;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return medication;
    }

    /**
     * This will insert a new medication type into the database.  It will check to make
     * sure there is not an existing medication type with the same name before inserting.
     *
     * @param name The name of the medication.
     * @param mg   The dosage, in milligrams, of the medication type.
     * @return Return the newly inserted medication type, null if it
     * wasn't inserted.
     */
    public MedicationType insert(String name, double mg) {
        MedicationType medication = null;
        if (select(name) == null) {
            ContentValues values = new ContentValues();
            values.put("created_at", new java.sql.Timestamp(Calendar
                    .getInstance().getTimeInMillis()).toString());
            values.put("name", name);
            values.put("mg", mg);

            long id = db.insert(TABLE_NAME, null, values);

            // Return the newly created object
            medication = get(id);
        }

        return medication;
    }

    /**
     * This will insert a new medication type into the database.  It will check to make
     * sure there is not an existing medication type with the same name before inserting.
     *
     * @param medication The medication type to insert.
     * @return Return the newly inserted medication type, null if it
     * wasn't inserted.
     */
    public MedicationType insert(MedicationType medication) {
        MedicationType newMedication = null;

        if (medication != null) {
            if (medication.getId() <= 0) {
                newMedication = insert(medication.getName(), medication.getMg());
            } else {
                String name = medication.getName();
                if (select(name) == null) {
                    ContentValues values = new ContentValues();
                    Time createdAt = medication.getCreatedAt();
                    if (createdAt == null) {
                        values.put("created_at", new java.sql.Timestamp(Calendar
                                .getInstance().getTimeInMillis()).toString());
                    } else {
                        values.put("created_at", new java.sql.Timestamp(createdAt.toMillis(false))
                                .toString());
                    }
                    values.put("name", name);
                    values.put("mg", medication.getMg());

                    long id = db.insert(TABLE_NAME, null, values);

                    // Return the newly created object
                    medication.setId(id);
                    newMedication = medication;
                }
            }
        }

        return newMedication;
    }

    /**
     * This will insert a medication type into the database if it has no id yet,
     * or update the existing row with the same id otherwise.
     *
     * @param medication The medication type to insert or update
     * @return The newly inserted object, or the modified one if it already existed
     */
    public MedicationType updateOrInsert(MedicationType medication) {

        MedicationType newMedication = null;
        if (medication != null) {
            if (medication.getId() <= 0) {
                newMedication = insert(medication.getName(), medication.getMg());
            } else {
                String name = medication.getName();
                ContentValues values = new ContentValues();
                Time createdAt = medication.getCreatedAt();

                if (createdAt == null) {
                    values.put("created_at", new java.sql.Timestamp(Calendar
                            .getInstance().getTimeInMillis()).toString());
                } else {
                    values.put("created_at", new java.sql.Timestamp(createdAt.toMillis(false))
                            .toString());
                }

                values.put("name", name);
                values.put("mg", medication.getMg());

                db.update(TABLE_NAME, values, "_id = ?", new String[]{Long.toString(medication.getId())});
                newMedication = medication;
            }
        }

        return newMedication;
    }

    /**
     * Extract a medication type object from a cursor.
     *
     * @param cursor Cursor containing a row of data from the database.
     * @return The medication type object, or null if the cursor is null.
     */
    private MedicationType extract(Cursor cursor) {
        MedicationType medication = null;
        if (cursor != null) {
            long id = cursor.getLong(0);
            Time createdAt = DateTimeHelper.fromSqlDatetime(cursor
                    .getString(1));
            String name = cursor.getString(2);
            double mg = cursor.getDouble(3);

            medication = new MedicationType(id, createdAt, name, mg);
        }
        return medication;
    }

    /**
     * @return Return a list of all medication types names in the database.
     */
    public ArrayList<String> selectAllNames() {
        ArrayList<String> medicationTypes = new ArrayList<String>();

        String[] columns = {"name"};
        Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, "name", null);

        if (cursor.moveToFirst()) {
            do {
                medicationTypes.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return medicationTypes;
    }

    /**
     * Delete a medication type from the database with the given id.
     *
     * @param id Id of the medication type to delete.
     */
    public void delete(long id) {
        db.delete(TABLE_NAME, "_id = ?", new String[]{Long.toString(id)});
    }

    @Override
    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Get the medication type with the given id.
     *
     * @param id Id of the medication type to get.
     * @return Returns a medication type, or null if one wasn't found.
     */
    public MedicationType get(long id) {
        MedicationType medicationType = null;
        Cursor cursor = db.query(TABLE_NAME, null, "_id = ?", new String[]{Long.toString(id)}, null,
                null, null);

        if (cursor.moveToFirst()) {
            medicationType = extract(cursor);
            cursor.close();
            return medicationType;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return medicationType;
    }


}
