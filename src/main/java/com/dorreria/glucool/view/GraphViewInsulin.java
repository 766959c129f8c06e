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
import com.dorreria.glucool.GraphDataBuilderInsulin;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.widgets.DateRangePicker;

import java.util.ArrayList;

/**
 * This class is responsible for drawing the insulin line graph
 */
public final class GraphViewInsulin extends CustomActivity {

	/**
	 * Id of the single menu item, checked in onOptionsItemSelected.
	 */
	private final int MENU_OPTIONS = 0;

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
	private DataHelperInsulin dh;

	/**
	 * The array with the newly fetched data
	 */
	private ArrayList<ReadingInsulin> values;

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

		dh = new DataHelperInsulin(this);
		mIsLite = Version.isLite(this);

		webview = (WebView) findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The page script reaches loadGraph and donePlotting through the name "handler".
		webview.addJavascriptInterface(handler, "handler");

		currentEnd = Constants.getToday();
		// The default range is the last 30 days, ending today.
		currentStart = DateTimeHelper.addDays(currentEnd,-30);

		// get the earliest date in the log
		ReadingInsulin r = dh.getFirst();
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

		((TextView) findViewById(R.id.title)).setText(R.string.insulin);

		nav = (DateRangePicker) findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setRange(currentStart, currentEnd, false);

		// In lite mode loading waits until the sample notice is dismissed.
		if(mIsLite) {
			showLiteGraphInsulinDialog();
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
	protected void showLiteGraphInsulinDialog() {
		DialogMessage d = new DialogMessage(this);
		d.showMessage(R.string.sample_insulin_graph, R.string.sample_insulin_graph_message);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadData();
			}
		});
	}
/**
 * Support for going back from overlapping graph-options activity
 */
@Override
public void onRestart(){
	// onRestart runs when this activity returns after being stopped, for example after
	// ViewInsulinGraphPreferences closes, so the graph is reloaded then.
	super.onRestart();
	loadData();
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_OPTIONS, 0, R.string.menu_options).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == MENU_OPTIONS) {
			// The options screen covers this activity, and coming back from it leads to onRestart
			// and a reload.
			startActivity(new Intent(this,ViewInsulinGraphPreferences.class));
		}
		return true;
	}

	/**
	 * Load the data <br/>
	 * <br/>
	 * Note: Data processing is done in the background to avoid ANR<br/>
	 * The webview calls the <code>loadGraph</code>-function in the<br/>
	 * attached handler and gets the data via a JavaScriptInterface<br/>
	 */
	protected void loadData() {
        // This method has no loading guard. Each call shows a new progress dialog and starts a new
        // thread.
        mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
        loadDialogs.add(mProgressDialog);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// query the sqlite database
				if(mIsLite) {
					values = DataGenerator.generateSampleInsulinData(GraphViewInsulin.this,currentStart,currentEnd);
				} else {
					values = dh.select("datetime",currentStart,currentEnd,null);
				}
				// values must be set before the page loads, because the page then calls loadGraph,
				// which reads it. The WebView is used on the UI thread.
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

		/**
		 * JS-Script tells us it's time to start drawing the graph
		 */
		public void loadGraph() {
			// setup the data for the graph
			GraphDataBuilderInsulin gdb = new GraphDataBuilderInsulin(GraphViewInsulin.this);
			gdb.createJSONData(values,currentStart,currentEnd);
			gdb.loadOptions(currentStart,currentEnd,null,null);

			// Data and options are passed as JSON text, in that order, to the page's gotGraph
			// function, loaded on the UI thread.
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
