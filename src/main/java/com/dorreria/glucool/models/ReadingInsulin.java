/*
 * Holds one insulin dose: an amount, the time it was given and the id of an insulin type. It
 * converts to and from a JSONObject with the keys value, datetime and insulinTypeId, plus the
 * inherited id and created_at. On import, id, value and datetime must be present. created_at and
 * insulinTypeId default to the current time and 0.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingInsulin extends Reading {

    private double value;
    private Time datetime;
    /**
     * Links the dose to an insulin type by id only. 0 is what fromJSON stores when the key is
     * missing.
     */
    private long insulinTypeId;

    public ReadingInsulin() { }

    public ReadingInsulin(long id, Time createdAt, double value, Time datetime, long insulinTypeId) {
        setId(id);
        setCreatedAt(createdAt);
        this.value = value;
        this.datetime = datetime;
        this.insulinTypeId = insulinTypeId;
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
    public long getInsulinTypeId() { return this.insulinTypeId; }
    public void setInsulinTypeId(long insulinTypeId) { this.insulinTypeId = insulinTypeId; }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("created_at", DateTimeHelper.toJSONDatetimeString(this.getCreatedAt()));
        obj.put("value", this.value);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        // Written as a plain number, which fromJSON reads back with getLong.
        obj.put("insulinTypeId", this.insulinTypeId);
        return obj;
    }

    public static ReadingInsulin fromJSON(JSONObject obj) throws JSONException {
        ReadingInsulin r = new ReadingInsulin();
        // There are no fallbacks for these three keys; any of them missing throws JSONException to
        // the caller.
        r.setId(obj.getLong("id"));
        r.setValue(obj.getDouble("value"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        // If created_at is absent, the current time is used, so such an object still loads.
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        try {
            // If insulinTypeId is missing or not numeric, it falls back to 0 and the dose is still
            // imported.
            r.setInsulinTypeId(obj.getLong("insulinTypeId"));
        } catch (JSONException e) {
            r.setInsulinTypeId(0);
        }
        return r;
    }
}
