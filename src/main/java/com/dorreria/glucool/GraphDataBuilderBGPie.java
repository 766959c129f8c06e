/*
 * Counts readings into five value bands and turns each nonempty band into one pie slice made of a
 * label, a count and a color. The band limits are fixed in the constructor, with one set when
 * getMml is true and another otherwise. Readings are multiplied by the values factor before they
 * are compared.
 */
package com.dorreria.glucool;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBG;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderBGPie extends GraphDataBuilder 
{
	private CustomActivity mContext;
	
	private boolean mIsMml;
	/**
	 * This is an int, so the comparisons multiply each reading by a whole-number factor.
	 */
	private int mFactor;
	
	private int mVeryLow;
	private int mLow;
	private int mNormal;
	private int mHigh;
	
	public GraphDataBuilderBGPie(CustomActivity context)
	{
		super(context);
		mContext = context;
		
		mIsMml = context.getSettings().getMml();
		mFactor = context.getSettings().getValuesFactor();
		
		//init the ranges
		if (mIsMml)
		{
			mVeryLow = 2;
			mLow = 4;
			mNormal = 8;
			mHigh = 12;
		}
		else
		{
			mVeryLow = 35;
			mLow = 70;
			mNormal = 150;
			mHigh = 220;
		}
	}
	
	/**
	 * The lowest two bands use strict upper limits, and the next two use inclusive ones. With mml
	 * on and factor 1, a reading of 4 or 8 counts as normal, 12 counts as high and 12.5 as very
	 * high.
	 */
	public void createJSONData(ArrayList<ReadingBG> list)
	{
		int veryLowCount = 0;
		int lowCount = 0;
		int normalCount = 0;
		int highCount = 0;
		int veryHighCount = 0;
		
		for (ReadingBG r: list)
		{
			double value = r.getValue();
			if (value * mFactor < mVeryLow) veryLowCount++;
			else if (value * mFactor < mLow) lowCount++;
			else if (value * mFactor <= mNormal) normalCount++;
			else if (value * mFactor <= mHigh) highCount++;
			else veryHighCount++;
		}
		
		// Empty bands add no slice. The outer labels get 0 for their open bound.
		if (veryLowCount > 0) addData(createJSONObject(Helper.getBGRangeLabel(mContext, Constants.BGRangeType.very_low, 0, mVeryLow), veryLowCount, Helper.resToColor(mContext, R.color.pie_very_low)));
		if (lowCount > 0) addData(createJSONObject(Helper.getBGRangeLabel(mContext, Constants.BGRangeType.low, mVeryLow, mLow), lowCount, Helper.resToColor(mContext, R.color.pie_low)));
		if (normalCount > 0) addData(createJSONObject(Helper.getBGRangeLabel(mContext, Constants.BGRangeType.normal, mLow, mNormal), normalCount, Helper.resToColor(mContext, R.color.pie_normal)));
		if (highCount > 0) addData(createJSONObject(Helper.getBGRangeLabel(mContext, Constants.BGRangeType.high, mNormal, mHigh), highCount, Helper.resToColor(mContext, R.color.pie_high)));
		if (veryHighCount > 0) addData(createJSONObject(Helper.getBGRangeLabel(mContext, Constants.BGRangeType.very_high, mHigh, 0), veryHighCount, Helper.resToColor(mContext, R.color.pie_very_high)));
	}
	
	private JSONObject createJSONObject(String label, int count, String color)
	{
		JSONObject obj = new JSONObject();
		try 
		{
			obj.put("label", label);
			obj.put("data", count);
			obj.put("color", color);
		}
		catch (JSONException e) {}
		return obj;
	}
	
}
