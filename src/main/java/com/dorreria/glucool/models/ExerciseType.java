/*
 * Holds an exercise kind's name and unit label, and maps it to and from a JSON object with keys
 * id, created_at, name and units. Equality and hashing come from Reading, so they depend on the id
 * alone.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named exercise with the units its amount is counted in. It uses Reading only for id and
 * created_at.
 */
public class ExerciseType extends Reading {

    private String name;
    private String units;

    public ExerciseType() { }

    public ExerciseType(long id, Time createdAt, String name, String units) {
        setId(id);
        setCreatedAt(createdAt);
        this.name = name;
        this.units = units;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUnits() {
        return this.units;
    }
    public void setUnits(String units) {
        this.units = units;
    }

    @Override
    public String toString() {
        // Returns the bare name, so text built from toString shows only the name, or null if no
        // name was set.
        return this.name;
    }

    /**
     * A type has no event time, so this always returns null.
     */
    public Time getDatetime() { return null; }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("name", this.name);
        obj.put("units", this.units);
        return obj;
    }

    /**
     * Every key is required: a missing one makes getLong or getString throw JSONException rather
     * than give a default.
     */
    public static ExerciseType fromJSON(JSONObject obj) throws JSONException {
        ExerciseType r = new ExerciseType();
        r.setId(obj.getLong("id"));
        r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        r.setName(obj.getString("name"));
        r.setUnits(obj.getString("units"));
        return r;
    }
}
