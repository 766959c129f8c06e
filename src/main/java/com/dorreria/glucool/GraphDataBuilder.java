/*
 * Builds the two JSON pieces a chart needs: a data array that callers append series objects to,
 * and an options object that describes axes, legend, grid, series and selection. The constructor
 * resolves theme colors once. loadOptions then assembles the options from the protected
 * get*Options methods, which subclasses can override. setShowYear must be called before
 * loadOptions for the year to appear in the axis labels. getData and getOptions hand out the live
 * field objects.
 */
package com.dorreria.glucool;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.Time;

import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDataBuilder 
{
	private JSONArray data = new JSONArray();
	protected JSONObject options = new JSONObject();
	private Context context;
	
	private boolean showYear = false;

	/**
	 * Fallback colors, kept when the theme gives no resource id (id 0) for the matching attribute.
	 */
	private String mColorGraphGrid = "#c4c4c4";
	private String mColorGraphGridTickColor = "#6b6a6a";
	private String mColorGraphGridBorderColor = "#c4c4c4";
	private String mColorGraphLegendBackgroundColor = "#FFF";
	protected String mColorGraphDummy = "#FFF";
	
	/**
	 * Each color attribute with a nonzero resource id replaces its fallback, converted to a color
	 * string by Helper.resToColor.
	 */
	public GraphDataBuilder(CustomActivity context)
	{
		this.context = context;
		
		TypedArray a = context.obtainStyledAttributes(R.styleable.CustomView);
	    int colorGraphGridId = a.getResourceId(R.styleable.CustomView_colorGraphGrid, 0);
	    int colorGraphGridTickColorId = a.getResourceId(R.styleable.CustomView_colorGraphGridTickColor, 0);
	    int colorGraphGridBorderColorId = a.getResourceId(R.styleable.CustomView_colorGraphGridBorderColor, 0);
	    int colorGraphLegendBackgroundColorId = a.getResourceId(R.styleable.CustomView_colorGraphLegendBackgroundColor, 0);
	    int colorGraphDummyId = a.getResourceId(R.styleable.CustomView_colorGraphDummy, 0);
	
	    if (colorGraphGridId != 0)
	    {
	    	mColorGraphGrid = Helper.resToColor(context, colorGraphGridId);
	    }
	    if (colorGraphGridTickColorId != 0)
	    {
	    	mColorGraphGridTickColor = Helper.resToColor(context, colorGraphGridTickColorId);
	    }
	    if (colorGraphGridBorderColorId != 0)
	    {
	    	mColorGraphGridBorderColor = Helper.resToColor(context, colorGraphGridBorderColorId);
	    }
	    if (colorGraphLegendBackgroundColorId != 0)
	    {
	    	mColorGraphLegendBackgroundColor = Helper.resToColor(context, colorGraphLegendBackgroundColorId);
	    }
	    if (colorGraphDummyId != 0)
	    {
	    	mColorGraphDummy = Helper.resToColor(context, colorGraphDummyId);
	    }
	}
	
	public JSONObject getOptions()
	{
		return options;
	}
	
	public void setOptions(JSONObject opt) 
	{
		options = opt;
	}
	
	public void addData(JSONObject obj)
	{
		data.put(obj);
	}

	/**
	 * Replaces any options set earlier. Either x bound and either y bound may be null, which
	 * leaves that bound out.
	 */
	public void loadOptions(Time minX, Time maxX, Integer minY, Integer maxY)
	{
		options = createOptions(minX, maxX, minY, maxY);
	}
	
	public JSONArray getData()
	{
		return data;
	}
	
	public void setShowYear(boolean showYear) 
	{
		this.showYear = showYear;
	}

	/**
	 * The sections are put in turn. If a getter throws a JSONException, the remaining keys are
	 * skipped and the partial object is still returned.
	 */
	private JSONObject createOptions(Time minX, Time maxX, Integer minY, Integer maxY)
	{
		JSONObject opt = new JSONObject();
		try 
		{
			opt.put("xaxis", getXAxisOptions(minX, maxX));
			opt.put("yaxis", getYAxisOptions(minY, maxY));
			opt.put("legend", getLegendOptions());
			opt.put("grid", getGridOptions());
			opt.put("series", getSeriesOptions());
			opt.put("select", getSelectionOptions());
		}
		catch (JSONException e) {}
		
		return opt;
	}
	
	/**
	 * The axis is time based. With showYear false the ticks show the month name and the day, and
	 * otherwise the year as well. Bounds are serialized by DateTimeHelper.toJSONDatetimeString,
	 * and month names come from getMonthNames.
	 */
	protected JSONObject getXAxisOptions(Time min, Time max) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("mode", "time");
		if (min != null)
		{
			obj.put("min", DateTimeHelper.toJSONDatetimeString(min));
		}
		if (max != null)			
		{
			obj.put("max", DateTimeHelper.toJSONDatetimeString(max));
		}
		obj.put("timeformat", (showYear) ? "%b %d %y" : "%b %d");
		obj.put("monthNames", getMonthNames());
		return obj;
	}
	
	protected JSONObject getYAxisOptions(Integer min, Integer max) throws JSONException
	{
		JSONObject obj = new JSONObject();
		if (min != null)
		{
			obj.put("min", min);
		}
		if (max != null)			
		{
			obj.put("max", max);
		}
		return obj;
	}
	
	protected JSONObject getLegendOptions() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("backgroundOpacity", 0.1);
		obj.put("backgroundColor", mColorGraphLegendBackgroundColor);
		obj.put("position", "nw");
		return obj;
	}
	
	protected JSONObject getGridOptions() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("color", mColorGraphGrid);
		obj.put("tickColor", mColorGraphGridTickColor);
		obj.put("borderWidth", 1);
		obj.put("borderColor", mColorGraphGridBorderColor);
		return obj;
	}
	
	/**
	 * Returns empty results in this class. A subclass can override this method and
	 * getSeriesOptions to supply a color list or series defaults.
	 */
	protected JSONArray getColorsOptions() throws JSONException
	{
		JSONArray arr = new JSONArray();
		return arr;
	}

	protected JSONObject getSeriesOptions() throws JSONException
	{
		JSONObject obj = new JSONObject();
		return obj;
	}
	
	/**
	 * Sets the selection mode to "x".
	 */
	protected JSONObject getSelectionOptions() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("mode", "x");
		return obj;
	}
	
	protected JSONObject getLineOptions(boolean show) throws JSONException
	{
		return getLineOptions(show, false);
	}
	
	/**
	 * fill takes precedence: a filled series is always shown, with line width 0 and fill 0.4,
	 * whatever show says. Without fill, only the show flag is set.
	 */
	protected JSONObject getLineOptions(boolean show, boolean fill) throws JSONException
	{
		JSONObject obj = new JSONObject();
		if (fill)
		{
			obj.put("show", true);
			obj.put("lineWidth", 0);
			obj.put("fill", 0.4);
		}
		else
		{
			obj.put("show", show);	
		}
		return obj;
	}
	
	protected JSONObject getAllPointOptions(boolean show) throws JSONException
	{
		return getAllPointOptions(show, -1);
	}
	
	/**
	 * A negative radius selects the default of 1.3, so getAllPointOptions(true) puts radius 1.3. A
	 * radius of 0 is kept as 0.
	 */
	protected JSONObject getAllPointOptions(boolean show, int radius) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("show", show);	
		obj.put("fill", 1);	
		obj.put("fillColor", false);	
		if (radius >= 0)
		{
			obj.put("radius", radius);		
		}
		else 
		{
			obj.put("radius", 1.3);	
		}
		return obj;
	}
	
	/**
	 * Copies the flot_monthnames string array resource, in order, into a JSON array used as the
	 * x-axis month labels.
	 */
	protected JSONArray getMonthNames()
	{
		JSONArray arr = new JSONArray();
		String[] nmarr = context.getResources().getStringArray(R.array.flot_monthnames);
		for (String nm: nmarr)
		{
			arr.put(nm);
		}
		return arr;
	}
}
