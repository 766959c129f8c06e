/*
 * Holds an insulin kind's name and maps it to and from a JSON object with keys id, created_at and
 * name. Equality by id comes from Reading.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named insulin. It uses Reading only for id and created_at.
 */
public class InsulinType extends Reading {

    private String name;

    public InsulinType() { }

    public InsulinType(long id, Time createdAt, String name) {
        setId(id);
        setCreatedAt(createdAt);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Gives the bare name, so text built from the object shows only that name.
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
        return obj;
    }

    /**
     * All three keys must be present, because getLong and getString throw JSONException on a
     * missing key.
     */
    public static InsulinType fromJSON(JSONObject obj) throws JSONException {
        InsulinType r = new InsulinType();
        r.setId(obj.getLong("id"));
        r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        r.setName(obj.getString("name"));
        return r;
    }
}
