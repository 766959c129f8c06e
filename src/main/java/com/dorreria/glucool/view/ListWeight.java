/*
 * Lists weight readings from DataHelperWeight for a window of days that ends at the date picked on
 * a DateNavigator. The window length comes from a time span saved in settings; updateList stores
 * the span, turns it into a day count for both the query and the navigator step, and starts a
 * LoadListTask. That task queries off the UI thread, then swaps in a new adapter and click
 * handler. Tapping a row opens a details dialog with edit and delete actions, and the options menu
 * lets the user choose another span.
 */
package com.dorreria.glucool.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.helper.DataHelperWeight;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingWeight;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;

public final class ListWeight extends CustomActivity {

	/**
	 * Key in the default shared preferences that records the info toast has been shown once.
	 */
	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_weight";

	// class vars
	private boolean kgs;
	private ListView lv;
	private TextView noItems;
	private Time currentDate;
	private DateTimeHelper dth;
	private DataHelperWeight dh;
	private ListAdapter adapter;
	/**
	 * Settings store this span by its ordinal, so the order of TimeSpan constants decides what a
	 * saved value means.
	 */
	private Constants.TimeSpan mTimeSpan;
	private DateNavigator nav;
    private static final int MENU_OPTIONS_LIST = 0;
	private int iconResId;
	/**
	 * Holds 30 only until updateList sets it from mTimeSpan; LoadListTask reads it to find the
	 * start of the window.
	 */
	private int mDays = 30; 	// # days to display
	private AlertDialog mDialog = null;
	/**
	 * Caches the preference so that only the first hasShownInfoPopup call touches storage.
	 */
	private boolean mHasShownInfoPopup = false;
	
	private Settings mSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_list);

		TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
		// 0 if unset. The same icon is used for every row.
		iconResId = a.getResourceId(R.styleable.CustomView_listItemIconWeight, 0);

		// init classes
		dth = new DateTimeHelper(this);
		dh = new DataHelperWeight(this);
		
		mSettings = getSettings();

		// get/set prefs
		kgs = getSettings().getKgs();

		// init class vars
		currentDate = Constants.getToday();
		lv = (ListView) findViewById(R.id.list);
		noItems = (TextView)findViewById(R.id.noItems); 
		int timeSpanIndex = mSettings.getJournalTimeSpan();
		
		// A stored index outside the enum, such as -1, falls back to a month.
		if (timeSpanIndex >= 0 && timeSpanIndex < Constants.TimeSpan.values().length) {
			mTimeSpan = Constants.TimeSpan.values()[timeSpanIndex];
		}else {
			mTimeSpan = Constants.TimeSpan.month;
		}
		
		nav = (DateNavigator)findViewById(R.id.nav);
		nav.setFutureEnabled(false);
		nav.setToNow(false);
		nav.setOnChangeListener(new DateNavigator.OnChangedListener() {
    		// Each date change moves the window end to the new date and reloads it; the span, and
    		// so mDays, stays the same.
    		public void onChanged(Time newDate) {
    			currentDate = newDate;
    			LoadListTask task = new LoadListTask();
    			task.execute(dh);
    		}
    	});

		updateList();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateList();

		// The call has a side effect: a false answer also writes the preference, so the toast
		// appears only until the first time this check runs.
		if (!hasShownInfoPopup()) {
			Toast.makeText(this, getString(R.string.list_info_popup), Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("unused")
	private void showReadingDialog(final ReadingWeight reading) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.details_weight, null);

		double weight = reading.getValue();
		TextView tv = (TextView)v.findViewById(R.id.value);
		tv.setText(Helper.formatWeight(this,weight,true,kgs));
		tv = (TextView)v.findViewById(R.id.datetime);
		tv.setText(dth.formatDate(reading.getDatetime()));
		
		tv = (TextView)v.findViewById(R.id.bmi);
		if (!Version.isLite(this)) {
			double height = getSettings().getHeight();	
			if (height > 0) {
				
				tv.setText(Helper.formatBMIStatus(weight, height, this));
			}else {
				tv.setText(R.string.NABMI);
			}
		}else {
			((TableRow)v.findViewById(R.id.bmiRow)).setVisibility(View.GONE);
		}
		
		builder.setView(v);
		builder.setCancelable(true)
		.setTitle(getString(R.string.details))
		.setPositiveButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				startEditActivity(ListWeight.this, reading.getId());
			}
		})
		.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				showDeleteConfirmDialog(reading);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the weight editor with the reading id under Constants.TAG_EDIT_ACTIVITY_ID.
	 */
	private static void startEditActivity(Context context, long id) {
		Intent intent = new Intent(context, EditorWeight.class);
		intent.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
		context.startActivity(intent);
	}
	
	private void showDeleteConfirmDialog(final ReadingWeight reading) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_reading_q)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The row is deleted from the database first, then removed from the adapter, which
				// also drops it from the backing list and refreshes the view.
				dh.delete(reading.getId());
				
				adapter.remove(reading);
				dialog.cancel();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class ListAdapter extends ArrayAdapter<ReadingWeight> {
		private ArrayList<ReadingWeight> items;
		public ListAdapter(Context context, int textViewResourceId, ArrayList<ReadingWeight> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// Each new adapter replaces the outer field, so after every load the delete dialog
			// removes rows from the adapter currently shown.
			adapter = this;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_weight, null);
			}
			ReadingWeight reading = items.get(position);
			if (reading != null) {

				ImageView iv = (ImageView)v.findViewById(R.id.icon);
				iv.setImageResource(iconResId);
				
				TextView tv = (TextView) v.findViewById(R.id.datetime);
				tv.setText(dth.formatDate(reading.getDatetime()));
				tv = (TextView) v.findViewById(R.id.value);
				tv.setText(Helper.formatWeight(ListWeight.this,reading.getValue(),true,kgs));

			}
			return v;
		}
	}

	private class LoadListTask extends AsyncTask<DataHelperWeight, Void, ArrayList<ReadingWeight>> {

		/**
		 * Created with the task; while it shows it is also kept in loadDialogs and taken out again
		 * after dismissal.
		 */
		private ProgressDialog dialog = new ProgressDialog(ListWeight.this);
		
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.retrievingValues));
			dialog.show();
			loadDialogs.add(dialog);
		}
		
		@Override
		protected ArrayList<ReadingWeight> doInBackground(DataHelperWeight... dhs) {
			// Reads currentDate and mDays as they are when the task runs; rows come back newest
			// first through the "datetime DESC" order clause.
			Time endDate = currentDate;
			Time startDate = DateTimeHelper.addDays(currentDate,-mDays);
			return dh.select("datetime DESC", startDate, endDate,  null);
		}
		
		protected void onPostExecute(final ArrayList<ReadingWeight> values) {
			if (values == null || values.size() == 0) {
				noItems.setVisibility(View.VISIBLE);
			}else {
				noItems.setVisibility(View.GONE);
			}
			// Each load builds a fresh adapter over the new result. The click listener closes over
			// the same list, so a position maps to the row drawn there.
			lv.setAdapter(new ListAdapter(ListWeight.this, R.layout.list_item_weight, values));
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ReadingWeight r = values.get(position);
					if (r != null) {
						showReadingDialog(r);
					}
				}
			});
			dialog.dismiss();
			loadDialogs.remove(dialog);
		}
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one options item, which opens the time-span dialog.
        menu.add(0, MENU_OPTIONS_LIST, 0, R.string.menu_options).setIcon(android.R.drawable.ic_menu_preferences);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// options menu
			case MENU_OPTIONS_LIST:
				showOptionsDialog();
				break;
		}
		// Reports the selection as handled for any item id.
		return true;
	}
	
	/**
	 * The dialog is built once and reused on later opens.
	 */
	private void showOptionsDialog() {
		if (mDialog == null) {
			mDialog = createListOptionsDialog();
		}
		mDialog.show();
	}
	
	private AlertDialog createListOptionsDialog() {
		// Labels follow enum order, so the chosen position maps straight back through
		// values()[item].
		int i = 0;
		int size = Constants.TimeSpan.values().length;
		
		final String[] items = new String[size];
		for (Constants.TimeSpan ts: Constants.TimeSpan.values()) {
			items[i++] = Helper.getTimeSpanString(this, ts);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_timespan);

		builder.setSingleChoiceItems(items, mTimeSpan.ordinal(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setTimeSpan(Constants.TimeSpan.values()[item], true);
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		
		return builder.create();
	}
	
	/**
	 * The null check gives a first call an old value to compare against. The list reloads only
	 * when triggerCallback is true and the span actually changes; picking the span already in use
	 * does nothing.
	 */
	private void setTimeSpan(Constants.TimeSpan timeSpan, boolean triggerCallback) {
		if (mTimeSpan == null) {
			mTimeSpan = timeSpan;
		}
		Constants.TimeSpan oldTimeSpan = mTimeSpan;
		mTimeSpan = timeSpan;
		if (triggerCallback && !oldTimeSpan.equals(timeSpan)) {
			updateList();
		}
	}
	
	/**
	 * The span is saved and mDays and the navigator step are set before the task starts, because
	 * the task reads mDays to build its query.
	 */
	private void updateList() {
		mSettings.setJournalTimeSpan(mTimeSpan.ordinal());
    	mDays = DateTimeHelper.getSpanInDays(mTimeSpan);
    	nav.setIncrement(mDays);
		LoadListTask task = new LoadListTask();
		task.execute(dh);		
	}
	
	/**
	 * Reports whether the toast had been shown before this call: false the first time it is ever
	 * called, which also stores true, and true afterwards.
	 */
	public boolean hasShownInfoPopup() {
		boolean hasShownPopup = false;
		
		// use member var first
		if (mHasShownInfoPopup) {
			hasShownPopup = true;
		}else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// now read boolean key
			hasShownPopup = pref.getBoolean(PREF_KEY_HAS_SHOWN_POPUP, false);
			
			// if false, write it
			if (!hasShownPopup) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(PREF_KEY_HAS_SHOWN_POPUP, true);
				editor.commit();
			}
			
			// set member var
			mHasShownInfoPopup = true;
		}
		
		return hasShownPopup;
	}
}
