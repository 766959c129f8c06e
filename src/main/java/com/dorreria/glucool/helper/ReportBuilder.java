/*
 * Builds an HTML report from glucose, insulin, blood pressure and weight readings for a time
 * range. Each data set becomes graph data, graph options and a table, and these are put, with
 * computed averages, into the placeholders of an asset template. In the regular build the
 * constructor starts a callback chain: glucose, then insulin, blood pressure and weight, where a
 * disabled step passes straight to the next and the last step writes the file. In the lite build,
 * generated sample data is used and every step runs synchronously. The page is saved to
 * app-private storage and to external storage, and then the optional listener is notified.
 */
package com.dorreria.glucool.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderBG;
import com.dorreria.glucool.GraphDataBuilderBP;
import com.dorreria.glucool.GraphDataBuilderInsulin;
import com.dorreria.glucool.GraphDataBuilderWeight;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingWeight;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ReportBuilder {
	
	/**
	 * One name serves as the template asset, the private output file and the external-storage copy
	 * that getUri points to.
	 */
	public static final String FILENAME = "glucool_report.html"; 
	
	private CustomActivity context;
	private TranslationHelper trans;
	private DateTimeHelper dth;
	private HTMLHelper htmlHelper;
	
	private GraphDataBuilderBG builderBG;
	private GraphDataBuilderInsulin builderInsulin;
	private GraphDataBuilderBP builderBP;
	private GraphDataBuilderWeight builderWeight;
	
	private Time start;
	private Time end;

	/**
	 * Rebuilt from the template on each updateFile call, so nothing from an earlier run carries
	 * over.
	 */
	private String html = "";
	private ArrayList<ReadingBG> valuesBG = new ArrayList<ReadingBG>();
	private ArrayList<ReadingInsulin> valuesInsulin = new ArrayList<ReadingInsulin>();
	private ArrayList<ReadingBP> valuesBP = new ArrayList<ReadingBP>();
	private ArrayList<ReadingWeight> valuesWeight = new ArrayList<ReadingWeight>();
	
	/**
	 * Each flag decides whether its section is loaded and whether its placeholders get real
	 * content or empty fallbacks; the glucose section has no flag here and is built in every case.
	 */
	private boolean includeInsulin = true;
	private boolean includeBP = true;
	private boolean includeWeight = true;
	
	/**
	 * Averages start at 0 and updateFile prints the NA string for any average still at 0, so a
	 * section without readings shows NA instead of a number.
	 */
	private double avgWeekBG = 0, avgMonthBG = 0, avgAllBG = 0;
	private double avgAllSys = 0, avgAllDia = 0, avgAllRate = 0;
	private double avgMonthSys = 0, avgMonthDia = 0, avgMonthRate = 0;
	private double avgWeekSys = 0, avgWeekDia = 0, avgWeekRate = 0;
	/**
	 * Read from settings once and applied only when glucose averages are printed; the averages
	 * themselves are computed from the raw reading values.
	 */
	private double bgFactor = 1;

	/**
	 * Notified after both copies of the report are written; may be null, in which case completion
	 * is silent.
	 */
	private OnLoadCompleteListener listener = null;
	
	// Constructor
	public ReportBuilder (CustomActivity context, Time start, Time end, boolean includeBG, boolean includeInsulin, boolean includeBP, boolean includeWeight, OnLoadCompleteListener listener) {
		this.context = context;
		this.listener = listener;
		trans = new TranslationHelper(context);
		dth = new DateTimeHelper(context);
		htmlHelper = new HTMLHelper(context);
		bgFactor = context.getSettings().getValuesFactor();
		this.includeInsulin = includeInsulin;
		this.includeBP = includeBP;
		this.includeWeight = includeWeight;
		
		builderBG = new GraphDataBuilderBG(context);
		builderInsulin = new GraphDataBuilderInsulin(context);
		builderBP = new GraphDataBuilderBP(context);
		builderWeight = new GraphDataBuilderWeight(context);
		
		this.start = start;
		this.end = end;
		
		// The lite build forces blood pressure and weight on, whatever was passed, but leaves
		// includeInsulin as given. Loading is synchronous there, so the file is written and the
		// listener may fire before the constructor returns.
		if (Version.isLite(context)) {
			// sample data
			this.includeBP = true;
			this.includeWeight = true;
			loadSampleData();
		}
		else {
			// regular report
			loadBG();
		}
	}
	
	/**
	 * Fills all four data sets from DataGenerator whatever the flags say, so the flags only decide
	 * which sections are shown. On an IOException the message is shown as a toast and the listener
	 * is not called.
	 */
	private void loadSampleData() {
		valuesBG = DataGenerator.generateSampleBGData(context, start, end);
		builderBG.createJSONData(valuesBG, start, end);
		builderBG.loadOptions(start, end, null, null);
		updateAveragesBG();
		
		valuesInsulin = DataGenerator.generateSampleInsulinData(context, start, end);
		builderInsulin.createJSONData(valuesInsulin, start, end);
		builderInsulin.loadOptions(start, end, null, null);

		valuesBP = DataGenerator.generateSampleBPData(context, start, end);
		builderBP.createJSONData(valuesBP, start, end);
		builderBP.loadOptions(start, end, null, null);
		updateAveragesBP();

		valuesWeight = DataGenerator.generateSampleWeight(context, start, end);
		builderWeight.createJSONData(valuesWeight, start, end, true, 187);
		builderWeight.loadOptions(start, end, null, null);
		
		try {
			updateFile();
		}
		catch(IOException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
	}
	
	/**
	 * First link of the chain. createJSONData and loadOptions must run before updateFile, because
	 * updateFile reads getData and getOptions from each builder. Averages are computed here,
	 * before the chain moves on to insulin.
	 */
	private void loadBG() {
		builderBG.load(start, end, new GraphDataBuilderBG.OnLoadCompleteListener() {
			public void onLoadComplete(ArrayList<ReadingBG> values) {
				valuesBG = values;
				builderBG.createJSONData(values, start, end);
				builderBG.loadOptions(start, end, null, null);
				
				updateAveragesBG();
				
				loadInsulin();
			}
		});
	}
	
	/**
	 * When insulin is excluded, valuesInsulin stays an empty list and the chain continues directly
	 * to blood pressure.
	 */
	private void loadInsulin () {
		if (!includeInsulin) {
			loadBP();			
		}
		else {
			builderInsulin.load(start, end, new GraphDataBuilderInsulin.OnLoadCompleteListener() {
				public void onLoadComplete(ArrayList<ReadingInsulin> values) {
					valuesInsulin = values;
					builderInsulin.createJSONData(values, start, end);
					builderInsulin.loadOptions(start, end, null, null);
					
					loadBP();
				}
			});
		}
	}
	
	/**
	 * Averages are updated only when blood pressure is loaded, so an excluded section keeps all
	 * nine averages at 0 and they print as NA.
	 */
	private void loadBP() {
		if (!includeBP) {
			loadWeight();
		}
		else {
			builderBP.load(start, end, new GraphDataBuilderBP.OnLoadCompleteListener() {
				public void onLoadComplete(ArrayList<ReadingBP> values) {
					valuesBP = values;
					builderBP.createJSONData(values, start, end);
					builderBP.loadOptions(start, end, null, null);
					
					updateAveragesBP();
					
					loadWeight();
				}
			});
		}
	}

	/**
	 * Last link: both branches end in updateFile. A write failure is shown as a toast and the
	 * listener is not called.
	 */
	private void loadWeight() {
		if (!includeWeight) {
			try {
				updateFile();
			}
			catch(IOException e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
		}
		else {
			builderWeight.load(start, end, new GraphDataBuilderWeight.OnLoadCompleteListener() {
				public void onLoadComplete(ArrayList<ReadingWeight> values) {
					valuesWeight = values;
					builderWeight.createJSONData(values, start, end);
					builderWeight.loadOptions(start, end, null, null);
					
					try {
						updateFile();
					}
					catch(IOException e) {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
						return;
					}
				}
			});
		}
	}
	
	// Internal methods

	private void updateFile () throws IOException {
		// The template is translated first so the T_ tokens are resolved; then each V_ token is
		// replaced. String.replace substitutes every occurrence, so one token may appear several
		// times.
		InputStream is = context.getAssets().open(FILENAME);
		html = FileHelper.convertStreamToString(is);
		html = trans.translate(html);
		
		// Glucose data
		html = html.replace("V_GRAPH_DATA_BG", builderBG.getData().toString());
		html = html.replace("V_GRAPH_OPTIONS_BG", builderBG.getOptions().toString());
		html = html.replace("V_TABLE_BG", htmlHelper.createTableBG(valuesBG));

		// Insulin data
		html = html.replace("V_GRAPH_DATA_INSULIN", includeInsulin ? builderInsulin.getData().toString() : "[]");
		// An excluded section gets "[]" for graph data and options, an empty table and display
		// "none" to hide it; an included one gets "inline".
		html = html.replace("V_GRAPH_OPTIONS_INSULIN", includeInsulin ? builderInsulin.getOptions().toString() : "[]");
		html = html.replace("V_TABLE_INSULIN", includeInsulin ? htmlHelper.createTableInsulin(valuesInsulin) : "");
		html = html.replace("V_DISPLAY_INSULIN", includeInsulin ? "inline" : "none");

		// BP data
		html = html.replace("V_GRAPH_DATA_BP", includeBP ? builderBP.getData().toString() : "[]");
		html = html.replace("V_GRAPH_OPTIONS_BP", includeBP ? builderBP.getOptions().toString() : "[]");
		html = html.replace("V_TABLE_BP", includeBP ? htmlHelper.createTableBP(valuesBP) : "");
		html = html.replace("V_DISPLAY_BP", includeBP ? "inline" : "none");
		
		// Weight data
		html = html.replace("V_GRAPH_DATA_WEIGHT", includeWeight ? builderWeight.getData().toString() : "[]");
		html = html.replace("V_GRAPH_OPTIONS_WEIGHT", includeWeight ? builderWeight.getOptions().toString() : "[]");
		html = html.replace("V_TABLE_WEIGHT", includeWeight ? htmlHelper.createTableWeight(valuesWeight) : "");
		html = html.replace("V_DISPLAY_WEIGHT", includeWeight ? "inline" : "none");

		// Common data
		html = html.replace("V_DATE_RANGE", dth.formatShortDate(start, false) + " - " + dth.formatShortDate(end, false));
		// Unit labels follow the current settings flags: getMml picks between two glucose unit
		// strings and getKgs picks kg or lbs.
		html = html.replace("V_BG_SUB", context.getString(R.string.units) + ": " + (context.getSettings().getMml() ? context.getString(R.string.mml) : context.getString(R.string.mp) ));
		html = html.replace("V_WEIGHT_SUB", context.getString(R.string.units) + ": " + (context.getSettings().getKgs() ? context.getString(R.string.kg) : context.getString(R.string.lbs) ));
		// Only glucose averages are scaled: with avgAllBG 6 and bgFactor 2, Helper.formatDouble
		// receives 12. A zero average prints NA instead.
		html = html.replace("V_Overall_average_bg", avgAllBG == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgAllBG * bgFactor));
		html = html.replace("V_30_day_average_bg", avgMonthBG == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgMonthBG * bgFactor));
		html = html.replace("V_7_day_average_bg", avgWeekBG == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgWeekBG * bgFactor));
		// Blood pressure and rate averages are printed without any unit factor.
		html = html.replace("V_Overall_average_sys", avgAllSys == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgAllSys));
		html = html.replace("V_30_day_average_sys", avgMonthSys == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgMonthSys));
		html = html.replace("V_7_day_average_sys", avgWeekSys == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgWeekSys));
		html = html.replace("V_Overall_average_dia", avgAllDia == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgAllDia));
		html = html.replace("V_30_day_average_dia", avgMonthDia == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgMonthDia));
		html = html.replace("V_7_day_average_dia", avgWeekDia == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgWeekDia));
		html = html.replace("V_Overall_average_rate", avgAllRate == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgAllRate));
		html = html.replace("V_30_day_average_rate", avgMonthRate == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgMonthRate));
		html = html.replace("V_7_day_average_rate", avgWeekRate == 0 ? context.getString(R.string.NA) : "" + Helper.formatDouble(avgWeekRate));
		
		// MODE_PRIVATE overwrites any earlier report. getBytes uses the platform default charset.
		// If the external copy then fails, the private file is already updated but the listener is
		// skipped.
		FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        fos.write(html.getBytes());
		fos.close();
		
		saveReportBackup(html);
		
		if(listener != null) {
			listener.onLoadComplete();
		}
	}
	
	/**
	 * Writes to the external storage root only when it is writable, replacing any existing file.
	 * Otherwise it throws IOException, which the callers turn into a toast.
	 */
	private void saveReportBackup (String html) throws IOException {
	    File root = Environment.getExternalStorageDirectory();
	    boolean ok = false;
	    if (root.canWrite()) {
	        File f = new File(root, FILENAME);
	        FileWriter fw = new FileWriter(f);
	        BufferedWriter out = new BufferedWriter(fw);
	        out.write(html);
	        out.close();
	        ok = true;
	    }
	    
	    if (!ok) {
	    	throw new IOException("Error saving report to SD card: ");
	    }
	}

	/**
	 * Points at the copy that saveReportBackup writes; it does not check that the file exists.
	 */
	public static Uri getUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), FILENAME));
	}
	
	// Calculate averages
	protected void updateAveragesBG () {
		// A single pass adds every reading to the overall sums, and to the week and month sums
		// when dth reports it falls in that window. Example: 5 three days ago and 7 twenty days
		// ago, both in the past month, give overall 6, month 6 and week 5. Because of the nesting,
		// week is set only when month has readings. An average that is not set keeps its previous
		// value.
		double sumWeek = 0, sumAll = 0, sumMonth = 0;
		int countWeek = 0, countMonth = 0, countAll = 0;
		for (ReadingBG r : valuesBG) {
			double v = r.getValue();
			sumAll += v;
			countAll++;
			
			Time t = r.getDatetime();
			if (dth.isInPastWeek(t)) {
				sumWeek += v;
				countWeek++;
			}
			if (dth.isInPastMonth(t)) {
				sumMonth += v;
				countMonth++;
			}
		}
		if (countAll > 0) {
			avgAllBG = Helper.div(sumAll,countAll);
			if (countMonth > 0) {
				avgMonthBG = Helper.div(sumMonth,countMonth);
				if (countWeek > 0) {
					avgWeekBG = Helper.div(sumWeek, countWeek);
				}
			}
		}
	}
	
	/**
	 * The three counters in each window always increase together, so the systolic count decides
	 * whether all three averages are computed. Example: systolic 120 and 130 give an overall
	 * average of 125.
	 */
	protected void updateAveragesBP () {
		double sumWeekSys = 0, sumAllSys = 0, sumMonthSys = 0;
		double sumWeekDia = 0, sumAllDia = 0, sumMonthDia = 0;
		double sumWeekRate = 0, sumAllRate = 0, sumMonthRate = 0;
		int countWeekSys = 0, countMonthSys = 0, countAllSys = 0;
		int countWeekDia = 0, countMonthDia = 0, countAllDia = 0;
		int countWeekRate = 0, countMonthRate = 0, countAllRate = 0;
		
		for (ReadingBP r : valuesBP) {
			int sys = r.getSys();
			int dia = r.getDia();
			int rate = r.getRate();
			
			sumAllSys += sys;
			sumAllDia += dia;
			sumAllRate += rate;
			countAllSys++;
			countAllDia++;
			countAllRate++;
			
			Time t = r.getDatetime();
			if (dth.isInPastWeek(t)) {
				sumWeekSys += sys;
				sumWeekDia += dia;
				sumWeekRate += rate;
				countWeekSys++;
				countWeekDia++;
				countWeekRate++;
			}
			if (dth.isInPastMonth(t)) {
				sumMonthSys += sys;
				sumMonthDia += dia;
				sumMonthRate += rate;
				countMonthSys++;
				countMonthDia++;
				countMonthRate++;
			}
		}
		if (countAllSys > 0) {
			avgAllSys = Helper.div(sumAllSys,countAllSys);
			avgAllDia = Helper.div(sumAllDia, countAllDia);
			avgAllRate = Helper.div(sumAllRate, countAllRate);
			if (countMonthSys > 0) {
				avgMonthSys = Helper.div(sumMonthSys, countMonthSys);
				avgMonthDia = Helper.div(sumMonthDia, countMonthDia);
				avgMonthRate = Helper.div(sumMonthRate, countMonthRate);
				if (countWeekSys > 0) {
					avgWeekSys = Helper.div(sumWeekSys, countWeekSys);
					avgWeekDia = Helper.div(sumWeekDia, countWeekDia);
					avgWeekRate = Helper.div(sumWeekRate, countWeekRate);
				}
			}
		}
	}
	
	// -------
	// LISTENERS
	// -------
	
	public interface OnLoadCompleteListener {
		/**
		 * Called once, after the report is saved to both private and external storage.
		 */
		void onLoadComplete();
	}
}
