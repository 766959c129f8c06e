/*
 * Holds one medication dose: an amount, the time it was taken and the id of a medication type. It
 * converts to and from a JSONObject with the keys value, datetime and medicationTypeId, plus the
 * inherited id and created_at. On import, id, value and datetime are required. created_at and
 * medicationTypeId default to the current time and 0, so objects without those keys still load.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingMedication extends Reading {

    private double value;
    private Time datetime;
    /**
     * Refers to a medication type by id only. 0 is the value fromJSON uses when the key cannot be
     * read.
     */
    private long medicationTypeId;

    public ReadingMedication() { }

    public ReadingMedication(long id, Time createdAt, double value, Time datetime, long medicationTypeId) {
        setId(id);
        setCreatedAt(createdAt);
        this.value = value;
        this.datetime = datetime;
        this.medicationTypeId = medicationTypeId;
    }

    public double getValue() {
        return this.value;
    }
    public void setValue(double value) {
        this.value = value;
    }
    public Time getDatetime() {
        return this.datetime;
    }
    public void setDatetime(Time datetime) {
        this.datetime = datetime;
    }

    public long getMedicationTypeId() { return this.medicationTypeId; }
    public void setMedicationTypeId(long medicationTypeId) { this.medicationTypeId = medicationTypeId; }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("value", this.value);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        // Stored as a number under medicationTypeId, the same key that fromJSON reads with
        // getLong.
        obj.put("medicationTypeId", this.medicationTypeId);
        return obj;
    }

    public static ReadingMedication fromJSON(JSONObject obj) throws JSONException {
        ReadingMedication r = new ReadingMedication();
        // There is no fallback for id, value or datetime; if any is missing, JSONException leaves
        // this method and no object is returned.
        r.setId(obj.getLong("id"));
        r.setValue(obj.getDouble("value"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        // A missing or unreadable created_at is replaced with the current time instead of failing
        // the import.
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        try {
            // If medicationTypeId is missing or not numeric, it is set to 0, and the rest of the
            // dose is kept.
            r.setMedicationTypeId(obj.getLong("medicationTypeId"));
        } catch (JSONException e) {
            r.setMedicationTypeId(0);
        }
        return r;
    }
}
