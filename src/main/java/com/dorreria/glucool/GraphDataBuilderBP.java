/*
 * Turns blood-pressure readings into JSON chart series and passes them to the inherited addData,
 * and also loads those readings from storage. load records the time range and listener, then runs
 * LoadListTask, which queries through DataHelperBP off the main thread behind a progress dialog
 * and hands the list to the listener. createJSONData adds a flat placeholder series over the
 * range, then systolic, diastolic and rate series. It stores the lowest and highest of all three
 * values for getMin and getMax.
 */
package com.dorreria.glucool;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBP;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderBP extends GraphDataBuilder {
	private CustomActivity context;
    private DataHelperBP dh;
    private DateTimeHelper dth;
    private Time currentStart;
	private Time currentEnd;
	private int min=30;
	private int max=300;
	private OnLoadCompleteListener listener = null;
	
	public GraphDataBuilderBP(CustomActivity context)
	{
		super(context);
		this.context = context;
        dth = new DateTimeHelper(context);
        dh = new DataHelperBP(context);
	}
	
    public void load(Time start, Time end, OnLoadCompleteListener listener)
    {
    	this.listener = listener;
		currentStart = start;
		currentEnd = end;
		
		new LoadListTask().execute(dh);
    }

	public void createJSONData(ArrayList<ReadingBP> list, Time start, Time end){ 
		// When the list comes from load's descending query, the first reading is the newest, so
		// the year is shown once even the newest reading falls outside the current year.
		if(list != null && list.size() > 0 && !dth.isCurrentYear(list.get(0).getDatetime()))
			setShowYear(true);
		
		if(list.size() > 0){
			ReadingBP r = list.get(0);
			// The placeholder runs from start to one day past end at the first reading's systolic
			// value. It uses radius-0 points and no lines, so the chart covers the whole final
			// day.
			Time endAfter = DateTimeHelper.addDays(end, 1);
			int v = r.getSys();
			
			JSONArray range = new JSONArray();
						
			range.put(toPoint(v, start));
			range.put(toPoint(v, endAfter));
			
			addData( createGraphObject(range, null, Helper.resToColor(context, R.color.darkgraystandard), false, true, false, 0));
		}
		
		JSONArray sys = new JSONArray();
		JSONArray dia = new JSONArray();
		JSONArray rate = new JSONArray();
		
		// These are sentinels, so an empty list leaves min at 1000 and max at 0. For a single
		// reading of 130/85 at rate 70, max becomes 130 and min becomes 70.
		int tempMin = 1000;
		int tempMax = 0;
		for (ReadingBP r : list) {
			Time t = r.getDatetime();
			int sysValue = r.getSys();
			int diaValue = r.getDia();
			int rateValue = r.getRate();
			
			sys.put(toPoint(sysValue, t));
			dia.put(toPoint(diaValue, t));
			rate.put(toPoint(rateValue, t));
			
			int allMax = Math.max(sysValue, Math.max(diaValue, rateValue));
			int allMin = Math.min(sysValue, Math.min(diaValue, rateValue));
			
			if(allMax > tempMax)
				tempMax = allMax;
			
			if(allMin < tempMin)
				tempMin = allMin;
		}
		
		min = tempMin;
		max = tempMax;
		
		boolean showPointsSys = false;
		boolean showPointsDia = false;
		
		// With one point or none no segment can be drawn, so the point itself is shown instead.
		if(sys.length() <= 1)
			showPointsSys = true;
		
		if(dia.length() <= 1)
			showPointsDia = true;
		
		addData(createGraphObject(sys, context.getString(R.string.systolicUnits), Helper.resToColor(context, R.color.red), false, showPointsSys, true, -1));
		addData(createGraphObject(dia, context.getString(R.string.diastolicUnits), Helper.resToColor(context, R.color.yellow), false, showPointsDia, true, -1));
		addData(createGraphObject(rate, context.getString(R.string.rateUnits), Helper.resToColor(context, R.color.gray), true, true, true, -1));
	}
	
	/**
	 * A null label leaves the "label" key out, because org.json put removes a key when given null.
	 * A JSONException is caught and the object built so far is returned.
	 */
	private JSONObject createGraphObject(JSONArray arr, String label, String color, boolean axis2, boolean showPoints, boolean showLines, int radius)
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("data", arr);
			obj.put("label", label);
			obj.put("lines", getLineOptions(showLines));
			obj.put("points", getAllPointOptions(showPoints, radius));
			obj.put("color", color);
			obj.put("shadowSize", "0");
		} catch (JSONException e) {
		}
		
		return obj;
	}
	
	private JSONArray toPoint(int value, Time datetime)
	{
		JSONArray pt = new JSONArray();
		pt.put(DateTimeHelper.toJSONDatetimeString(datetime));
		pt.put(value);
		
		return pt;
	}
	
	/**
	 * Before createJSONData runs, these return the defaults 30 and 300.
	 */
	public int getMin(){
		return min;
	}
	
	public int getMax(){
		return max;
	}
	
	private class LoadListTask extends AsyncTask<DataHelperBP, Void, ArrayList<ReadingBP>>{
        private ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(context.getString(R.string.retrievingValues));
            this.dialog.show(); 
        }
        
		@Override
		protected ArrayList<ReadingBP> doInBackground(DataHelperBP... dhs) {
			// The task's argument is not used; the query goes through the outer helper with the
			// range fields set by load.
			return dh.select("datetime DESC", currentStart, currentEnd, null);
		}
                
        @Override
        protected void onPostExecute(ArrayList<ReadingBP> values){
   			// onPostExecute runs on the main thread, and the dialog is dismissed only after the
   			// listener returns.
   			if(listener != null){
        		listener.onLoadComplete(values);
			}        		
        	
        	this.dialog.dismiss();
        }
     }
	
	public interface OnLoadCompleteListener {
        public abstract void onLoadComplete(ArrayList<ReadingBP> values);
    }
}
