/*
 * Holds one weight measurement with its own time and converts it to and from a JSONObject. toJSON
 * writes the id, created_at, value and datetime keys that fromJSON reads back, and both times pass
 * through DateTimeHelper's JSON datetime string conversions in each direction.
 */
package com.dorreria.glucool.models;

import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingWeight extends Reading {

	private double value;
	private Time datetime;
	
	public ReadingWeight() {
	}

	public ReadingWeight(long id, Time createdAt, double value, Time datetime) {
		super();
		setId(id);
		setCreatedAt(createdAt);
		this.value = value;
		this.datetime = datetime;
	}
	
	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public Time getDatetime() {
		return datetime;
	}

	public void setDatetime(Time datetime) {
		this.datetime = datetime;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();

		obj.put("id", getId());
		obj.put("created_at", DateTimeHelper.toJSONDatetimeString(getCreatedAt()));
		
		obj.put("value", value);
		obj.put("datetime", DateTimeHelper.toJSONDatetimeString(datetime));
		
        return obj;
	}

	public static ReadingWeight fromJSON(JSONObject obj) throws JSONException {
		ReadingWeight r = new ReadingWeight();
		
		// getLong, getDouble and getString throw JSONException when id, value or datetime is
		// absent, so those three keys are required and only created_at may be missing.
		r.setId(obj.getLong("id"));
        //value
		r.setValue(obj.getDouble("value"));
        //datetime
        r.setDatetime(DateTimeHelper.fromJSONDatetimeString(obj.getString("datetime")));
        //created_at
        try {//fall back to now when created_at is missing
        	r.setCreatedAt(DateTimeHelper.fromJSONDatetimeString(obj.getString("created_at")));
        } catch (JSONException e) {
        	r.setCreatedAt(DateTimeHelper.now());        	
        }
		
		return r;
	}

	
}
