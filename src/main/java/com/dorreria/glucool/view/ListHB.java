/*
 * Shows HB readings as percentages for a window of days that ends at the date picked in a
 * DateNavigator, with the query run off the UI thread. onCreate builds the helpers and starts a
 * LoadListTask; every navigator change and every onResume starts another one. Each task's
 * onPostExecute installs a new ListAdapter over the raw result, and that adapter stores itself in
 * the adapter field. Tapping a row opens a details dialog whose Edit button starts EditorHB and
 * whose Delete button asks for confirmation before removing the reading from the database and from
 * the adapter.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperHB;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingHB;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;

public final class ListHB extends CustomActivity {

	private Time currentDate;
	private DataHelperHB dh;

	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_hb";

	private DateTimeHelper dth;
	private ListView lv;
	private TextView noItems;

	// display values from the last year by default
	private int days = 365;

	/**
	 * Set by the ListAdapter constructor; the delete dialog removes rows from it.
	 */
	private ListAdapter adapter;

	private boolean mHasShownInfoPopup = false;

	private int iconResId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_list);

		TypedArray styledAttributes = obtainStyledAttributes(R.styleable.CustomView);
		// getResourceId returns 0 when the theme does not set this attribute.
		iconResId = styledAttributes.getResourceId(R.styleable.CustomView_listItemIconHB, 0);
		styledAttributes.recycle();
		
		dth = new DateTimeHelper(this);
		dh = new DataHelperHB(this);
		currentDate = Constants.getToday();

		lv = (ListView) findViewById(R.id.list);
		noItems = (TextView) findViewById(R.id.noItems);
		DateNavigator nav = (DateNavigator) findViewById(R.id.nav);
		nav.setFutureEnabled(false);
		nav.setToNow(false);
		nav.setIncrement(days);
		nav.setOnChangeListener(new DateNavigator.OnChangedListener() {
			@Override
			public void onChanged(Time newDate) {
				currentDate = newDate;
				// A new task is needed per change because an AsyncTask instance can be executed
				// only once.
				new LoadListTask().execute(dh);
			}
		});

		new LoadListTask().execute(dh);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved in EditorHB appear when the user comes
		// back.
		new LoadListTask().execute(dh);
		if (!hasShownInfoPopup()) {
			// First time starting, show message
			Toast.makeText(this, getString(R.string.list_info_popup),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the value with a percent sign and the date, with buttons for editing or deleting this
	 * reading.
	 */
	private void showReadingDialog(final ReadingHB reading) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.details_hb, null);

		((TextView) v.findViewById(R.id.value)).setText(Helper
				.formatDouble(reading.getValue()) + " %");

		((TextView) v.findViewById(R.id.datetime)).setText(dth
				.formatDate(reading.getDatetime()));

		builder.setView(v);
		builder.setCancelable(true)
				.setTitle(getString(R.string.details))
				.setPositiveButton(getString(R.string.edit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								startEditActivity(ListHB.this, reading.getId());
							}
						})
				.setNegativeButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								showDeleteConfirmDialog(reading);
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The editor receives the reading id under TAG_EDIT_ACTIVITY_ID.
	 */
	private static void startEditActivity(Context context, long id) {
		Intent intent = new Intent(context, EditorHB.class);
		// extras
		intent.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
		context.startActivity(intent);
	}

	/**
	 * Not cancelable; yes deletes the row from the database first, then from the adapter so the
	 * list updates without another load.
	 */
	private void showDeleteConfirmDialog(final ReadingHB reading) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_reading_q)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dh.delete(reading.getId()); // delete
								adapter.remove(reading); // remove from view
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Uses its own preference key, so this screen's toast is tracked apart from other lists; false
	 * is returned only on the first call with the key unset.
	 */
	public boolean hasShownInfoPopup() {
		if (mHasShownInfoPopup) {
			return true;
		} else {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// get key and default value
			boolean hasShownPopup = pref.getBoolean(
					PREF_KEY_HAS_SHOWN_POPUP, false);
			if (!hasShownPopup) {
				// write new value if this is the 1st time
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(PREF_KEY_HAS_SHOWN_POPUP, true);
				editor.commit();
			}
			// cache value to prevent repeated i/o from SharedPreferences
			mHasShownInfoPopup = true;
			return hasShownPopup;
		}
	}

	private class ListAdapter extends ArrayAdapter<ReadingHB> {

		private ArrayList<ReadingHB> items;

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<ReadingHB> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// Publishes this adapter to the outer field for the delete dialog.
			adapter = this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates list_item_hb only when no view is available for reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_hb, null);
			}
			ReadingHB reading = items.get(position);
			if (reading != null) {
				((ImageView) v.findViewById(R.id.icon))
						.setImageResource(iconResId);

				((TextView) v.findViewById(R.id.datetime)).setText(dth
						.formatDate(reading.getDatetime()));

				TextView tv = (TextView) v.findViewById(R.id.value);
				tv.setText(Helper.formatDouble(reading.getValue()) + "%");

			}
			return v;
		}
		
	}

	/**
	 * Background task that retrieves list results. Displays progress dialog.
	 */
	private class LoadListTask extends
			AsyncTask<DataHelperHB, Void, ArrayList<ReadingHB>> {
		/**
		 * Created when the task is constructed on the UI thread, before execute is called.
		 */
		private ProgressDialog dialog = new ProgressDialog(ListHB.this);

		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.retrievingValues));
			dialog.show();
			loadDialogs.add(dialog);
		}

		protected ArrayList<ReadingHB> doInBackground(DataHelperHB... dhs) {
			// With days at 365 and currentDate today, the range covers from a year ago up to
			// today.
			Time start = DateTimeHelper.addDays(currentDate, -days);
			return dh.select("datetime DESC", start, currentDate, null);
		}

		protected void onPostExecute(final ArrayList<ReadingHB> result) {
			// The "no items" text is shown for a null or empty result.
			noItems.setVisibility(result == null || result.size() == 0 ? View.VISIBLE
					: View.GONE);
			// getView inflates list_item_hb itself, so rows are built from that layout.
			lv.setAdapter(new ListAdapter(ListHB.this,
					R.layout.list_item_weight, result));
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The result has no header rows, so the tapped position indexes it directly.
					ReadingHB selected = result.get(position);

					if (selected != null) {
						showReadingDialog(selected);
					}
				}
			});

			// The progress dialog is dismissed only after the adapter and click listener are in
			// place.
			this.dialog.dismiss();
			loadDialogs.remove(this.dialog);
		}

	}

}
