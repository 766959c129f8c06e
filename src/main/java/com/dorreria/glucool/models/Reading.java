package com.dorreria.glucool.models;

import android.text.format.Time;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every stored record: the row id and the time the row was created.
 */
public abstract class Reading {

    private long id;
    private Time created_at;

    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public Time getCreatedAt() {
        return this.created_at;
    }
    public void setCreatedAt(Time createdAt) {
        this.created_at = createdAt;
    }

    public abstract Time getDatetime();

    public abstract JSONObject toJSON() throws JSONException;

    /**
     * Two stored records of one class are the same record when their ids match, so a freshly
     * loaded list finds a record by adapter.getPosition. Unsaved ones (id 0) equal only themselves.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || (this.id != 0 && o != null && o.getClass() == getClass() && ((Reading) o).id == this.id);
    }

    @Override
    public int hashCode() {
        return (int) (this.id ^ (this.id >>> 32));
    }
}
