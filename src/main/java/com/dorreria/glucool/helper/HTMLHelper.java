package com.dorreria.glucool.helper;

import android.text.TextUtils;
import android.text.format.Time;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.LabelledWhenType;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingWeight;

import java.util.ArrayList;
import java.util.HashMap;

public class HTMLHelper {
	
	/*------------------------------------------------------------------------*
	 * Members
	 *------------------------------------------------------------------------*/	
	private CustomActivity 					context;
	
	private DateTimeHelper					dth;
	private DataHelperInsulinType			dhit;

	private Time							today;
	
	private double 							low 			= 4.0;
	private double 							high 			= 8.0;
	
	private double							bgFactor 		= 1.0;
	private double							weightFactor	= 1.0;
		
	private HashMap<Long, String> insulinNames  = new HashMap<Long, String>();

	/*------------------------------------------------------------------------*
	 *  Constructor
	 *------------------------------------------------------------------------*/	
	public HTMLHelper(CustomActivity context) {
		this.context = context;
		this.dth = new DateTimeHelper(context);
		this.dhit = new DataHelperInsulinType(context);
		
		this.today = dth.getToday();

		// Read bg and weight settings
		this.bgFactor = context.getSettings().getValuesFactor();
		// The limits are scaled by the same factor as each reading in createTableBG, so the range
		// check compares values in the same units. For example, a stored low of 4.0 with a factor
		// of 2.0 becomes 8.0.
		this.low = context.getSettings().getLow() * bgFactor;
		this.high = context.getSettings().getHigh() * bgFactor;
		this.weightFactor = context.getSettings().getWeightFactor();
		
		// Map insulin type ids to their names
		ArrayList<InsulinType> types = this.dhit.selectAll();
		// Names are read once here, so insulin types added after construction have no entry, and
		// their rows get an empty name cell.
		for (InsulinType type : types) {
			this.insulinNames.put(type.getId(), type.getName());
		}
	}
	
	/*------------------------------------------------------------------------*
	 * Create BG table
	 *------------------------------------------------------------------------*/	
	public String createTableBG(ArrayList<ReadingBG> values) {
		// An empty list still yields a valid, empty table element.
		String s = "<table class=\"data_table\">";
		
		boolean highlight = false;
		
		Time t;
		Time currentDate = this.today;
		
		double v;
		boolean outOfRange;
		
		String rowClass = "";
		String date = "";
		
		int count = 0;		
		for (ReadingBG r : values) {
			// Alternate highlight for rows
			if (highlight) {
				highlight = false;
			}
			else {
				highlight = true;
			}
			
			// Default row class for highlight
			rowClass = highlight ? "highlight" : "";

			// Get date
			t = r.getDatetime();
			date = "";
			// First entry seen or new day
			if (count == 0 || !DateTimeHelper.isSameDay(t, currentDate)) {
				date = dth.formatShortDate(t, false);
				currentDate = t;
				rowClass += " new_day";
			}
			
			v = r.getValue() * this.bgFactor;

			// Check for out of range
			outOfRange = false;
			// Values exactly equal to low or high count as in range.
			if (v > this.high || v < this.low) {
				outOfRange = true;
			}

			// Write row
			s += "<tr class=\""+rowClass+"\">";
			s += "<td class=\"col_date_bg\">" + date + "</td>";
			s += "<td class=\"col_time_bg\">" + dth.formatTime(t) + "</td>";
			s += "<td class=\"col_type_bg\">" + LabelledWhenType.getLabel(context, r.getWhenType()) + "</td>";
			s += "<td class=\"col_value_bg" + (outOfRange ? " outOfRange" : "") + "\">" + Helper.formatDouble(v) + "</td>";
			s += "</tr>";
			
			// Increase counter
			count++;
		}
		
		s += "</table>";			
		
		return s;
	}

	/*------------------------------------------------------------------------*
	 * Create insulin table
	 *------------------------------------------------------------------------*/	
	public String createTableInsulin(ArrayList<ReadingInsulin> values) {
		String s = "<table class=\"data_table\">";
		
		boolean highlight = false;
		
		Time t;
		Time currentDate = this.today;
		
		double v;
		
		String rowClass = "";
		String date = "";
		String name;
		
		int count = 0;
		for (ReadingInsulin r : values) {
			// Alternate highlight for rows
			if (highlight) {
				highlight = false;
			}
			else {
				highlight = true;
			}

			// Default row class for highlight
			rowClass = highlight ? "highlight" : "";
			
			// Get date
			t = r.getDatetime();
			date = "";
			// First entry seen or new day
			if (count == 0 || !DateTimeHelper.isSameDay(t, currentDate)) {
				date = dth.formatShortDate(t, false);
				currentDate = t;
				rowClass += " new_day";
			}
			
			// Get insulin values
			v = r.getValue();
			// An insulin type id missing from the map gives null here, written as an empty cell.
			name = this.insulinNames.get(r.getInsulinTypeId());
			
			// Write row; the user-entered name is escaped for HTML
			s += "<tr class=\""+rowClass+"\">";
			s += "<td class=\"col_date_insulin\">" + date + "</td>";
			s += "<td class=\"col_time_insulin\">" + dth.formatTime(t) + "</td>";
			// Only a non-null name goes through htmlEncode. A null name leaves the cell empty.
			s += "<td class=\"col_name_insulin\">" + (name != null ? TextUtils.htmlEncode(name) : "") + "</td>";
			s += "<td class=\"col_value_insulin\">" + Helper.formatDouble(v) + "</td>";
			s += "</tr>";
			
			// Increase counter
			count++;
		}
		
		s += "</table>";	
		
		return s;
	}

	/*------------------------------------------------------------------------*
	 * Create BP table
	 *------------------------------------------------------------------------*/	
	public String createTableBP(ArrayList<ReadingBP> values) {
		String s = "<table class=\"data_table\">";

		// Write headers
		s += "<tr><td></td><td></td>";
		// The two empty cells before the headings line up with the date and time columns of the
		// data rows.
		s += "<td class=\"heading\">" + context.getString(R.string.systolicUnits) + "</td>";
		s += "<td class=\"heading\">" + context.getString(R.string.diastolicUnits) + "</td>";
		s += "<td class=\"heading\">" + context.getString(R.string.rateUnits) + "</td>";
		s += "</tr>";
		
		boolean highlight = false;
		
		Time t;
		Time currentDate = this.today;
		
		String rowClass = "";
		String date = "";
		
		int count = 0;
		for (ReadingBP r : values) {
			// Alternate highlight for rows
			if (highlight) {
				highlight = false;
			}
			else {
				highlight = true;
			}
			
			// Default row class for highlight
			rowClass = highlight ? "highlight" : "";

			// Get date
			t = r.getDatetime();
			date = "";
			// First entry seen or new day
			if (count == 0 || !DateTimeHelper.isSameDay(t, currentDate)) {
				date = dth.formatShortDate(t, false);
				currentDate = t;
				rowClass += " new_day";
			}
						
			// Write row
			s += "<tr class=\""+rowClass+"\">";
			s += "<td class=\"col_date_bp\">" + date + "</td>";
			s += "<td class=\"col_time_bp\">" + dth.formatTime(t) + "</td>";
			s += "<td class=\"col_sys_bp\">" + r.getSys() + "</td>";
			s += "<td class=\"col_dia_bp\">" + r.getDia() + "</td>";
			s += "<td class=\"col_rate_bp\">" + r.getRate() + "</td>";
			s += "</tr>";

			
			// Increase counter
			count++;
		}
		
		s += "</table>";			
		
		return s;
	}

	/*------------------------------------------------------------------------*
	 * Create weight table
	 *------------------------------------------------------------------------*/	
	public String createTableWeight(ArrayList<ReadingWeight> values) {
		String s = "<table class=\"data_table\">";
		
		boolean highlight = false;
		
		Time t;
		double v;
		
		// Unlike the other tables, every weight row shows its own date and gets no new_day class.
		// The weight is scaled by weightFactor but not checked against any range.
		for (ReadingWeight r : values) {
			// Alternate highlight for rows
			if (highlight) {
				highlight = false;
			}
			else {
				highlight = true;
			}
			
			// Get date
			t = r.getDatetime();
			
			// Get weight
			v = r.getValue() * weightFactor;
			
			// Write row
			s += "<tr" + (highlight ? " class=\"highlight\"" : "") + ">";
			s += "<td class=\"col_date_weight\">" + dth.formatShortDate(t, false) + "</td>";
			s += "<td class=\"col_value_weight\">" + Helper.formatDouble(v) + "</td>";
			s += "</tr>";
		}
		
		s += "</table>";	
		
		return s;
	}
}
