package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderBPPie;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.BPTypeSelectDialog;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.dialogs.TimespanSelectDialog;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBP;

import java.util.ArrayList;

/**
 * This class is responsible for drawing the blood pressure pie chart
 */
public final class GraphViewBPPie extends CustomActivity {

	/**
	 * The object that provides access to the database
	 */
	private DataHelperBP dh;

	/**
	 * Gateway to the current settings
	 */
	private Settings mSettings;

	/**
	 * The array with the newly fetched data
	 */
	private ArrayList<ReadingBP> values;

	/**
	 * Surface for the graph
	 **/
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
	 * Is this about the systolic component?<br/> 
	 * If <code>false</code>, it's about diastolic BP
	 */
	private boolean mIsSys = true;

	/**
	 * Is this the lite-version?<br />
	 * If <code>true</code> don't fetch data from DB but
	 * use an in-app data-generator
	 */
	private boolean mIsLite = true;

	/**
	 * The dialog (menu) to select the desired time-span
	 */
	private TimespanSelectDialog mTimespanSelectDialog;

	/**
	 * The dialog (menu) to select if systolic or diastolic
	 * information should be shown.
	 */
	private BPTypeSelectDialog mBPTypeSelectDialog;

	/**
	 * The selected time span (defaults to week)
	 */
	private Constants.TimeSpan mTimeSpan;

	/**
	 * The textfield for the header (systolic/diastolic)
	 */
	private TextView mHeader;

	/**
	 * The textfield for the subheader (timespan)
	 */
	private TextView mSubHeader;

	/**
	 * The listener for the menu (to load the pie)
	 */
	private TimespanSelectDialog.OnChangedListener timeSpanListener = new TimespanSelectDialog.OnChangedListener() {
		// Each change is saved, reloaded and shown in the headers.
		@Override
		public void onChanged(Constants.TimeSpan timeSpan) {
			mTimeSpan = timeSpan;
			// Save the Value
			mSettings.setPieTimeSpan(timeSpan.ordinal());
			loadData();
			updateDisplay();
		}
	};

	/**
	 * The listener for the menu (to load the pie)
	 */
	private BPTypeSelectDialog.OnChangedListener bpTypeListener = new BPTypeSelectDialog.OnChangedListener() {
		@Override
		public void onChanged(boolean isSys) {
			mIsSys = isSys;
			// Save the Value
			mSettings.setBPPieIsSys(isSys);
			// loadData returns once its thread has started, so the headers change before the new
			// chart is drawn.
			loadData();
			updateDisplay();
		}
	};
	/**
	 * Menu item ids must differ because onOptionsItemSelected tells the items apart only by id.
	 */
	private final int MENU_TIMESPAN = 0;
	private final int MENU_TYPE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view_header);

		mSettings = getSettings();
		mIsLite = Version.isLite(this);

		// get the type Value
		mIsSys = mSettings.getBPPieIsSys();

		// get the selected time span
		int timeSpanIndex = mSettings.getPieTimeSpan();
		// A stored index outside 0 to length-1 falls back to week. With three TimeSpan values, -1
		// or 3 gives week.
		if(timeSpanIndex>=0 && timeSpanIndex < Constants.TimeSpan.values().length)
		{
			mTimeSpan = Constants.TimeSpan.values()[timeSpanIndex];
		} else {
			mTimeSpan = Constants.TimeSpan.week;
		}

		// prepare the menus
		mTimespanSelectDialog = new TimespanSelectDialog(this,mTimeSpan);
		// Both dialogs are built with the values just read, so they open on the saved choice.
		mTimespanSelectDialog.setOnChangeListener(timeSpanListener);
		mBPTypeSelectDialog = new BPTypeSelectDialog(this,mIsSys);
		mBPTypeSelectDialog.setOnChangeListener(bpTypeListener);

		dh = new DataHelperBP(this);

		webview = (WebView) findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The page script reaches loadGraph and donePlotting through the name "handler".
		webview.addJavascriptInterface(handler, "handler");

		mHeader = (TextView) findViewById(R.id.header);
		mSubHeader = (TextView) findViewById(R.id.subheader);
		((TextView) findViewById(R.id.title)).setText(R.string.bpDistribution);

		// In lite mode loading waits until the sample notice is dismissed.
		if(mIsLite) {
			showLiteGraphPieDialog();
		} else {
			loadData();
		}
		
		// The headers are filled from the saved settings right away, whether or not the data has
		// arrived.
		updateDisplay();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_TIMESPAN, 0, R.string.menu_timespan).setIcon(android.R.drawable.ic_menu_recent_history);
		menu.add(0, MENU_TYPE, 0, R.string.menu_bp_type).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than MENU_TIMESPAN opens the type dialog.
		if(item.getItemId() == MENU_TIMESPAN) {
			mTimespanSelectDialog.show();
		} else {
			// Puts the current choice into the type dialog before it is shown.
			mBPTypeSelectDialog.setSys(mIsSys,false);
			mBPTypeSelectDialog.show();
		}

		return true;
	}

	/**
	 * Load the sample dialog (for GlucoolLite)
	 */
	protected void showLiteGraphPieDialog() {
		DialogMessage d = new DialogMessage(this);
		d.showMessage(R.string.sample_bp_pie, R.string.sample_bp_pie_message);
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
        mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
        loadDialogs.add(mProgressDialog);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// query the sqlite database
				if(mIsLite) {
					values = DataGenerator.generateSampleBPPieData(GraphViewBPPie.this);
				} else {
					// Unlike the line graphs, the pie selects rows by time span, not by a start
					// and end date.
					values = dh.select("datetime",mTimeSpan,null);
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

	/**
	 * Javascript Interface. Handles communication with JS-script
	 */
	public class CustomHandler {

		private WebView mAppView;

		public CustomHandler(WebView appView){
			mAppView = appView;
		}

		//JS needs OK to start plotting
		public void loadGraph() {
			// setup the data for the graph 
			GraphDataBuilderBPPie gdb = new GraphDataBuilderBPPie(GraphViewBPPie.this);
			// mIsSys is applied here, when the chart data is built, not in the query.
			gdb.createJSONData(values,mIsSys);

			 // The pie page function takes only the data, with no options argument; it is loaded
			 // on the UI thread.
			 final String url = "javascript:gotPieGraph("+ gdb.getData().toString() +")";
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


	/**
	 * The header shows the BP component and the subheader shows the time span. Runs after every
	 * menu change.
	 */
	protected void updateDisplay() {
		mHeader.setText(mIsSys ? R.string.systolic : R.string.diastolic);
		mSubHeader.setText(Helper.getTimeSpanString(this,mTimeSpan));
	}
}
