/*
 * Shows how blood-glucose readings are distributed, as a pie chart in a WebView, over a time span
 * chosen in a TimespanPicker and kept in the settings. In the lite version a message appears
 * first, and generated sample data is loaded after it is dismissed. Otherwise the stored readings
 * of the span are loaded at once. Each load fills values on a background thread, then loads a
 * local HTML page on the UI thread. CustomHandler is exposed to that page as "handler": loadGraph
 * sends the pie data to it, and donePlotting closes the progress dialog.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderBGPie;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataGenerator;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.widgets.TimespanPicker;

import java.util.ArrayList;

public final class GraphViewBGPie extends CustomActivity {

	private CustomHandler handler;
	private Constants.TimeSpan mTimeSpan;

	private Settings mSettings;
	private DataHelperBG dh;
	
	private TimespanPicker nav;
	private WebView webview;
	// the lite version shows generated sample data
	private boolean mIsLite = true;

	private ProgressDialog mProgressDialog;
	private ArrayList<ReadingBG> values;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view_timespan);
		mSettings = getSettings();
		mIsLite = Version.isLite(this);
		
		dh = new DataHelperBG(this);
		
		webview = (WebView) findViewById(R.id.web);
		handler = new CustomHandler(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(handler, "handler");

		int timeSpanIndex = mSettings.getPieTimeSpan();
		// The setting holds a TimeSpan ordinal; any out-of-range value falls back to week.
		if (timeSpanIndex >= 0 && timeSpanIndex < Constants.TimeSpan.values().length) {
			mTimeSpan = Constants.TimeSpan.values()[timeSpanIndex];
		}
		else {
			mTimeSpan = Constants.TimeSpan.week;
		}		
		((TextView) findViewById(R.id.title)).setText(R.string.bgDistribution);
		
		nav = (TimespanPicker) findViewById(R.id.nav);
		nav.setOnChangeListener(listener);
		nav.setTimeSpan(mTimeSpan, false);

		if (mIsLite) {
			showLiteGraphPieDialog();
		} else {
			loadData();
		}
	}

	/*
	 * Stores the chosen time span and reloads the graph
	 */
	private TimespanPicker.OnChangedListener listener = new TimespanPicker.OnChangedListener() {
		public void onChanged(Constants.TimeSpan span) {
			mTimeSpan = span;
			// Saved as an ordinal to match the lookup in onCreate, so reordering the TimeSpan
			// constants changes which span a saved index restores.
			mSettings.setPieTimeSpan(span.ordinal());
			loadData();
		}
	};

	protected void showLiteGraphPieDialog() {
		DialogMessage d = new DialogMessage(this);
		d.showMessage(R.string.sample_bg_pie, R.string.sample_bg_pie_message);
		// The graph starts loading only after the sample-data message is dismissed.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadData();
			}
		});
	}

	/**
	 * Has no in-progress guard: each call shows a new progress dialog and starts a new thread, and
	 * mProgressDialog then refers only to the newest dialog.
	 */
	protected void loadData() {
		mProgressDialog = ProgressDialog.show(this, "", getText(R.string.loadingGraphics), true);
		loadDialogs.add(mProgressDialog);
		Runnable r = new Runnable() {
			public void run() {
				// In the lite version the stored readings are never queried; DataGenerator
				// supplies the values.
				if (mIsLite) {
					values = DataGenerator.generateSampleBGPieData(GraphViewBGPie.this);
				}
				else { 
					values = dh.select("datetime", mTimeSpan, null, null, true);
				}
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

	public class CustomHandler {
		private WebView mAppView;

		public CustomHandler(WebView appView) {
			super();
			mAppView = appView;
		}

		/**
		 * Builds only the pie data from values, with no date-range options, and passes it to the
		 * page's gotPieGraph function on the UI thread.
		 */
		public void loadGraph() {
			GraphDataBuilderBGPie builder = new GraphDataBuilderBGPie(GraphViewBGPie.this);
			builder.createJSONData(values);
			// The page calls this on its own thread; the WebView is used on the UI thread.
			final String url = "javascript:gotPieGraph(" + builder.getData().toString() + ")";
			runOnUiThread(new Runnable() {
				public void run() {
					mAppView.loadUrl(url);
				}
			});
		}

		/**
		 * Closes and untracks the dialog that mProgressDialog currently refers to.
		 */
		public void donePlotting() {
			mProgressDialog.dismiss();
			loadDialogs.remove(mProgressDialog);
		}

	}

}
