package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderBP;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.widgets.DateRangePicker;

import java.util.ArrayList;

/**
 * This class is responsible for drawing the blood pressure line graph
 */
public final class GraphViewBP extends CustomActivity {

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
	private DataHelperBP dh;

	/**
	 * The array with the newly fetched data
	 */
	private ArrayList<ReadingBP> values;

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

    /**
     * Sets up the page bridge and the date range, then loads the data. In the lite version loading
     * waits until the sample notice is closed.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.graph_view_nav);

		// Keeps the soft keyboard hidden whenever this window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dh = new DataHelperBP(this);
		mIsLite = Version.isLite(this);

		webview = (WebView) findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The page script reaches loadGraph and donePlotting through the name "handler", so this
		// name must match the script.
		webview.addJavascriptInterface(handler, "handler");

		currentEnd = Constants.getToday();
		// The default range is the last 30 days, ending today.
		currentStart = DateTimeHelper.addDays(currentEnd,-30);

		// get the earliest date in the log
		ReadingBP r = dh.getFirst();
        if (r != null) {
			// and if the current start is before the earliest
			// record, set it one day before that record
			Time t = r.getDatetime();
			// Pulls the start up to the data. If today is day 100, the start is day 70; a first
			// reading on day 85 moves the start to day 84. With an empty log r is null and the
			// 30-day range stays.
			if(currentStart.before(t)) {
				currentStart = DateTimeHelper.addDays(t,-1);
			}
		}

		((TextView) findViewById(R.id.title)).setText(R.string.blood_pressure);

		nav = (DateRangePicker) findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setRange(currentStart, currentEnd, false);

		// Loading starts only when the notice is dismissed, so the sample notice and the progress
		// dialog never show at the same time.
		if(mIsLite) {
			showLiteGraphBPDialog();
		} else {
			loadData();
		}
    }

	/**
	 * Called when the date selection was changed
	 */
	private DateRangePicker.OnChangedListener listener = new DateRangePicker.OnChangedListener() {
		@Override
		public void onChanged(Time start, Time end) {
			// The new range is stored before loading because the background load and loadGraph
			// both read these fields.
			currentStart = start;
			currentEnd = end;
			loadData();
		}
	};

	/**
	 * Load the sample dialog (for GlucoolLite)
	 */
	protected void showLiteGraphBPDialog() {
		DialogMessage d = new DialogMessage(this);
		d.showMessage(R.string.sample_bp_graph, R.string.sample_bp_graph_message);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadData();
			}
		});
	}

	/**
	 * Load the data <br/>
	 * <br/>
	 * Note: Data processing is done in the background to avoid ANR<br/>
	 * The webview calls the <code>loadGraph</code>-function in the<br/>
	 * attached handler and gets the data via a JavaScriptInterface<br/>
	 */
	protected void loadData() {
        // This dialog stays up until the page script calls donePlotting.
        mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
        loadDialogs.add(mProgressDialog);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// query the sqlite database
				if(mIsLite) {
					// Sample data is built for the current range, so it follows the picker like
					// real data does.
					values = DataGenerator.generateSampleBPData(GraphViewBP.this,currentStart,currentEnd);
				} else {
					values = dh.select("datetime",currentStart,currentEnd,null);
				}
				 // values must be set before the page load starts, because the loaded page calls
				 // loadGraph, which reads values. The WebView is used on the UI thread.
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
			GraphDataBuilderBP gdb = new GraphDataBuilderBP(GraphViewBP.this);
			gdb.createJSONData(values,currentStart,currentEnd);
			gdb.loadOptions(currentStart,currentEnd,null,null);

			// Data and options are turned into JSON text and passed, in that order, as the two
			// arguments of the page's gotGraph function, loaded on the UI thread.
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
		}
	}
}
