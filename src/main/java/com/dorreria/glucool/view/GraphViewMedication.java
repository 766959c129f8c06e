/*
 * Shows a web-page chart of medication readings over a date range chosen in a DateRangePicker.
 * onCreate picks the first range, wires the picker and registers a CustomHandler with the WebView
 * under the name "handler". loadData runs on create (or after the lite notice closes), on restart
 * and on every range change: it fills values on a background thread and then loads
 * simple_graph.html. The page then calls back into the handler: loadGraph passes values and the
 * current range to the page's gotGraph function, and donePlotting closes the progress dialog that
 * loadData opened.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderMedication;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperMedication;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.widgets.DateRangePicker;

import java.util.ArrayList;

public final class GraphViewMedication extends CustomActivity {

	
	/**
	 * Replaced in onCreate by Version.isLite; when true, sample readings are generated instead of
	 * stored ones, and a notice is shown before the first load.
	 */
	private boolean mIsLite = true;
	private DateRangePicker nav;
	private DataHelperMedication dh;
	/**
	 * Written by the loader thread before the graph page is loaded, and read by
	 * CustomHandler.loadGraph when the page asks for data.
	 */
	private ArrayList<ReadingMedication> values;
	private WebView webview;
	private CustomHandler	handler;

	/**
	 * The range shown in the chart, set in onCreate and by the picker listener, and read by both
	 * the loader thread and loadGraph.
	 */
	private Time currentStart;
	private Time currentEnd;

	/**
	 * Opened by each loadData call and closed by donePlotting once the page reports the chart is
	 * drawn.
	 */
	private ProgressDialog mProgressDialog;

	final private int MENU_OPTIONS = 0;


	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view_nav);

		dh = new DataHelperMedication(this);
		 mIsLite = Version.isLite(this);
		webview = (WebView)findViewById(R.id.web);
		handler = new CustomHandler(webview);
		// JavaScript must be on for the page to reach the handler, which it finds under the name
		// "handler".
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(handler, "handler");
		
		currentEnd = Constants.getToday();
		// The default range is the 30 days up to today. If the first stored reading is later than
		// that start, the start becomes the day before it. For example, a first reading 10 days
		// ago gives a start 11 days ago, which trims the empty leading days.
		currentStart = DateTimeHelper.addDays(currentEnd, -30);
		ReadingMedication r = dh.getFirst();
		if (r != null) {
			Time t = r.getDatetime();
			if (currentStart.before(t)) {
				currentStart = DateTimeHelper.addDays(t, -1);
			}
		}
		((TextView)findViewById(R.id.title)).setText(R.string.medication);
		nav = (DateRangePicker)findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setRange(currentStart, currentEnd, false);
		
		// In lite mode, the data load waits until the sample-graph notice is dismissed.
		if (mIsLite){
			showLiteGraphMedicationDialog();
		} else {
			loadData();
		}
		

	}
	
	protected void showLiteGraphMedicationDialog() {
		DialogMessage d = new DialogMessage(this);
		d.showMessage(R.string.sample_medication_graph, R.string.sample_medication_graph_message);
		// loadData runs from the dismiss listener, so the chart is loaded only after the user
		// closes the message.
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog){
				loadData();
			}
		});
		
		
	}
	public void onRestart()
	{
		super.onRestart();
		// Rebuilds the chart when the user comes back, for example from the preferences screen
		// opened from the menu.
		loadData();
	}	
	/**
	 * Each picker change stores the new range exactly as given and reloads the chart.
	 */
	private DateRangePicker.OnChangedListener listener = new DateRangePicker.OnChangedListener() {
		public void onChanged(Time start, Time end) {
			currentStart = start;
			currentEnd = end;
			loadData();
		}
	};
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, MENU_OPTIONS, 0, R.string.menu_options)
	    	.setIcon(android.R.drawable.ic_menu_preferences);
	    return true;
	}
	
	/**
	 * Only MENU_OPTIONS is handled, and it opens the medication graph preferences; true is
	 * returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {

		case MENU_OPTIONS:
		    Intent intent = new Intent(this, ViewMedicationGraphPreferences.class);
			startActivity(intent);
			
			
			break;
		}		
	    return true;
	}
	
	protected void loadData() {
		// The dialog is kept both in mProgressDialog and in loadDialogs, so donePlotting can close
		// it and remove it from the list.
		mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
		loadDialogs.add(mProgressDialog);
		Runnable r = new Runnable() {
			public void run()
			{
				// Runs off the UI thread, so the query or the sample generation does not block the
				// screen.
				if (mIsLite){
					values = DataGenerator.generateSampleMedicationData(GraphViewMedication.this, currentStart, currentEnd);
				} else {
					values =  dh.select("datetime", currentStart, currentEnd, null);
				}
				// The WebView is used on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// The page is loaded only after values is set, because the page's call to
						// loadGraph reads it.
						webview.loadUrl("file:///android_asset/simple_graph.html");
					}
				});
			}
		};
		Thread thread =  new Thread(r);
        thread.start();
		
	}
	
	/**
	 * Object exposed to the page's JavaScript; its public methods are the callbacks the graph page
	 * invokes.
	 */
	public class CustomHandler  {

		private WebView mAppView;

        /**
         * Constructor.
         *
         * @param appView
         */
        public CustomHandler(WebView appView) {
                mAppView = appView;
        }
      
        /**
         *  Functions exposed to javascript.
         */
        public  void loadGraph(){
           
        	// Builds the chart data from values and the current range, then builds the options for
        	// the same range with two null arguments.
        	GraphDataBuilderMedication gdb = new GraphDataBuilderMedication(GraphViewMedication.this);
        	gdb.createJSONData(values, currentStart, currentEnd);
        	gdb.loadOptions(currentStart, currentEnd, null, null);
        	// The result is a javascript: URL that calls gotGraph(data, options) with the toString
        	// form of both builder outputs.
        	String javascript="javascript:gotGraph(";
        	javascript += gdb.getData().toString()+", ";
        	javascript += gdb.getOptions().toString()+ ")";
        	// The page calls this on its own thread; the WebView is used on the UI thread.
        	final String url = javascript;
        	runOnUiThread(new Runnable() {
        		public void run() {
        			mAppView.loadUrl(url);
        		}
        	});
        }
        public  void donePlotting(){
        	// Closes the dialog of the most recent loadData call and removes it from loadDialogs.
        	mProgressDialog.dismiss();
        	loadDialogs.remove(mProgressDialog);
        }
	}

	

}
