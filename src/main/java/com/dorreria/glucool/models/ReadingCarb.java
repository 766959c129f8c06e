/*
 * Holds one carbohydrate entry: an amount, the time it was eaten, a comment and a CarbWhenType
 * tag. toJSON and fromJSON round-trip over the same keys, and the tag is stored as the enum's
 * ordinal. On import, id, value and datetime are required, while created_at, comment and whenType
 * fall back to the current time, an empty string and unscheduled.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingCarb extends Reading {

    private double value;
    private Time datetime;
    private String comment;
    /**
     * Uses the carb-specific enum, the one LabelledCarbWhenType labels, not the WhenType used by
     * glucose readings.
     */
    private Constants.CarbWhenType whenType;

    public ReadingCarb() { }

    public ReadingCarb(long id, Time createdAt, double value, Time datetime, String comment, Constants.CarbWhenType whenType) {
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
    public Constants.CarbWhenType getWhenType() { return whenType; }
    public void setWhenType(Constants.CarbWhenType whenType) { this.whenType = whenType; }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("value", this.value);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        // A null comment is dropped by Android's JSONObject.put, so it is stored as absent and
        // read back as "".
        obj.put("comment", this.comment);
        // Saved by ordinal position, so reordering or inserting Constants.CarbWhenType constants
        // changes what previously saved numbers mean.
        obj.put("whenType", this.whenType.ordinal());
        return obj;
    }

    public static ReadingCarb fromJSON(JSONObject obj) throws JSONException {
        ReadingCarb r = new ReadingCarb();
        r.setId(obj.getLong("id"));
        r.setValue(obj.getDouble("value"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        // If created_at is absent or unreadable as a string, the current time is used, and the
        // import continues.
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        // getString throws when the key is absent, which happens for a comment that was null at
        // export; the catch turns that into an empty comment.
        try {
            r.setComment(obj.getString("comment"));
        } catch (JSONException e) {
            r.setComment("");
        }
        try {
            // The stored ordinal goes through Helper.getCarbWhenType. If the key is missing or not
            // an integer, the entry is treated as unscheduled.
            r.setWhenType(Helper.getCarbWhenType(obj.getInt("whenType")));
        } catch (JSONException e) {
            r.setWhenType(Constants.CarbWhenType.unscheduled);
        }
        return r;
    }
}
