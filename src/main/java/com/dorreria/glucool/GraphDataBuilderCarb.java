/*
 * Turns carbohydrate readings into JSON chart series, and also loads those readings from storage.
 * load records the range and listener, then runs LoadListTask, which queries through
 * DataHelperCarb behind a progress dialog and hands the list to the listener. createJSONData adds
 * one series of all readings, then, when there are readings, a rectangle in the dummy colour
 * padded around their value range across the period. Converting the readings sets min and max,
 * which getMin and getMax expose.
 */
package com.dorreria.glucool;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingCarb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderCarb extends GraphDataBuilder {
	private CustomActivity context;
    private DataHelperCarb dh;
    private DateTimeHelper dth;
    private Time currentStart;
	private Time currentEnd;
	/**
	 * These defaults are returned until toJSONArray replaces them.
	 */
	private double min = 30.0;
	private double max = 200.0;
	private OnLoadCompleteListener listener = null;
	
	public GraphDataBuilderCarb(CustomActivity context)
	{
		super(context);
		this.context = context;
        dth = new DateTimeHelper(context);
        dh = new DataHelperCarb(context);
	}
	
    public void load(Time start, Time end, OnLoadCompleteListener listener)
    {
    	this.listener = listener;
		currentStart = start;
		currentEnd = end;
		
		new LoadListTask().execute(dh);
    }
    
    public void createJSONData(ArrayList<ReadingCarb> list, Time start, Time end)
    {
    	// Delegates with forceBMIBoxes set to false and forcedHeight set to 0.
    	createJSONData(list, start, end, false, 0f);
    }
    
    public void createJSONData(ArrayList<ReadingCarb> list, Time start, Time end, boolean forceBMIBoxes, double forcedHeight){
		if(list != null && list.size() > 0 && !dth.isCurrentYear(list.get(0).getDatetime()))
			setShowYear(true);
		
		// toJSONArray also updates min and max, so it must run before addDummyBoundingBox, which
		// pads those values.
		JSONArray arr = toJSONArray(list);
		
		addData( createGraphObject(arr, null, Helper.resToColor(context,  R.color.average), false, true, true, -1, false));
		
		//add final dummy bounding box
		
		if(list.size() > 0)
			addDummyBoundingBox(start, end);
	}
	
	/**
	 * Adds a closed five-point outline from startTime to one day past endTime, and from min minus
	 * 2 to max plus 2. For readings from 20 to 80 the box spans 18 to 82. Its points use radius 0
	 * and lines are off.
	 */
	private void addDummyBoundingBox(Time startTime, Time endTime){
		Time endAfter = DateTimeHelper.addDays(endTime, 1);
		
		JSONArray range = new JSONArray();
		
		double tMin = min - 2;
		double tMax = max + 2;
		
		range.put(toPoint(tMin, startTime));
		range.put(toPoint(tMax, startTime));
		range.put(toPoint(tMax, endAfter));
		range.put(toPoint(tMin, endAfter));
		range.put(toPoint(tMin, startTime));
		
		addData( createGraphObject(range, null, mColorGraphDummy, false, true, false, 0, false));
	}
	
	private JSONObject createGraphObject(JSONArray arr, String label, String color, boolean axis2, boolean showPoints, boolean showLines, int radius, boolean fill)
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("data", arr);
			obj.put("label", label);
			obj.put("lines", getLineOptions(showLines, fill));
			obj.put("points", getAllPointOptions(showPoints, radius));
			obj.put("color", color);
			obj.put("shadowSize", "0");
		} catch (JSONException e) {
		}
		
		return obj;
	}
	
	private JSONArray toJSONArray(ArrayList<ReadingCarb> list)
	{
		// These are sentinels, so an empty list leaves min at 2000 and max at 0.
		double tempMin = 2000;
		double tempMax = 0;
		
		JSONArray arr = new JSONArray();
		
		for (ReadingCarb r : list) {
			double value = r.getValue();
			Time t = r.getDatetime();
			
			arr.put(toPoint(value, t));
			
			if(value > tempMax)
				tempMax = value;
			
			if(value < tempMin)
				tempMin = value;
		}
		
		min = tempMin;
		max = tempMax;
		
		return arr;
	}
	
	private JSONArray toPoint(double value, Time datetime)
	{
		JSONArray pt = new JSONArray();
		pt.put(DateTimeHelper.toJSONDatetimeString(datetime));
		// org.json rejects NaN and infinite doubles with a JSONException. It is caught, which
		// leaves a point that holds only the datetime.
		try {
			pt.put(value);
		} catch (JSONException e) {
		}
		
		return pt;
	}
	
	public double getMin(){
		return min;
	}
	
	public double getMax(){
		return max;
	}
	
	private class LoadListTask extends AsyncTask<DataHelperCarb, Void, ArrayList<ReadingCarb>>{
        private ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(context.getString(R.string.retrievingValues));
            this.dialog.show(); 
        }
        
		@Override
		protected ArrayList<ReadingCarb> doInBackground(DataHelperCarb... dhs) {
			// The passed helper is not used; the query goes newest first through the outer helper,
			// with the range set by load.
			return dh.select("datetime DESC", currentStart, currentEnd, null);
		}
                
        @Override
        protected void onPostExecute(ArrayList<ReadingCarb> values){
   			// The listener is optional, and the dialog is dismissed only after it returns.
   			if(listener != null){
        		listener.onLoadComplete(values);
			}        		
        	
        	this.dialog.dismiss();
        }
     }
	
	public interface OnLoadCompleteListener {
        public abstract void onLoadComplete(ArrayList<ReadingCarb> values);
    }
}
