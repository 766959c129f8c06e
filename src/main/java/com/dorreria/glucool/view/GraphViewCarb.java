package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderCarb;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.widgets.DateRangePicker;

import java.util.ArrayList;

/**
 * This class is responsible for drawing the daily carbohydrate graph
 */
public final class GraphViewCarb extends CustomActivity {

	/**
	 * The UI-element that lets you set the current date range
	 */
	private DateRangePicker nav;

	/**
	 * Start and end of the current date range
	 */
	private Time currentStart;
	private Time currentEnd;

	/**
	 * Is this the lite-version?
	 */
	private boolean mIsLite = true;

	/**
	 * The object that provides access to the database
	 */
	private DataHelperCarb dh;

	/**
	 * The array with the newly fetched data
	 */
	private ArrayList<ReadingCarb> values;

	/**
	 * Surface for the graph
	 */
	private WebView webview;

	/**
	 * Handler for the graph (does the Data processing)
	 */
	private CustomHandler handler;

	/**
	 * The "loading data..." alert dialog
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view_nav);

		mIsLite = Version.isLite(this);

		dh = new DataHelperCarb(this);

		webview = (WebView) findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The page script reaches loadGraph and donePlotting through the name "handler".
		webview.addJavascriptInterface(handler, "handler");

		currentEnd = Constants.getToday();
		// The default range is the last 30 days, ending today.
		currentStart = DateTimeHelper.addDays(currentEnd,-30);

		// get the earliest date in the log
		ReadingCarb r = dh.getFirst();
        if (r != null) {
        	// and if the current start is before the earliest
        	// record, set it one day before that record
			Time t = r.getDatetime();
			// A first reading on day 85, with a start on day 70, moves the start to day 84. With
			// an empty log r is null and the 30-day range stays.
			if(currentStart.before(t)) {
				currentStart = DateTimeHelper.addDays(t,-1);
			}
		}

		((TextView) findViewById(R.id.title)).setText(R.string.carbs_daily_total);

		nav = (DateRangePicker) findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setRange(currentStart, currentEnd, false);
		
		// In lite mode loading waits until the sample notice is dismissed.
		if(mIsLite) {
			showLiteGraphCarbDialog();
		} else {
			loadData();
		}
	}

	private DateRangePicker.OnChangedListener listener = new DateRangePicker.OnChangedListener() {
		@Override
		public void onChanged(Time start, Time end) {
			currentStart = start;
			currentEnd = end;
			loadData();
		}
	};

	/**
	 * Load the sample dialog (for GlucoolLite)
	 */
	protected void showLiteGraphCarbDialog() {
		DialogMessage d = new DialogMessage(this);
		d.showMessage(R.string.sample_carb_graph, R.string.sample_carb_graph_message);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadData();
			}
		});
	}
	
	/**
	 * Reload the graph whenever the activity comes to the foreground
	 */
	@Override
 	public void onResume(){
		// onResume also runs right after onCreate. In that case a load is already pending, so the
		// guard drops this call.
		super.onResume();
		loadData();
 	}
	
	/**
	 * True from the start of a load until the page calls donePlotting. While it is true, every
	 * loadData call is ignored, including range changes from the picker.
	 */
	private boolean mIsLoading = false;
	/**
	 * Load the data <br/>
	 * <br/>
	 * Note: Data processing is done in the background to avoid ANR<br/>
	 * The webview calls the <code>loadGraph</code>-function in the<br/>
	 * attached handler and gets the data via a JavaScriptInterface<br/>
	 */
	protected void loadData() {

		if(!mIsLoading) {

			// Keep track of this, so we don't recall it
			mIsLoading = true;

			mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
			loadDialogs.add(mProgressDialog);

			Runnable r = new Runnable() {

				@Override
				public void run() {
					// query the sqlite database
					if(mIsLite) {
						// Sample data is built for the current range.
						values = DataGenerator.generateSampleCarbData(GraphViewCarb.this,currentStart,currentEnd);
					} else {
						// Readings are summed per day, so each graph point is one daily total.
						values = DataHelperCarb.getSumByDay(dh.select("datetime",currentStart,currentEnd,null));
					}

					 // values must be set before the page loads, because the page then calls
					 // loadGraph, which reads it. The WebView is used on the UI thread.
					 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webview.loadUrl("file:///android_asset/simple_graph.html");
						}
					 });
				}
			};

			Thread thread = new Thread(r);
			thread.start();
		}
	}

	/**
	 * Javascript Interface. Handles communication with JS-script
	 */
	public class CustomHandler {

		private WebView mAppView;

		public CustomHandler(WebView appView) {
			mAppView = appView;
		}

		//JS needs OK to start plotting
		public void loadGraph() {
			// setup the data for the graph 
			GraphDataBuilderCarb gdb = new GraphDataBuilderCarb(GraphViewCarb.this);
			gdb.createJSONData(values,currentStart,currentEnd);
			gdb.loadOptions(currentStart,currentEnd,null,null);

			// The page calls this on its own thread; the WebView is used on the UI thread.
			final String url = "javascript:gotGraph("+ gdb.getData().toString() +", "+ gdb.getOptions().toString() +")";
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppView.loadUrl(url);
				}
			});
		}

		/**
		 * Close the "loading data..."-pleasewait message
		 */
		public void donePlotting() {
			mProgressDialog.dismiss();
			loadDialogs.remove(mProgressDialog);
			// The guard is cleared only after drawing ends, so the next change or resume can load
			// again.
			mIsLoading = false;
		}
	}
}
