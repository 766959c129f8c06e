/*
 * Describes a medication by name and milligram amount, on top of the id and creation time
 * inherited from Reading. It converts to and from a JSONObject with the keys id, created_at, name
 * and mg. toString returns the name, so the object displays as that name wherever it is printed.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicationType extends Reading {

    private String name;
    private double mg;

    public MedicationType() { }

    public MedicationType(long id, Time createdAt, String name, double mg) {
        setId(id);
        setCreatedAt(createdAt);
        this.name = name;
        this.mg = mg;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public double getMg() {
        return this.mg;
    }
    public void setMg(double mg) {
        this.mg = mg;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Always returns null; this class keeps no time other than the inherited createdAt.
     */
    public Time getDatetime() { return null; }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("name", this.name);
        // Android's JSONObject.put throws JSONException for a NaN or infinite double, so an mg of
        // that kind makes the whole export fail.
        obj.put("mg", this.mg);
        return obj;
    }

    /**
     * Every key is required here. A missing id, created_at, name or mg makes the getter throw
     * JSONException, and this method has none of the fallbacks that the reading classes use.
     */
    public static MedicationType fromJSON(JSONObject obj) throws JSONException {
        MedicationType r = new MedicationType();
        r.setId(obj.getLong("id"));
        r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        r.setName(obj.getString("name"));
        r.setMg(obj.getDouble("mg"));
        return r;
    }
}
