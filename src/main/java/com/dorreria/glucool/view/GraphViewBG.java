/*
 * Shows blood-glucose readings over a date range as a graph in a WebView. The default range is the
 * 30 days ending today. The start moves to one day before the first stored reading when that
 * reading falls inside the range. loadData queries the range on a background thread into values,
 * then loads a local HTML page on the UI thread. CustomHandler is exposed to that page as
 * "handler". Its loadGraph turns values into JSON data and options and passes them back through a
 * javascript: URL. Its donePlotting closes the progress dialog and ends the loading state. Picking
 * a new range in the DateRangePicker repeats the cycle.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderBG;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.widgets.DateRangePicker;

import java.util.ArrayList;

public final class GraphViewBG extends CustomActivity {

	private DataHelperBG dh;
	private WebView webview;
	private Time currentStart;
	private Time currentEnd;
	private DateRangePicker nav;
	
	// the lite version has no graph options menu
	private boolean mIsLite = true;
	/**
	 * Blocks loadData while a load is running. Only donePlotting clears it, so until the page
	 * calls that method every later reload is skipped.
	 */
	private boolean mIsLoading = false;

	private CustomHandler handler;
	private ProgressDialog mProgressDialog;

	final int MENU_OPTIONS = 0;

	/**
	 * Filled by the background thread in loadData before the page load is posted, then read by
	 * loadGraph.
	 */
	private ArrayList<ReadingBG> values;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view_nav);

		mIsLite = Version.isLite(this);

		dh = new DataHelperBG(this);

		webview = (WebView) findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(handler, "handler");

		// set default timespan and display:
		currentEnd = Constants.getToday();
		// Example: if the first reading is 10 days old, the 30-day start lies before it, so the
		// start becomes 11 days ago.
		currentStart = DateTimeHelper.addDays(currentEnd, -30);
		ReadingBG r = dh.getFirst();
		if (r != null) {
			Time t = r.getDatetime();
			if (currentStart.before(t)) {
				currentStart = DateTimeHelper.addDays(t, -1);
			}
		}

		nav = (DateRangePicker) findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setRange(currentStart, currentEnd, false);

		((TextView) findViewById(R.id.title)).setText(R.string.glucose);

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreate on first start, but mIsLoading is already true then, so this
		// second call is skipped. Later it refreshes the graph on return, for example from the
		// graph preferences.
		loadData();
	}

	/*
	 * Creating the menu item
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Lite versions add no menu entry, and onOptionsItemSelected ignores every item for them.
		if (!mIsLite) {
			menu.add(0, MENU_OPTIONS, 0, R.string.menu_options).setIcon(android.R.drawable.ic_menu_preferences);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!mIsLite) {
			switch (item.getItemId()) {
			case MENU_OPTIONS: {
				Intent intent = new Intent(this, ViewGraphPreferences.class);
				startActivity(intent);
				break;
			}
			}
		}
		return true;
	}

	protected void loadData() {
		// avoid redundancy
		if (!mIsLoading) {
			mIsLoading = true;
			mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
			loadDialogs.add(mProgressDialog);
			Runnable r = new Runnable() {
				public void run() {
					// Runs off the UI thread so the database query does not block the screen while
					// the progress dialog shows.
					values = dh.select(
							  "datetime",
							  currentStart, currentEnd, null, null, true);
					// finally load page, on the UI thread that owns the WebView:
					runOnUiThread(new Runnable() {
						public void run() {
							webview.loadUrl("file:///android_asset/simple_graph.html");
						}
					});
				}
			};
			// now run in background and show dialog:
			Thread thread = new Thread(r);
			thread.start();
		}
	}

	public class CustomHandler {
		private WebView mAppView;

		public CustomHandler(WebView appView) {
			super();
			mAppView = appView;
		}

		/**
		 * Builds the graph data and options for the current range from values and sends both to
		 * the page's gotGraph function.
		 */
		public void loadGraph() {
			GraphDataBuilderBG builder = new GraphDataBuilderBG(GraphViewBG.this);
			builder.createJSONData(values, currentStart, currentEnd);
			builder.loadOptions(currentStart, currentEnd, null, null);
			// Data and options are passed as JavaScript literals inside the javascript: URL, which
			// the UI thread loads, as the page calls this on its own thread.
			final String url = "javascript:gotGraph(" + builder.getData().toString() + ", "
					+ builder.getOptions().toString() + ")";
			runOnUiThread(new Runnable() {
				public void run() {
					mAppView.loadUrl(url);
				}
			});
		}

		/**
		 * Ends a load cycle: closes and untracks the progress dialog and allows the next loadData
		 * call to run.
		 */
		public void donePlotting() {
			mProgressDialog.dismiss();
			loadDialogs.remove(mProgressDialog);
			mIsLoading = false;
		}

	}

	private DateRangePicker.OnChangedListener listener = new DateRangePicker.OnChangedListener() {
		// Stores the new range before reloading. If a load is still running, loadData skips this
		// call and the shown graph keeps its earlier data.
		public void onChanged(Time start, Time end) {
			currentStart = start;
			currentEnd = end;
			loadData();
		}
	};

}
