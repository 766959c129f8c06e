/*
 * Sorts blood-pressure readings into five bands, by systolic or diastolic value, and adds one pie
 * slice for each band that has readings. Each slice holds its count, a range label and a band
 * colour. The band limits are fixed in the constructor, and each createJSONData call adds its
 * slices through the inherited addData.
 */
package com.dorreria.glucool;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBP;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderBPPie extends GraphDataBuilder {
    private CustomActivity mContext;

	/**
	 * Band limits are 90, 120, 140 and 160 for systolic, and 60, 80, 90 and 100 for diastolic.
	 */
	private int mHypoSys, mNormalSys, mPreHyperSys, mHyperOneSys, mHypoDia, mNormalDia, mPreHyperDia, mHyperOneDia;
	
	public GraphDataBuilderBPPie(CustomActivity context) {
		super(context);
		mContext = context;
		mHypoSys = 90;
		mNormalSys = 120;
		mPreHyperSys = 140;
		mHyperOneSys = 160;
		
		mHypoDia = 60;
		mNormalDia = 80;
		mPreHyperDia = 90;
		mHyperOneDia = 100;
	}
	
	public void createJSONData(ArrayList<ReadingBP> list, boolean isSys){
		int hypo = 0;
		int normal = 0;
		int preHyper = 0;
		int hyperOne = 0;
		int hyperTwo = 0;
		
		if(isSys){
			for(ReadingBP reading : list){
				double d = reading.getSys();
				// The first two limits are exclusive and the last two inclusive. For systolic, 89
				// is hypo, 119 is normal, 120 and 140 are pre-hyper, 141 and 160 are hyper-one,
				// and 161 is hyper-two.
				if(d < mHypoSys)
					hypo++;
				else if(d < mNormalSys)
					normal++;
				else if(d <= mPreHyperSys)
					preHyper++;
				else if(d <= mHyperOneSys)
					hyperOne++;
				else
					hyperTwo++;
			}
		}
		else{
			for(ReadingBP reading : list){
				double d = reading.getDia();
				if(d < mHypoDia)
					hypo++;
				else if(d < mNormalDia)
					normal++;
				else if(d <= mPreHyperDia)
					preHyper++;
				else if(d <= mHyperOneDia)
					hyperOne++;
				else
					hyperTwo++;
			}
		}
		
		// Bands with no readings get no slice, and slices are added in band order. Each label gets
		// the band's lower and upper limits, with 0 passed for the missing lower limit of hypo and
		// the missing upper limit of hyper-two.
		if(hypo > 0)
			addData(createJSONObject(Helper.getBPRangeLabel(mContext, Constants.BPRangeType.hypo, 0, (isSys ? mHypoSys : mHypoDia)), hypo, Helper.resToColor(mContext, R.color.pie_hypo)));
		if(normal > 0)
			addData(createJSONObject(Helper.getBPRangeLabel(mContext, Constants.BPRangeType.normal, (isSys ? mHypoSys : mHypoDia), (isSys ? mNormalSys : mNormalDia)), normal, Helper.resToColor(mContext, R.color.pie_normal)));
		if(preHyper > 0)
			addData(createJSONObject(Helper.getBPRangeLabel(mContext, Constants.BPRangeType.pre_hyper ,(isSys ? mNormalSys : mNormalDia), (isSys ? mPreHyperSys : mPreHyperDia)), preHyper, Helper.resToColor(mContext, R.color.pie_pre_hyper)));
		if(hyperOne > 0)
			addData(createJSONObject(Helper.getBPRangeLabel(mContext, Constants.BPRangeType.hyper_one ,(isSys ? mPreHyperSys : mPreHyperDia), (isSys ? mHyperOneSys : mHyperOneDia)), hyperOne, Helper.resToColor(mContext, R.color.pie_hyper_one)));
		if(hyperTwo > 0)
			addData(createJSONObject(Helper.getBPRangeLabel(mContext, Constants.BPRangeType.hyper_two ,(isSys ? mHyperOneSys : mHyperOneDia), 0), hyperTwo, Helper.resToColor(mContext, R.color.pie_hyper_two)));
	}

	/**
	 * A slice's data is the reading count, not a percentage.
	 */
	private JSONObject createJSONObject(String label, int data, String color){
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("label", label);
			obj.put("data", data);
			obj.put("color", color);
		} catch (JSONException e) {
		}
				
		return obj;
	}
}
