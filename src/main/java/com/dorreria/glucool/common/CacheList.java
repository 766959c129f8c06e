/*
 * Keeps query results in memory, keyed by the entity class and every query parameter, so an
 * identical request can reuse the stored list. fetch returns null when nothing is stored under the
 * key, so callers must handle a miss by querying themselves.
 */
package com.dorreria.glucool.common;

import android.text.format.Time;

import com.dorreria.glucool.common.Constants.CarbWhenType;
import com.dorreria.glucool.common.Constants.WhenType;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheList {
	/**
	 * Static, so all instances share one map, and every constructor call replaces it, dropping
	 * entries cached through any instance.
	 */
	private static HashMap<String, ArrayList<?>> cache;
	
	public CacheList(){
		cache = new HashMap<String, ArrayList<?>>();
	}
	
	public ArrayList<?> fetch(Class<?> cls, String orderBy, Time start, Time end, String limit){
		return fetch(cls, orderBy, start, end, null, limit);
	}
	/**
	 * Passes a null carb when-type, so this matches only entries stored without one.
	 */
	public ArrayList<?> fetch(Class<?> cls, String orderBy, Time start, Time end, WhenType whenType, String limit){
		return cache.get(getKey(cls, orderBy, start, end, whenType, null, limit));
	}
	public ArrayList<?> fetch(Class<?> cls, String orderBy, Time start, Time end, WhenType whenType, CarbWhenType carbWhenType, String limit){
		return cache.get(getKey(cls, orderBy, start, end, whenType, carbWhenType, limit));
	}
	
	public void put(ArrayList<?> values, Class<?> cls, String orderBy, Time start, Time end, String limit){
		put(values, cls, orderBy, start, end, null, null, limit);
	}
	public void put(ArrayList<?> values, Class<?> cls, String orderBy, Time start, Time end, WhenType whenType, CarbWhenType carbWhenType, String limit){
		cache.put(getKey(cls, orderBy, start, end, whenType, carbWhenType, limit), values);
	}
	
	
	/**
	 * The fields are joined with a separator, so each keeps its place. Null enums and times add
	 * nothing, while a null orderBy or limit is appended as "null".
	 */
	private String getKey(Class<?> cls, String orderBy, Time start, Time end, WhenType whenType, CarbWhenType carbWhenType, String limit){
		String wt = "";
		String cwt = "";
		String st = "";
		String en = "";
		
		// Enums enter the key by ordinal, so reordering the constants of WhenType or CarbWhenType
		// changes the keys; for example, class X, order "datetime", no times, pre_breakfast and
		// limit "300" give "X|datetime|||1||300".
		if(whenType!=null)
			wt = String.valueOf(whenType.ordinal());
		if(carbWhenType!=null)
			cwt = String.valueOf(carbWhenType.ordinal());
		if(start!=null)
			st = start.toString();
		if(end!=null)
			en = end.toString();
		
		return new StringBuilder(cls.getName())
				.append('|').append(orderBy)
				.append('|').append(st)
				.append('|').append(en)
				.append('|').append(wt)
				.append('|').append(cwt)
				.append('|').append(limit)
				.toString();
	}
}
