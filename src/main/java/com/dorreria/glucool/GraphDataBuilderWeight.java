/*
 * Turns stored weight readings into chart series. load fetches the readings between start and end,
 * newest first, on a background task and passes them to the listener. createJSONData then adds a
 * single weight series, scaled by the settings factor. When readings exist, it also adds a dummy
 * bounding rectangle and, unless the app is the lite version, filled BMI bands. toJSONArray runs
 * first and sets min and max, which the rectangle and the bands both use.
 */
package com.dorreria.glucool;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.helper.DataHelperWeight;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.helper.Helper.BMIType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingWeight;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderWeight extends GraphDataBuilder {
		
		private CustomActivity context;
		private DateTimeHelper dth;
		private DataHelperWeight dh;
		/**
		 * Weight factor from settings; toPoint multiplies every plotted value by it, while min and
		 * max stay unscaled.
		 */
		private double factor = 1;
		private double min = 30d; 
		private double max = 200d;
		private Time currentStart;
		private Time currentEnd;
		
		/**
		 * Height from settings, used when no positive forced height is given; if neither is
		 * positive, no BMI bands are drawn.
		 */
		private double mHeight = 0d;
		
		private OnLoadCompleteListener listener = null;
		
	    public GraphDataBuilderWeight (CustomActivity context) {
	    	super(context);
	    	
			this.context = context;
			this.dth = new DateTimeHelper(context);
	        this.dh = new DataHelperWeight(context);
	        
	        this.factor = context.getSettings().getWeightFactor();
	        
	        mHeight = context.getSettings().getHeight();	        
	    }
	    
	    public void load(Time start, Time end, OnLoadCompleteListener listener) {
	    	this.listener = listener;
	    	this.currentStart = start;
	    	this.currentEnd = end;
	    	
	    	new LoadListTask().execute(dh);	    	
	    }
	    	    
	    private class LoadListTask extends AsyncTask<DataHelperWeight, Void, ArrayList<ReadingWeight>> {
	    	
	    	private ProgressDialog dialog = new ProgressDialog(context);
	    	
	    	@Override
	    	protected void onPreExecute() {
	    	    this.dialog.setMessage(context.getString(R.string.retrievingValues));
	    	    this.dialog.show();
	    	}
			
			@Override
			protected ArrayList<ReadingWeight> doInBackground(DataHelperWeight... dhs) {
				return dh.select("datetime DESC", currentStart, currentEnd, null);
			}
			
			@Override
			protected void onPostExecute(ArrayList<ReadingWeight> values) {
				if (listener != null)
					listener.onLoadComplete(values);
				
				// dismiss the dialog box
	    	    this.dialog.dismiss();
            }
	    }
		
		// API
		
		public interface OnLoadCompleteListener {
			public void onLoadComplete(ArrayList<ReadingWeight> values);
		}
		
	    public void createJSONData(ArrayList<ReadingWeight> list, Time start, Time end) {
	    	// Uses the settings height and shows BMI bands only outside the lite version.
	    	createJSONData(list, start, end, false, 0d);
	    }
	    
	    public void createJSONData(ArrayList<ReadingWeight> list, Time start, Time end, boolean forceBMIBoxes, double forcedHeight) {
	    	
	    	if ((list != null) && (list.size() > 0)) {
				if (!dth.isCurrentYear(list.get(0).getDatetime()))
					setShowYear(true);
			}
			
			// Building this series through toJSONArray also updates min and max before the boxes
			// below read them.
			addData(createGraphObject(toJSONArray(list), null, Helper.resToColor(context, R.color.average), false, true, true, -1, false));
			
			if (list.size() > 0) {
			
				addDummyBoundingBox(start, end);
				// forceBMIBoxes lets callers show bands even in the lite version.
				if (forceBMIBoxes || !Version.isLite(context)) {
					addBMIBoxes(start, end, forcedHeight);
				}
				
			}
		}
		
		/**
		 * Draws a closed five-point rectangle from start to one day past end, 2 below min to 2
		 * above max; with min 70 and max 80, it spans 68 to 82.
		 */
		private void addDummyBoundingBox(Time startTime, Time endTime) {
			Time endAfter = DateTimeHelper.addDays(endTime, 1);
			JSONArray range = new JSONArray();
			final double tMin = min - 2d;
			final double tMax = max + 2d;
			range.put(toPoint(tMin, startTime));
			range.put(toPoint(tMax, startTime));
			range.put(toPoint(tMax, endAfter));
			range.put(toPoint(tMin, endAfter));
			range.put(toPoint(tMin, startTime));
			addData(createGraphObject(range, null, mColorGraphDummy, false, true, false, 0, false));
		}
		
		/**
		 * Widens the weight range by 5 each way and converts both ends to BMI. Each adjacent pair
		 * of boundaries from Helper.getBMISubdivisions becomes a filled band, converted back to
		 * weight. With n boundaries there are n-1 bands, added from the highest pair down.
		 */
		private void addBMIBoxes(Time startTime, Time endTime, double forcedHeight) {
			double height;
			
			if (forcedHeight > 0)
				height = forcedHeight;
			else
				height = mHeight;
			
			if (height <= 0) {
				return;
			}
			
			Time endAfter = DateTimeHelper.addDays(endTime, 1);
			
			double minBMI = Helper.getBMI(min-5, height);
			double maxBMI = Helper.getBMI(max+5, height);
			
			ArrayList<Double> subdivisions = Helper.getBMISubdivisions(minBMI, maxBMI);
			
			for (int i=subdivisions.size()-2; i>=0; i--) {
				double lowerBMI = subdivisions.get(i);
				
				JSONArray range = new JSONArray();
				double low = Helper.toWeight(lowerBMI, height);
				double high = Helper.toWeight(subdivisions.get(i+1), height);
				
				range.put(toPoint(low, startTime));
				range.put(toPoint(high, startTime));
				range.put(toPoint(high, endAfter));
				range.put(toPoint(low, endAfter));
				range.put(toPoint(low, startTime));
				
				// A band's category, label and colour come from its lower boundary.
				BMIType bmiType = Helper.getBMIType(lowerBMI);
								
				int colorResId = getBMIColor(bmiType);
				
				addData(createGraphObject(range, context.getString(Helper.getBMIName(bmiType)), Helper.resToColor(context, colorResId), false, false, true, 0, true));
			}
		}
		
		/**
		 * Red for obese and severely underweight, yellow for overweight and underweight, light
		 * green for anything else.
		 */
		private int getBMIColor(BMIType type) {
			int colorResId;
			
			switch (type) {
			case obese:
				colorResId = R.color.red;
				break;
			case severelyUnderweight:
				colorResId = R.color.red;
				break;
			case overweight:
				colorResId = R.color.yellow;
				break;
			case underweight:
				colorResId = R.color.yellow;
				break;
			default:
				colorResId = R.color.lightgreen;
				break;
			}
			
			return colorResId;
		}
		
		
		private JSONObject createGraphObject(JSONArray arr, String label, 
				String color, boolean axis2, boolean showPoints, boolean showLines, int radius, boolean fill) {
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("data", arr);
				obj.put("label", label);
				obj.put("lines", getLineOptions(showLines, fill));
				obj.put("points", getAllPointOptions(showPoints, radius));
				obj.put("shadowSize", "0");
				obj.put("color", color);
			} catch (JSONException je) {}
			
			return obj;
		}
		
		private JSONArray toJSONArray(ArrayList<ReadingWeight> list) {
			ReadingWeight r;
			double value;
			
			// tempMin starts at 2000, so any smaller reading replaces it.
			double tempMin = 2000d;
			double tempMax = 0d;
			
			JSONArray arr = new JSONArray();
			
			for (Iterator<ReadingWeight> i = list.iterator(); i.hasNext();) {
				r = i.next();
				value = r.getValue();
				
				arr.put(toPoint(value, r.getDatetime()));	
				
				if (value > tempMax) {
					tempMax = value;
				} 
				
				if (value < tempMin) {
					tempMin = value;
				}
			}
			
			min = tempMin;
			max = tempMax;
			
			return arr;
		}
		
		/**
		 * Applies the weight factor, so every value drawn through here is scaled.
		 */
		private JSONArray toPoint(double value, Time datetime) {
			JSONArray pt = new JSONArray();
				
			pt.put(DateTimeHelper.toJSONDatetimeString(datetime));
			try {
				pt.put(factor * value);
			} catch (JSONException je) {}
			
			return pt;
		}
		
		// End API
		
		// getters
		
		public double getMin() {
			return this.min;
		}
		
		public double getMax() {
			return this.max;
		}
		
		// End of getters
}
