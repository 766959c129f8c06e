/*
 * Holds one blood pressure measurement: systolic, diastolic and pulse-rate integers plus the time
 * it was taken. It converts to and from a JSONObject with the keys sys, dia, rate and datetime,
 * alongside the inherited id and created_at. On import every field except created_at is required.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingBP extends Reading {

    /**
     * These are whole numbers. fromJSON reads them with getInt, which truncates a stored fraction,
     * so 120.7 comes back as 120.
     */
    private int sys;
    private int dia;
    private int rate;
    private Time datetime;

    public ReadingBP() { }

    public ReadingBP(long id, Time createdAt, int sys, int dia, int rate, Time datetime) {
        setId(id);
        setCreatedAt(createdAt);
        this.sys = sys;
        this.dia = dia;
        this.rate = rate;
        this.datetime = datetime;
    }

    public int getSys() {
        return this.sys;
    }
    public void setSys(int sys) {
        this.sys = sys;
    }
    public int getDia() {
        return this.dia;
    }
    public void setDia(int dia) {
        this.dia = dia;
    }
    public int getRate() {
        return this.rate;
    }
    public void setRate(int rate) {
        this.rate = rate;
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
        obj.put("sys", this.sys);
        obj.put("dia", this.dia);
        obj.put("rate", this.rate);
        obj.put("datetime", DateTimeHelper.toJSONDatetimeString(this.datetime));
        return obj;
    }

    /**
     * A missing id, sys, dia, rate or datetime throws JSONException straight out of this method,
     * and no partly filled object is returned.
     */
    public static ReadingBP fromJSON(JSONObject obj) throws JSONException {
        ReadingBP r = new ReadingBP();
        r.setId(obj.getLong("id"));
        r.setSys(obj.getInt("sys"));
        r.setDia(obj.getInt("dia"));
        r.setRate(obj.getInt("rate"));
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        // Only created_at is forgiving; if it cannot be read, the current time is used instead.
        try {
            r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
            r.setCreatedAt(DateTimeHelper.now());
        }
        return r;
    }
}
