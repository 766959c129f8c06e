/*
 * Holds one numeric value with the time it was taken, and converts it to and from a JSONObject
 * using value and datetime plus the inherited id and created_at. On import only created_at is
 * optional.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingHB extends Reading {

    private double value;
    private Time datetime;

    public ReadingHB() { }

    public ReadingHB(long id, Time createdAt, double value, Time datetime) {
        setId(id);
        setCreatedAt(createdAt);
        this.value = value;
        this.datetime = datetime;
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

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("value", this.value);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        return obj;
    }

    /**
     * A missing id, value or datetime throws JSONException out of this method, so the caller gets
     * no object.
     */
    public static ReadingHB fromJSON(JSONObject obj) throws JSONException {
        ReadingHB r = new ReadingHB();
        r.setId(obj.getLong("id"));
        r.setValue(obj.getDouble("value"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        // If created_at cannot be read, the current time is recorded instead, so that key can be
        // left out.
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        return r;
    }
}
