/*
 * Holds one exercise entry: a numeric value, the time it happened, the id of an exercise type and
 * a comment. It converts to and from a JSONObject with the keys value, datetime, exerciseTypeId
 * and comment, plus the inherited id and created_at. On import, id, value and datetime are
 * required. created_at, exerciseTypeId and comment fall back to the current time, 0 and an empty
 * string.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingExercise extends Reading {

    private double value;
    private Time datetime;
    /**
     * Refers to an exercise type by id rather than holding it. 0 is the value fromJSON assigns
     * when the key cannot be read.
     */
    private long exerciseTypeId;
    private String comment;

    public ReadingExercise() { }

    public ReadingExercise(long id, Time createdAt, double value, Time datetime, long exerciseTypeId, String comment) {
        setId(id);
        setCreatedAt(createdAt);
        this.value = value;
        this.datetime = datetime;
        this.exerciseTypeId = exerciseTypeId;
        this.comment = comment;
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

    public long getExerciseTypeId() { return this.exerciseTypeId; }
    public void setExerciseTypeId(long id) { this.exerciseTypeId = id; }

    public String getComment() {
        return this.comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("value", this.value);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        obj.put("exerciseTypeId", this.exerciseTypeId);
        // A null comment leaves the key out, because Android's JSONObject.put removes a key whose
        // value is null.
        obj.put("comment", this.comment);
        return obj;
    }

    public static ReadingExercise fromJSON(JSONObject obj) throws JSONException {
        ReadingExercise r = new ReadingExercise();
        // These three reads have no fallback, so a missing id, value or datetime throws
        // JSONException to the caller.
        r.setId(obj.getLong("id"));
        r.setValue(obj.getDouble("value"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        try {
            // If exerciseTypeId is missing or not a number, it becomes 0 instead of failing the
            // import.
            r.setExerciseTypeId(obj.getLong("exerciseTypeId"));
        } catch (JSONException e) {
            r.setExerciseTypeId(0);
        }
        try {
            // An absent comment, including one that was null when exported, is restored as an
            // empty string.
            r.setComment(obj.getString("comment"));
        } catch (JSONException e) {
            r.setComment("");
        }
        return r;
    }
}
