/*
 * Builds insulin chart series, one per insulin type, optionally with per-day averages, and also
 * loads the readings from storage. The constructor reads the points and averages settings and maps
 * each stored insulin type id to its name. load records the range and listener, then runs
 * LoadListTask, which queries newest first behind a progress dialog. createJSONData groups
 * readings by type and adds a placeholder series over the range. For each named type it then adds
 * an averages line, a points series, or both, coloured from resource palettes. It stores the
 * overall min and max for getMin and getMax.
 */
package com.dorreria.glucool;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.ReadingInsulin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderInsulin extends GraphDataBuilder {
	private CustomActivity context;
    private DataHelperInsulin dh;
    private DateTimeHelper dth;
    private Time currentStart;
	private Time currentEnd;
	/**
	 * Filled once in the constructor, and only readings whose type id appears here are drawn.
	 */
	private HashMap<Long, String> insulinTypes = new HashMap<Long, String>();
	private double min = 1.0;
	private double max = 50.0;
	private OnLoadCompleteListener listener = null;
	private boolean mShowAverages = true;
	private boolean mShowPoints = true;
	
	public GraphDataBuilderInsulin(CustomActivity context)
	{
		super(context);
		this.context = context;
        dth = new DateTimeHelper(context);
        dh = new DataHelperInsulin(context);
        
        mShowPoints = context.getSettings().showGraphInsulinPoints();
        mShowAverages = context.getSettings().showGraphInsulinAverage();
        
        DataHelperInsulinType dhit = new DataHelperInsulinType(context);
        ArrayList<InsulinType> types = dhit.selectAll();
        	
 		for (InsulinType type: types) {
 			insulinTypes.put(type.getId(), type.getName());
 		}
	}
	
    public void load(Time start, Time end, OnLoadCompleteListener listener)
    {
    	this.listener = listener;
		currentStart = start;
		currentEnd = end;
		
		new LoadListTask().execute(dh);
    }
    
    public void createJSONData(ArrayList<ReadingInsulin> list, Time start, Time end){ 
    	// With both settings off nothing is added, and min, max and the year flag keep their
    	// earlier values.
    	if(!mShowAverages && !mShowPoints)
    		return;
    	
		if(list != null && list.size() > 0 && !dth.isCurrentYear(list.get(0).getDatetime()))
			setShowYear(true);
		
		HashMap<Long, JSONArray> hashReadings = new HashMap<Long, JSONArray>();
		Iterator<Long> itr;
		Long key;
		
		// Each known type starts with an empty array, so it has an entry even when it has no
		// readings.
		itr = insulinTypes.keySet().iterator();
		while(itr.hasNext()) {
			key = itr.next();
			hashReadings.put(key, new JSONArray());
		}
		
		//start to end dummy graph object
		ReadingInsulin r;
		
		if(list.size() > 0){
			r = list.get(0);
			double v = r.getValue();
						
			JSONArray range = new JSONArray();
						
			// The placeholder runs from start to end at the first reading's value, with points and
			// lines both disabled.
			range.put(toPoint(v, start));
			range.put(toPoint(v, end));
			
			addData( createGraphObject(range, null, mColorGraphDummy, false, false, false, false));
			
			// This block runs only on a non-empty list, so the sentinels 1000 and 0 are always
			// replaced by real extremes.
			double tempMin = 1000;
			double tempMax = 0;
			int count = 0;
			Iterator<ReadingInsulin> i = list.iterator();
			while (i.hasNext()) {
				count++;
				r = i.next(); 
				double value = r.getValue();
				long typeId = r.getInsulinTypeId();
				
				JSONArray arr = hashReadings.get(typeId);
				// A reading whose type id is missing from insulinTypes gets an array here, but it
				// is skipped below because its label is null.
				if(arr == null){
					arr = new JSONArray();
					hashReadings.put(typeId, arr);
				}
				
				Time t = r.getDatetime();
				
				arr.put(toPoint(value, t));
				
				if(value > tempMax)
					tempMax = value;
				
				if(value < tempMin)
					tempMin = value;
			}
			
			min = tempMin;
			max = tempMax;
			
			String[] colors = context.getResources().getStringArray(R.array.insulinColors);
			String[] colorsTransparent = context.getResources().getStringArray(R.array.insulinColorsTransparent);
			
			// The counter advances only for named types and wraps through the modulo. With four
			// colours, the fifth type reuses the first colour. HashMap iteration order decides
			// which type gets which colour.
			int countInsulinType = 0;
			int size = colors.length;
			int sizeTransparent = colors.length;
			
			itr = hashReadings.keySet().iterator();
			while(itr.hasNext()) {
				key = itr.next();
				
				JSONArray arr = hashReadings.get(key);
				
				String label = insulinTypes.get(key);
				
				if(label != null){
					if(mShowAverages){
						JSONArray arrAvg = createAverages(arr);
						//if points showing, don't need label on average.
						addData( createGraphObject(arrAvg, (mShowPoints ? null : label), colorsTransparent[countInsulinType % sizeTransparent], false, false, true, false));
					}
					if(mShowPoints){
						addData( createGraphObject(arr, label, colors[countInsulinType % size], false, true, false, false));
					}
					countInsulinType++;
				}
			}
		}
	}
	
	/**
	 * Collapses a newest-first series into one point per calendar day, placed at that day's noon
	 * with the value Helper.div(daySum, dayCount). A day's readings must be contiguous, because a
	 * day that reappears later starts a new group. For example, today 10:00 with 4, today 08:00
	 * with 6 and yesterday 20:00 with 3 give today noon at div(10, 2), then yesterday noon at
	 * div(3, 1).
	 */
	private JSONArray createAverages(JSONArray readings){
		JSONArray averages = new JSONArray();
		
		try {
			// Starting at today's noon lets leading readings from today join the first group. If
			// the first reading is from another day, dayCount is still 0, so no point is emitted
			// for today.
			Time currentDay = DateTimeHelper.setToNoon(dth.getNow());
			double daySum = 0.0;
			int dayCount = 0;
			Time t;
			double value;
			JSONArray pt;
			int count = 0;
			
			for(int i=0; i< readings.length(); i++){
				count++;
				pt = readings.getJSONArray(i);
				t = DateTimeHelper.fromJSONDatetimeString(pt.getString(0));
				value = pt.getDouble(1);
			
				if(DateTimeHelper.isSameDay(t, currentDay)){
					dayCount++;
					daySum += value;
					
					// count equals the length only on the last reading, which flushes the group
					// that is still open.
					if(count == readings.length()){
						JSONArray avgPt = toPoint(Helper.div(daySum, dayCount), currentDay);
						averages.put(avgPt);						
					}
				}
				else{
					if(dayCount > 0){
						//create new data point
						JSONArray avgPt = toPoint(Helper.div(daySum, dayCount), currentDay);
						averages.put(avgPt);
					}
					
					dayCount = 1;
					daySum = value;
					
					currentDay = DateTimeHelper.setToNoon(t);					
					
					// the last reading opens a day of its own
					if(count == readings.length()){
						JSONArray avgPt = toPoint(Helper.div(daySum, dayCount), currentDay);
						averages.put(avgPt);
					}
				}
			}
		} catch (JSONException e) {
		}
		
		// A JSONException ends the loop, and only the averages already emitted are returned.
		return averages;
	}
	
	private JSONObject createGraphObject(JSONArray arr, String label, String color, boolean axis2, boolean showPoints, boolean showLines, boolean fill)
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("data", arr);
			obj.put("label", label);
			obj.put("lines", getLineOptions(showLines, fill));
			// This overload of getAllPointOptions takes no radius.
			obj.put("points", getAllPointOptions(showPoints));
			obj.put("color", color);
			obj.put("shadowSize", "0");
		} catch (JSONException e) {
		}
		
		return obj;
	}
	
	private JSONArray toPoint(double value, Time datetime)
	{
		JSONArray pt = new JSONArray();
		pt.put(DateTimeHelper.toJSONDatetimeString(datetime));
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
	
	private class LoadListTask extends AsyncTask<DataHelperInsulin, Void, ArrayList<ReadingInsulin>>{
        private ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(context.getString(R.string.retrievingValues));
            this.dialog.show(); 
        }
        
		@Override
		protected ArrayList<ReadingInsulin> doInBackground(DataHelperInsulin... dhs) {
			// The task's argument is not used; the query goes newest first through the outer
			// helper, with the range set by load.
			return dh.select("datetime DESC", currentStart, currentEnd, null);
		}
                
        @Override
        protected void onPostExecute(ArrayList<ReadingInsulin> values){
   			if(listener != null){
        		listener.onLoadComplete(values);
			}        		
        	
        	this.dialog.dismiss();
        }
     }
	
	public interface OnLoadCompleteListener {
        public abstract void onLoadComplete(ArrayList<ReadingInsulin> values);
    }
}
