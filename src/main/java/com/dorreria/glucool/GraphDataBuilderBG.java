/*
 * Produces line-chart data from readings. load queries the readings between two times on a
 * background task and hands the list to a listener. createJSONData turns such a list into series
 * for a target-range band, a daily average, highlighted when types, and in-range and out-of-range
 * points, each appended through addData. Thresholds, the value factor and the display switches are
 * read from Settings once in the constructor, so a later settings change needs a new builder.
 */
package com.dorreria.glucool;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.LabelledWhenType;
import com.dorreria.glucool.models.ReadingBG;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilderBG extends GraphDataBuilder 
{
	/**
	 * Defaults only: the constructor overwrites all three from Settings.
	 */
	private double low = 4;
	private double high = 8;
	private double factor = 1;
	
	private boolean mIsLite;
	private boolean mShowPoints;
	private boolean mShowAverage;
	private boolean mShowRange;
	
	private OnLoadCompleteListener listener = null;
	
	private CustomActivity context;
	private DateTimeHelper dth;
	private DataHelperBG dh;
	
	private Time currentStart;
	private Time currentEnd;
	
	private ArrayList<Constants.WhenType> mSelectedWhenTypes;
	
	private String mColorGraphRange = "#5fa85f";
	private String mColorGraphReading = "#FFF";
	
	public GraphDataBuilderBG(CustomActivity context)
	{
		super(context);
		
		this.context = context;
		dth = new DateTimeHelper(context); 
		dh = new DataHelperBG(context);

		Settings settings = context.getSettings();
		
		low = context.getSettings().getLow();
		high = settings.getHigh();
		factor = settings.getValuesFactor();
		
		mIsLite = Version.isLite(context);
		
		mSelectedWhenTypes = settings.getGraphHighlighWhenTypes();
		
		mShowPoints = settings.showGraphPoints();
		mShowAverage = settings.showGraphAverage();
		mShowRange = settings.showGraphRange();
		
		TypedArray a = context.obtainStyledAttributes(R.styleable.CustomView);
	    int colorGraphRangeId = a.getResourceId(R.styleable.CustomView_colorGraphRange, 0);
	    int colorGraphReadingId = a.getResourceId(R.styleable.CustomView_colorGraphReading, 0);
	
	    if (colorGraphRangeId != 0)
	    {
	    	mColorGraphRange = Helper.resToColor(context, colorGraphRangeId);
	    }
	    if (colorGraphReadingId != 0)
	    {
	    	mColorGraphReading = Helper.resToColor(context, colorGraphReadingId);
	    }
	}
	
	/**
	 * Stores the listener and the range in fields. The task reads these fields when it runs, not
	 * when it is created.
	 */
	public void load(Time start, Time end, OnLoadCompleteListener listener)
	{
		this.listener = listener;
		currentStart = start;
		currentEnd = end;
		new LoadListTask().execute(dh);
	}
	
	public void createJSONData(ArrayList<ReadingBG> list, Time start, Time end)
	{		
		// Only the first reading decides the label format: if it lies outside the current year,
		// the axis labels include the year.
		if (list != null && list.size() > 0)
		{
			//use year format in x-axes?
			if (!dth.isCurrentYear(list.get(0).getDatetime()))
			{
				setShowYear(true);
			}
		}
		
		//i. target range
		if (mShowRange)
		{
			// The band is a closed polygon of five points: low and high at start, high and low one
			// day after end, then back to low at start. It is added as a filled series.
			Time endAfter = DateTimeHelper.addDays(end,  1);
			JSONArray range = new JSONArray();
			range.put(toPoint(low, start));
			range.put(toPoint(high, start));
			range.put(toPoint(high, endAfter));
			range.put(toPoint(low, endAfter));
			range.put(toPoint(low, start));
			addData(createGraphObject(range, null, mColorGraphRange, false, false, false, true));
		}
		
		//ii. in range readings
		JSONArray normal = new JSONArray();
		JSONArray outOfRange = new JSONArray();
		
		//iii. average
		JSONArray avg = new JSONArray();
		//iv. highlight when types
		HashMap<Constants.WhenType, JSONArray> highlights = new HashMap<Constants.WhenType, JSONArray>();
		// In lite builds only pre_breakfast gets a list. Other selected types find no list: the
		// catch block below skips their points, and the null check their series.
		if (mIsLite)
		{
			highlights.put(Constants.WhenType.pre_breakfast, new JSONArray());	
		}
		else 
		{
			for (Constants.WhenType whenType: mSelectedWhenTypes) highlights.put(whenType, new JSONArray());
		}
		
		// Averaging starts at today's noon with nothing counted. If the first reading is older,
		// dayCount is still 0 when the day changes, so no point is emitted for today.
		Time currentDay = DateTimeHelper.setToNoon(dth.getNow());
		int dayCount = 0;
		double daySum = 0;
		
		int count = 0;
		
		Time t;
		JSONArray pt;
		double value = 0;
			
		for (ReadingBG r: list)
		{
			count++;
			
			t = r.getDatetime();
			value = r.getValue();
			pt = toPoint(value, t);
			
			//iv. readings of specific 'when' types
			for (Constants.WhenType whenType: mSelectedWhenTypes)
			{
				try
				{
					if(whenType.equals(r.getWhenType()))
					{
						highlights.get(whenType).put(pt);
					}
				}
				catch (Exception e)
				{
				}
			}
			
			//ii. readings
			if (mShowPoints)
			{
				// The raw value is compared with low and high, and toPoint then scales both the
				// points and the band by factor. A value equal to low or high counts as in range.
				if (value < low || value > high) outOfRange.put(pt);
				else normal.put(pt);
			}

			//iii average
			if (mShowAverage)
			{
				// Trace with readings today 10:00 = 5, today 8:00 = 7 and yesterday 20:00 = 6. The
				// first two give dayCount 2 and sum 12. The third starts a new day: it emits 6 at
				// today's noon, resets to count 1 and sum 6 at yesterday's noon, and, being last,
				// emits 6 there too.
				if (DateTimeHelper.isSameDay(t, currentDay))
				{
					dayCount = dayCount + 1;
					daySum = daySum + value;
					
					//deal w/ the last reading in the list when average should still be added
					if (count == list.size())
					{
						JSONArray avgPt = toPoint(Helper.div(daySum, dayCount), currentDay);
						avg.put(avgPt);
					}
				}
				//new day
				else 
				{
					//average for the previous day
					if(dayCount > 0)
					{
						JSONArray avgPt = toPoint(Helper.div(daySum, dayCount), currentDay);
						avg.put(avgPt);
					}
					dayCount = 1;
					daySum = value;
					currentDay = DateTimeHelper.setToNoon(t);
					
					//the last reading in the list starts a day of its own
					if (count == list.size())
					{
						avg.put(toPoint(Helper.div(daySum, dayCount), currentDay));
					}
				}
			}
		}
		
		//add average
		addData(createGraphObject(avg, context.getString(R.string.dailyAverage), Helper.resToColor(context, R.color.average), false, false, true, false));
		//add specific when types
		for (Constants.WhenType whenType: mSelectedWhenTypes)
		{
			try 
			{
				// Only types that have a list get a series. Its label comes from LabelledWhenType
				// and its color from the type's color resource.
				if (highlights.get(whenType) != null)
					addData(createGraphObject(highlights.get(whenType), 
							LabelledWhenType.getLabel(context, whenType), 
							Helper.resToColor(context, Helper.getWhenTypeColor(whenType)), false, false, true, false));
			}
			catch (Exception e)
			{
			}
		}
		
		//readings inbetween (normal first)
		addData(createGraphObject(normal, null, mColorGraphReading, false, true, false, false));
		//out of range after
		addData(createGraphObject(outOfRange, null, Helper.resToColor(context, R.color.red), false, true, false, false));
	}
	
	/**
	 * Wraps one series: the points, a legend label (null leaves it unlabelled), line settings
	 * where fill overrides showLines, points at the default radius, shadow size 0 and a color.
	 */
	private JSONObject createGraphObject(
			JSONArray arr, String label, String color, boolean axis2, 
			boolean showPoints, boolean showLines, boolean fill)
	{
		JSONObject obj = new JSONObject();
		try 
		{
			obj.put("data", arr);
			obj.put("label", label);
			obj.put("lines", getLineOptions(showLines, fill));
			obj.put("points", getAllPointOptions(showPoints));
			obj.put("shadowSize", "0");
			obj.put("color", color);
		}
		catch (JSONException e) {}
		return obj;
	}
	
	/**
	 * A point is [datetime string, factor × value]; for example, factor 2 and value 5 give [time,
	 * 10.0].
	 */
	private JSONArray toPoint(double value, Time datetime)
	{
		JSONArray pt = new JSONArray();
		pt.put(DateTimeHelper.toJSONDatetimeString(datetime));
		try 
		{
			pt.put(factor * value);
		}
		catch (JSONException e) {}
		
		return pt;
	}
	
    /**
     * Shows a progress dialog while DataHelperBG.select runs off the UI thread, ordered by
     * datetime descending. Then, on the UI thread, it passes the list to the listener before
     * dismissing the dialog.
     */
    private class LoadListTask extends AsyncTask<DataHelperBG, Void, ArrayList<ReadingBG>>
    {
        private ProgressDialog dialog = new ProgressDialog(context);
		
		protected void onPreExecute() 
        {
            dialog.setMessage(context.getString(R.string.retrievingValues));
            dialog.show();
        }
        
        protected ArrayList<ReadingBG> doInBackground(DataHelperBG... dhs) 
        {
        	return dh.select("datetime DESC", currentStart, currentEnd, null, null, true);
        }

        protected void onPostExecute(ArrayList<ReadingBG> values) 
        {
        	if (listener != null) listener.onLoadComplete(values);
        	dialog.dismiss();
        }
    }
    
    /**
     * Callback that receives whatever select returned, on the UI thread.
     */
    public interface OnLoadCompleteListener
	{
		public void onLoadComplete(ArrayList<ReadingBG> items);
	}	
}
