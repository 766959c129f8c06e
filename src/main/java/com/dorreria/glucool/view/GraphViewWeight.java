/*
 * Shows a web-page chart of weight readings over a date range chosen in a DateRangePicker.
 * onCreate sets the first range and registers a CustomHandler with the WebView as "handler". Then
 * loadData, or the lite notice followed by loadData, fills values on a background thread and loads
 * simple_graph.html. The page calls loadGraph to receive the data and options, then calls
 * donePlotting to close the progress dialog. values, currentStart, currentEnd and mProgressDialog
 * are the state these steps share.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderWeight;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperWeight;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingWeight;
import com.dorreria.glucool.widgets.DateRangePicker;

import java.util.ArrayList;

public final class GraphViewWeight extends CustomActivity {

	
	/**
	 * Set from Version.isLite in onCreate; in lite mode, sample weights are plotted and the first
	 * stored reading is never queried.
	 */
	private boolean mIsLite = true;
	private DateRangePicker nav;
	private DataHelperWeight dh;
	/**
	 * Written by the loader thread before the page is loaded, and read by loadGraph.
	 */
	private ArrayList<ReadingWeight> values;
	private WebView webview;
	private CustomHandler	handler;

	private Time currentStart;
	private Time currentEnd;

	private ProgressDialog mProgressDialog;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view_nav);

		dh = new DataHelperWeight(this);
		 mIsLite = Version.isLite(this);
		webview = (WebView)findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(handler, "handler");
		
		currentEnd = Constants.getToday();
		// The full version defaults to the 100 days up to today. If the first stored weight is
		// later than that start, the start becomes the day before that weight. Lite always uses 90
		// days.
		currentStart = DateTimeHelper.addDays(currentEnd, -100);
		if (mIsLite){
			currentStart = DateTimeHelper.addDays(currentEnd, -90);
		} else {
			ReadingWeight r = dh.getFirst();
			if (r != null) {
				Time t = r.getDatetime();
				if (currentStart.before(t)) {
					currentStart = DateTimeHelper.addDays(t, -1);
				}
			}
		}
		((TextView)findViewById(R.id.title)).setText(R.string.weight);
		nav = (DateRangePicker)findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setRange(currentStart, currentEnd, false);
		// In lite mode, loading waits for the sample-graph notice to be dismissed.
		if (mIsLite){
			showLiteGraphWeightDialog();
		} else {
			loadData();
		}
	}
	
	protected void showLiteGraphWeightDialog() {
		DialogMessage d = new DialogMessage(this);
				d.showMessage(R.string.sample_weight_graph, R.string.sample_weight_graph_message);
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog){
				loadData();
			}
		});
		
		
	}
	
	private DateRangePicker.OnChangedListener listener = new DateRangePicker.OnChangedListener() {
		public void onChanged(Time start, Time end) {
			// Picker changes start the range one day earlier than chosen; for example, a chosen
			// start on the 10th loads from the 9th.
			currentStart = DateTimeHelper.addDays(start, -1);
			currentEnd = end;
			
			loadData();
		}
	};
	
	protected void loadData() {
		// Tracked both here and in loadDialogs, so donePlotting can close it and remove it from
		// the list.
		mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
		loadDialogs.add(mProgressDialog);
		Runnable r = new Runnable() {
			public void run()
			{
				// Runs on a worker thread, so generating or querying readings does not block the
				// UI.
				if (mIsLite) {
					values = DataGenerator.generateSampleWeight(GraphViewWeight.this, currentStart, currentEnd);
				}
				else {
					values =  dh.select("datetime", currentStart, currentEnd, null);
				}
				// The WebView is used on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Loaded only after values is assigned, since the page's loadGraph call
						// reads it.
						webview.loadUrl("file:///android_asset/simple_graph.html");
					}
				});
			}
		};
		Thread thread =  new Thread(r);
        thread.start();
		
	}
	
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
           
        	GraphDataBuilderWeight gdb = new GraphDataBuilderWeight(GraphViewWeight.this);
        	// Lite and full mode reach this same call, so sample and stored weights are built with
        	// identical extra arguments.
        	gdb.createJSONData(values, currentStart, currentEnd, true, 187.0d);
        	gdb.loadOptions(currentStart, currentEnd, null, null);
        	// Builds a javascript: URL that calls gotGraph with the data and options in their
        	// toString form.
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
        	// Closes the dialog opened by the latest loadData and removes it from loadDialogs.
        	mProgressDialog.dismiss();
        	loadDialogs.remove(mProgressDialog);
        }
	}

	

}
