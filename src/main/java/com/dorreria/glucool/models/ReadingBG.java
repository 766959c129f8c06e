/*
 * Holds one blood glucose reading: a numeric value, the time it was taken, a free-text comment and
 * a WhenType tag saying where in the day it falls. toJSON and fromJSON round-trip over the same
 * keys, and the tag is stored as the enum's ordinal. On import, id, value and datetime are
 * required. created_at, comment and whenType fall back to defaults when they cannot be read, so
 * objects without those keys still load.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingBG extends Reading {

    private double value;
    /**
     * This is separate from the inherited createdAt: fromJSON requires datetime, but it defaults
     * createdAt to the current time.
     */
    private Time datetime;
    private String comment;
    private Constants.WhenType whenType;

    public ReadingBG() { }

    public ReadingBG(long id, Time createdAt, double value, Time datetime, String comment, Constants.WhenType whenType) {
        setId(id);
        setCreatedAt(createdAt);
        this.value = value;
        this.datetime = datetime;
        this.comment = comment;
        this.whenType = whenType;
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
    public String getComment() {
        return this.comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public Constants.WhenType getWhenType() {
        return this.whenType;
    }
    public void setWhenType(Constants.WhenType whenType) {
        this.whenType = whenType;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("value", this.value);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        // Android's JSONObject.put removes the key when the value is null. A null comment is
        // therefore written as absent and comes back from fromJSON as an empty string.
        obj.put("comment", this.comment);
        // Saved as the ordinal, so the order of the Constants.WhenType constants is part of the
        // stored format. Inserting a constant before others shifts the meaning of every saved
        // number after it.
        obj.put("whenType", this.whenType.ordinal());
        return obj;
    }

    public static ReadingBG fromJSON(JSONObject obj) throws JSONException {
        ReadingBG r = new ReadingBG();
        r.setId(obj.getLong("id"));
        r.setValue(obj.getDouble("value"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        // created_at is optional. If reading it raises JSONException, the creation time becomes
        // the current moment instead of the whole import failing.
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        try {
            r.setComment(obj.getString("comment"));
        } catch (JSONException e) {
            r.setComment("");
        }
        try {
            // The stored integer is passed to Helper.getWhenType. If the whenType key is missing
            // or is not a number, the reading becomes unscheduled.
            r.setWhenType(Helper.getWhenType(obj.getInt("whenType")));
        } catch (JSONException e) {
            r.setWhenType(Constants.WhenType.unscheduled);
        }
        return r;
    }
}
