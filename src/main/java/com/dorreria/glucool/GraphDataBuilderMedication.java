/*
 * Turns stored medication readings into chart series objects. load queries the readings between
 * start and end on a background task, newest first, while a progress dialog is shown, and hands
 * the list to the listener. The caller then passes that list to createJSONData, which groups
 * readings by medication type and adds series through the inherited addData. min and max are
 * overwritten on each createJSONData call that gets readings, and getMin and getMax then report
 * them.
 */
package com.dorreria.glucool;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dorreria.glucool.helper.DataHelperMedication;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.ReadingMedication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderMedication extends GraphDataBuilder {
		
		private CustomActivity context;
		private DateTimeHelper dth;
		private DataHelperMedication dh;
		private Time currentStart;
		private Time currentEnd;
		/**
		 * Maps each type id to its name, filled once in the constructor; names serve as labels,
		 * and only ids present here get drawn.
		 */
		private HashMap<Long,String> medicationTypes = new HashMap<Long,String>();
		
		/**
		 * Defaults reported by getMin and getMax until createJSONData has seen readings.
		 */
		private double min = 1d;
		private double max = 50d; 
		
		private OnLoadCompleteListener listener = null;
		
		/**
		 * Both toggles come from settings in the constructor; if both are false, createJSONData
		 * adds nothing.
		 */
		private boolean mShowAverages = true;
		private boolean mShowPoints = true;
		
	    public GraphDataBuilderMedication (CustomActivity context) {
	    	super(context);
	    	
			this.context = context;
			this.dth = new DateTimeHelper(context);
	        this.dh = new DataHelperMedication(context);
			
	        mShowPoints = context.getSettings().showGraphMedicationPoints();
	        mShowAverages = context.getSettings().showGraphMedicationAverage();
	        
	        DataHelperMedicationType dhmt = new DataHelperMedicationType(context);
	        ArrayList<MedicationType> types = dhmt.selectAll();
	        
	        for (MedicationType type : types)
	        	medicationTypes.put(type.getId(), type.getName());
	    }
	    
	    /**
	     * The task reads currentStart, currentEnd and listener from these fields when it runs, so
	     * they must be set before execute.
	     */
	    public void load(Time start, Time end, OnLoadCompleteListener listener) {
	    	this.listener = listener;
	    	this.currentStart = start;
	    	this.currentEnd = end;
	    	new LoadListTask().execute(dh);	    	
	    }
	    
		private class LoadListTask extends AsyncTask<DataHelperMedication, Void, ArrayList<ReadingMedication>> {
	    	
	    	/**
	    	 * Created with the activity context; shown before the query and dismissed only after
	    	 * the listener returns.
	    	 */
	    	private ProgressDialog dialog = new ProgressDialog(context);
	    	
	    	@Override
	    	protected void onPreExecute() {
	    	    this.dialog.setMessage(context.getString(R.string.retrievingValues));
	    	    this.dialog.show();
	    	}
			
			@Override
			protected ArrayList<ReadingMedication> doInBackground(DataHelperMedication... dhs) {
				// Descending order makes list.get(0) the newest reading, which createJSONData uses
				// for the year check and the dummy range.
				return dh.select("datetime DESC", currentStart, currentEnd, null);
			}
			
			@Override
			protected void onPostExecute(ArrayList<ReadingMedication> values) {
				if (listener != null)
					listener.onLoadComplete(values);
				
				// dismiss the dialog box
	    	    this.dialog.dismiss();
            }
	    }
		
		// API
		
		public interface OnLoadCompleteListener {
			public void onLoadComplete(ArrayList<ReadingMedication> values);
		}
		
	    public void createJSONData(ArrayList<ReadingMedication> list, Time start, Time end) {
	    	if (!mShowAverages && !mShowPoints) return;
			
			if ((list != null) && (list.size() > 0)) {
				// The axis shows the year when the newest reading falls outside the current year.
				if (!dth.isCurrentYear(list.get(0).getDatetime()))
					setShowYear(true);
			}
	    	
	    	JSONArray arr = null;
			
			// Every known type gets an array up front, so each one is visited in the drawing loop,
			// with an empty series if it has no readings.
			HashMap<Long,JSONArray> hashReadings = new HashMap<Long,JSONArray>();
			for (Long key : medicationTypes.keySet()) {
				hashReadings.put(key, new JSONArray());
			}
			
			if (list.size() > 0) {
				
				ReadingMedication r = list.get(0);
				double v = r.getValue();
								
				// An unlabelled dummy series at the newest value, spanning start to end, makes the
				// plot cover the whole requested range.
				JSONArray range = new JSONArray();
				range.put(toPoint(v, start));
				range.put(toPoint(v, end));
				addData(createGraphObject(range, null, mColorGraphDummy, false, false, false, false));
				
				// Any reading below 1000 lowers tempMin; for values 3, 8 and 5 the result is min 3
				// and max 8.
				double tempMin = 1000d;
				double tempMax = 0d;
				
				double value = 0d;
				long typeId = 0l;
				int count = 0;
				
				for (Iterator<ReadingMedication> i = list.iterator(); i.hasNext();) {
					r = i.next();
					count++;
					
					value = r.getValue();
					typeId = r.getMedicationTypeId();
					
					// A type id missing from medicationTypes still gets an array, but the drawing
					// loop skips it since its label is null.
					arr = hashReadings.get(typeId);
					if (arr == null) {
						arr = new JSONArray();
						hashReadings.put(typeId, arr);
					}
				
					Time t = r.getDatetime();
					arr.put(toPoint(value, t));
					
					if (value > tempMax) {
						tempMax = value;
					}
					if (value < tempMin) {
						tempMin = value;
					}
				}
				
				min = tempMin;
				max = tempMax;
				
				String[] colors = context.getResources().getStringArray(R.array.medicationColors); 
				String[] colorsTransparent = context.getResources().getStringArray(R.array.medicationColorsTransparent);
				int countMedicationType = 0;
				
				int size = colors.length;
				int sizeTransparent = colors.length;
								
				// countMedicationType advances only for labelled types, so colours are taken in
				// turn and wrap by modulo; with four colours, the fifth drawn type reuses the
				// first.
				for (Long key : hashReadings.keySet()) {
					arr = hashReadings.get(key);
					
					String label = medicationTypes.get(key);
					
					if (label != null) {
						if (mShowAverages) {
							JSONArray arrAvg = createAverages(arr);
							// When points are also drawn, the average line has no label, so each
							// type appears once in the legend.
							addData(createGraphObject(arrAvg, mShowPoints ? null : label, colorsTransparent[countMedicationType%sizeTransparent], false, false, true, false));
						}
						
						if (mShowPoints)
							addData(createGraphObject(arr, label, colors[countMedicationType%size], false, true, false, false));
						
						countMedicationType++;
					}
				}
				
			}
		}
		
		/**
		 * Walks the points in the given order and sums runs of consecutive readings on the same
		 * day, emitting one point per run at noon of that day with the mean. Starting from today's
		 * noon lets today's readings accumulate at once; for readings of 4 and 2 today and 1
		 * yesterday, the result is (today noon, 3) then (yesterday noon, 1).
		 */
		private JSONArray createAverages(JSONArray readings) {
			JSONArray averages = new JSONArray();
			
			try {
				Time currentDay = DateTimeHelper.setToNoon(dth.getNow());
				
				int countInner = 0;
				int count = 0;
								
				double sumValues = 0d;
				JSONArray pt = null;
				double value = 0d;
				
				for (int i=0; i<readings.length(); i++) {
					count++;
					pt = readings.getJSONArray(i);
					
					Time t = DateTimeHelper.fromJSONDatetimeString(pt.getString(0));
					value = pt.getDouble(1);
									
					if (DateTimeHelper.isSameDay(t, currentDay)) {
						countInner++;
						sumValues += value;
						
						// The last reading has no successor to close its day, so it flushes the
						// running mean here.
						if (count == readings.length()) {
							pt = toPoint(Helper.div(sumValues, countInner), currentDay);
							averages.put(pt);
						} 
					} else {
						// A first reading that is not from today has nothing accumulated yet, so
						// no point is emitted.
						if (countInner > 0) {
							pt = toPoint(Helper.div(sumValues, countInner), currentDay);
							averages.put(pt);
						}
						countInner = 1;
						sumValues = value;
						currentDay = DateTimeHelper.setToNoon(t);
						
						// the last reading opens a day of its own
						if (count == readings.length()) {
							pt = toPoint(Helper.div(sumValues, countInner), currentDay);
							averages.put(pt);
						}
					}
				}
			} catch (JSONException je) {}
			
			return averages;
		}
		
		/**
		 * Sets data, label, line and point options from the inherited helpers, colour and
		 * shadowSize; if a put throws, the object is returned as filled so far.
		 */
		private JSONObject createGraphObject(JSONArray arr, String label, 
				String color, boolean axis2, boolean showPoints, boolean showLines, boolean fill) {
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("data", arr);
				obj.put("label", label);	
				obj.put("lines", getLineOptions(showLines, fill));
				obj.put("points", getAllPointOptions(showPoints));
				obj.put("color", color);
				obj.put("shadowSize", "0");
			} catch (JSONException je) {}
			
			return obj;
		}
		
		/**
		 * Each point is a two-element array of datetime string then value, the order
		 * createAverages relies on when it reads indices 0 and 1.
		 */
		private JSONArray toPoint(double value, Time datetime) {
			JSONArray pt = new JSONArray();
				
			pt.put(DateTimeHelper.toJSONDatetimeString(datetime));
			try {
				pt.put(value);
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
