/*
 * Shows blood glucose statistics: averages over six time spans, each for all readings and for
 * pre-breakfast readings, plus the total number of readings and readings per day. onCreate binds
 * the text views, picks the unit factor from the "mml" preference, and starts LoadStatsTask. The
 * task builds and loads a StatsLoader off the UI thread, then fills every view back on the UI
 * thread. The options menu is handled by MenuHelper.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.StatsLoader;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.helper.MenuHelper;
import com.dorreria.glucool.lite.R;

public final class StatsTable extends CustomActivity {
	
	private TextView mAverageWeek;
	private TextView mAverageMorningWeek;
	private TextView mAverageMonth;
	private TextView mAverageMorningMonth;
	private TextView mAverageReadingsPerDay;
	private TextView mAverageThreeMonths;
	private TextView mAverageMorningThreeMonths;
	private TextView mAverageSixMonths;
	private TextView mAverageMorningSixMonths;
	private TextView mAverageYear;
	private TextView mAverageMorningYear;
	private TextView mAverageAll;
	private TextView mAverageMorningAll;
	private TextView mNumberOfReadings;

	private DataHelperBG dh;
	
	/**
	 * Stays 1 unless the "mml" preference is false, in which case Constants.FACTOR is used; every
	 * average is formatted with it.
	 */
	private int FACTOR = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_table_view);

		dh = new DataHelperBG(this);

		// Reads the app's named preferences file, not the default preferences; a missing "mml" key
		// counts as true.
		final SharedPreferences prefs = this.getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		final boolean isMml = prefs.getBoolean("mml", true);
		
		if (!isMml) {
			FACTOR = Constants.FACTOR;
		}
		
		mAverageWeek = (TextView)findViewById(R.id.averageWeek);
		mAverageMorningWeek = (TextView)findViewById(R.id.averageMorningWeek);
		mAverageMonth = (TextView)findViewById(R.id.averageMonth);
		mAverageMorningMonth = (TextView)findViewById(R.id.averageMorningMonth);
		mAverageYear = (TextView)findViewById(R.id.averageYear);
		mAverageMorningThreeMonths = (TextView)findViewById(R.id.averageMorningThreeMonths);
		mAverageThreeMonths = (TextView)findViewById(R.id.averageThreeMonths);
		mAverageMorningSixMonths = (TextView)findViewById(R.id.averageMorningSixMonths);
		mAverageSixMonths = (TextView)findViewById(R.id.averageSixMonths);
		mAverageMorningYear = (TextView)findViewById(R.id.averageMorningYear);
		mAverageAll = (TextView)findViewById(R.id.averageAll);
		mAverageMorningAll = (TextView)findViewById(R.id.averageMorningAll);
		mNumberOfReadings = (TextView)findViewById(R.id.numberOfReadings);
		mAverageReadingsPerDay = (TextView)findViewById(R.id.averageReadingsPerDay);
		
		new LoadStatsTask().execute(dh);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MenuHelper.createMainMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.respondToSelection(item, this);
	}
	
	/**
	 * An average of exactly 0 is shown as the NA text instead of a number; any other value is
	 * formatted with FACTOR.
	 */
	protected String valueToString(double value) {
		if (value == 0) {
			return (String)getText(R.string.NA);
		}
		
		return Helper.getValueString(value, FACTOR);
	}
	
	// process statistics
	private class LoadStatsTask extends AsyncTask<DataHelperBG, Void, StatsLoader> {

		/**
		 * Kept in loadDialogs while shown and taken out again once it is dismissed.
		 */
		private ProgressDialog dialog = new ProgressDialog(StatsTable.this);
		
		protected void onPreExecute() {
			dialog.setMessage(getText(R.string.computingStats));
			dialog.show();
			loadDialogs.add(dialog);
		}
		
		@Override
		protected StatsLoader doInBackground(DataHelperBG... dhs) {
			// The loader gets the helper that was passed to execute; load returns the StatsLoader
			// whose getters onPostExecute reads.
			StatsLoader s = new StatsLoader(StatsTable.this, dhs[0]);
			return s.load();
		}
		
		protected void onPostExecute(final StatsLoader s) {
			// The rate is floored before display: 0.4 per day becomes 0 and shows as "< 1", while
			// 2.9 shows as 2.
			int perDay = (int)Math.floor(s.getNumPerDay());
			String perDayString;
			
			// special code to handle values less than 1/day
			if (perDay == 0) {
				perDayString = "< 1";
			}else {
				perDayString = perDay + "";
			}
			
			// Views without Morning in their name pass null as the when type, and the Morning
			// views pass pre_breakfast, once for each of the six spans.
			mAverageAll.setText(valueToString(s.getAverage(Constants.TimeSpan.all, null)));
			mAverageYear.setText(valueToString(s.getAverage(Constants.TimeSpan.year, null)));
			mAverageSixMonths.setText(valueToString(s.getAverage(Constants.TimeSpan.six_months, null)));
			mAverageThreeMonths.setText(valueToString(s.getAverage(Constants.TimeSpan.three_months, null)));
			mAverageMonth.setText(valueToString(s.getAverage(Constants.TimeSpan.month, null)));
			mAverageWeek.setText(valueToString(s.getAverage(Constants.TimeSpan.week, null)));

			mAverageMorningAll.setText(valueToString(s.getAverage(Constants.TimeSpan.all, Constants.WhenType.pre_breakfast)));
			mAverageMorningYear.setText(valueToString(s.getAverage(Constants.TimeSpan.year, Constants.WhenType.pre_breakfast)));
			mAverageMorningSixMonths.setText(valueToString(s.getAverage(Constants.TimeSpan.six_months, Constants.WhenType.pre_breakfast)));
			mAverageMorningThreeMonths.setText(valueToString(s.getAverage(Constants.TimeSpan.three_months, Constants.WhenType.pre_breakfast)));
			mAverageMorningMonth.setText(valueToString(s.getAverage(Constants.TimeSpan.month, Constants.WhenType.pre_breakfast)));
			mAverageMorningWeek.setText(valueToString(s.getAverage(Constants.TimeSpan.week, Constants.WhenType.pre_breakfast)));

			mNumberOfReadings.setText(Integer.toString(s.getNumTotal()));
			mAverageReadingsPerDay.setText(perDayString);

			// The progress dialog closes only after every view has been filled.
			dialog.dismiss();
			loadDialogs.remove(dialog);
		}
	}
}
