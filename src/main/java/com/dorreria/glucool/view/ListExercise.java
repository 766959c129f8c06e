/*
 * Shows exercise readings for a window of days that ends at the date picked in a DateNavigator,
 * with the database query run off the UI thread. onCreate builds the helpers, caches each exercise
 * type's name and units in two maps and starts a LoadListTask; every navigator change and every
 * onResume starts another one. Each task's onPostExecute puts the readings through
 * Helper.getSeparatedReadings and installs a fresh ListAdapter, which stores itself in the adapter
 * field so the delete dialog can drop rows from the current list. The static helpers take their
 * context, helpers and maps as parameters and use no instance state, and rows whose value is -1.0
 * are drawn as date headers.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperExercise;
import com.dorreria.glucool.helper.DataHelperExerciseType;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ExerciseType;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;
import java.util.HashMap;

public final class ListExercise extends CustomActivity {

	private Time currentDate;
	private DataHelperExercise dh;
	private DataHelperExerciseType dhet;

	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_exercise";

	private DateTimeHelper dth;
	private ListView lv;
	private TextView noItems;

	/**
	 * Serves as both the navigator's step and the query span, so one step moves a whole window:
	 * with currentDate today, readings from today minus 7 days up to today are loaded.
	 */
	private int days = 7;

	/**
	 * Set by the ListAdapter constructor, so it always points at the adapter created by the latest
	 * finished load.
	 */
	private ListAdapter adapter;

	/**
	 * Keyed by exercise type id and filled only in onCreate, so a type added while this activity
	 * lives is missing here until the activity is recreated; a missing name falls back to the
	 * unknown string.
	 */
	private HashMap<Long, String> exerciseNames = new HashMap<Long, String>();
	/**
	 * A missing entry makes formatExerciseValue use the no-units format.
	 */
	private HashMap<Long, String> exerciseUnits = new HashMap<Long, String>();
	/**
	 * The theme attribute is read once; getResourceId returns 0 when the attribute is not set.
	 */
	private int iconResId;

	/**
	 * Caches a true result so hasShownInfoPopup stops reading preferences after its first call.
	 */
	private boolean mHasShownInfoPopup = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_list);

		TypedArray styledAttributes = obtainStyledAttributes(R.styleable.CustomView);
		iconResId = styledAttributes.getResourceId(R.styleable.CustomView_listItemIconExercise, 0);
		// The TypedArray must be recycled once its value has been read.
		styledAttributes.recycle();

		dth = new DateTimeHelper(this);
		dh = new DataHelperExercise(this);
		dhet = new DataHelperExerciseType(this);
		currentDate = Constants.getToday();

		lv = (ListView) findViewById(R.id.list);
		noItems = (TextView) findViewById(R.id.noItems);
		DateNavigator nav = (DateNavigator) findViewById(R.id.nav);
		// No future dates, and the navigator is not jumped to now, so it starts from the date it
		// already holds.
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

		// Get all exercise types with their names and units
		ArrayList<ExerciseType> types = dhet.selectAll();
		for (ExerciseType type : types) {
			exerciseNames.put(type.getId(), type.getName());
			exerciseUnits.put(type.getId(), type.getUnits());
		}

		new LoadListTask().execute(dh);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved in EditorExercise appear when the user
		// comes back.
		new LoadListTask().execute(dh);
		// hasShownInfoPopup returns false only on its first call against an unset preference, so
		// the toast appears once for this screen's key.
		if (!hasShownInfoPopup()) {
			// First time starting, show message
			Toast.makeText(this, getString(R.string.list_info_popup),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the details dialog from details_exercise; Edit opens EditorExercise for this reading
	 * and Delete asks for confirmation before removing it from the database and from the given
	 * adapter.
	 */
	public static void showDetails(final ReadingExercise reading,
			final Context context, final DataHelperExercise dh,
			final DateTimeHelper dth, final ArrayAdapter adapter,
			HashMap<Long, String> exerciseNames,
			HashMap<Long, String> exerciseUnits) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.details_exercise, null);

		// A value of zero or less hides the value row entirely instead of showing an empty amount.
		if (reading.getValue() > 0) {
			((TableRow) v.findViewById(R.id.valueRow))
					.setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.value))
					.setText(formatExerciseValue(context, reading,
							exerciseUnits));
		} else {
			((TableRow) v.findViewById(R.id.valueRow))
					.setVisibility(View.GONE);
		}

		((TextView) v.findViewById(R.id.datetime)).setText(dth
				.formatShortDateTime(reading.getDatetime(), true));

		((TextView) v.findViewById(R.id.type)).setText(getExerciseName(context,
				reading.getExerciseTypeId(), exerciseNames));

		String comment = reading.getComment();
		TextView commentView = ((TextView) v.findViewById(R.id.comment));
		// A null or empty comment hides both the comment and its label.
		if (comment != null && !comment.equals("")) {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(comment);
		} else {
			commentView.setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.commentLabel))
					.setVisibility(View.GONE);
		}

		builder.setView(v);
		builder.setCancelable(true)
				.setTitle(context.getString(R.string.details))
				.setPositiveButton(context.getString(R.string.edit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								startEditActivity(context, reading.getId());
							}
						})
				.setNegativeButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								showDeleteConfirmDialog(reading, context, dh,
										adapter);
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The editor receives the reading id under TAG_EDIT_ACTIVITY_ID.
	 */
	private static void startEditActivity(Context context, long id) {
		Intent intent = new Intent(context, EditorExercise.class);
		// extras
		intent.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
		context.startActivity(intent);
	}

	/**
	 * Not cancelable, so the user must answer yes or no.
	 */
	private static void showDeleteConfirmDialog(
			final ReadingExercise reading, Context context,
			final DataHelperExercise dh, final ArrayAdapter adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.delete_reading_q)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The row is deleted from the database first, then removed from
								// the adapter, which updates the list without another load.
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
	 * Fills a recycled list row: a reading whose value is -1.0 shows only the date header, and any
	 * other reading hides the header and shows icon, time, type name and value.
	 */
	public static void updateView(ReadingExercise reading, View v,
			DateTimeHelper dth, Context context, boolean sameDay,
			HashMap<Long, String> exerciseNames,
			HashMap<Long, String> exerciseUnits, boolean showLabel, int iconResId) {

		TextView header = (TextView) v.findViewById(R.id.dateHeader);
		LinearLayout main = (LinearLayout) v.findViewById(R.id.main);
		if (reading.getValue() == -1.0) {
			// Header
			header.setVisibility(View.VISIBLE);
			main.setVisibility(View.GONE);
			header.setText(dth.formatDate(reading.getDatetime()));
		} else {
			// Valid reading, not a header
			header.setVisibility(View.GONE);
			main.setVisibility(View.VISIBLE);

			((ImageView) v.findViewById(R.id.icon)).setImageResource(iconResId);

			((TextView) v.findViewById(R.id.datetime)).setText(dth
					.formatTime(reading.getDatetime()));

			((TextView) v.findViewById(R.id.type))
					.setText((showLabel ? context.getString(R.string.exercise)
							+ ": " : "")
							+ getExerciseName(context,
									reading.getExerciseTypeId(), exerciseNames));

			TextView tv = (TextView) v.findViewById(R.id.value);

			// The value text is cleared for zero or less because recycled rows would otherwise
			// keep the previous reading's value.
			if (reading.getValue() > 0) {
				tv.setText(formatExerciseValue(context, reading, exerciseUnits));
			} else {
				tv.setText("");
			}
		}
	}

	/**
	 * Falls back to the unknown string when the type id is not in the map.
	 */
	public static String getExerciseName(Context context, long ExerciseTypeId,
			HashMap<Long, String> exerciseNames) {
		String name = exerciseNames.get(ExerciseTypeId);
		if (name == null)
			name = context.getString(R.string.unknown);
		return name;
	}

	public static String formatExerciseValue(Context context,
			ReadingExercise reading, HashMap<Long, String> exerciseUnits) {
		// For a reading with a comment and units "min", the result is "*" followed by the
		// exercise_value string filled with the formatted number and "min".
		String units = exerciseUnits.get(reading.getExerciseTypeId());
		String valueString = "";
		// prefix marker if comment exists
		valueString += (reading.getComment() != null && !reading.getComment()
				.equals("")) ? "*" : "";
		if (units == null) {
			valueString += context.getString(R.string.exercise_value_no_units,
					Helper.formatDouble(reading.getValue(), true));
		} else {
			valueString += context.getString(R.string.exercise_value,
					Helper.formatDouble(reading.getValue(), true), units);
		}
		return valueString;
	}

	/**
	 * On the first call with the preference unset it writes true and returns false; later calls
	 * return true, from the cache in this instance or from the stored flag in new ones.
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

	private class ListAdapter extends ArrayAdapter<ReadingExercise> {

		private ArrayList<ReadingExercise> items;

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<ReadingExercise> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// Publishes this adapter to the outer field so showDetails and the delete dialog work
			// on the list now on screen.
			adapter = this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates list_item_exercise only when no view is available for reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_exercise, null);
			}
			ReadingExercise reading = items.get(position);
			boolean sameDay = isSameDayAsPrevious(position);
			if (reading != null) {
				updateView(reading, v, dth, ListExercise.this, sameDay,
						exerciseNames, exerciseUnits, false, iconResId);
			}
			return v;
		}

		/**
		 * False for position 0 or an index outside items; otherwise compares this reading's date
		 * with the previous row's.
		 */
		private boolean isSameDayAsPrevious(int position) {
			return (position > 0) && (position < items.size()) ? DateTimeHelper
					.isSameDay(items.get(position).getDatetime(), items.get(
							position - 1).getDatetime())
					: false;
		}
	}

	/**
	 * Background task that retrieves list results. Displays progress dialog.
	 */
	private class LoadListTask extends
			AsyncTask<DataHelperExercise, Void, ArrayList<ReadingExercise>> {
		/**
		 * Created when the task is constructed on the UI thread, before execute is called.
		 */
		private ProgressDialog dialog = new ProgressDialog(ListExercise.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.retrievingValues));
			dialog.show();
			// Kept in loadDialogs until onPostExecute removes it.
			loadDialogs.add(dialog);
		}

		@Override
		protected ArrayList<ReadingExercise> doInBackground(
				DataHelperExercise... dhs) {
			// The range ends at currentDate and starts days earlier, so a navigator change moves
			// both ends.
			Time start = DateTimeHelper.addDays(currentDate, -days);
			return dh.select("datetime DESC", start, currentDate, "300");
		}

		@Override
		protected void onPostExecute(final ArrayList<ReadingExercise> result) {
			// The "no items" text is shown for a null or empty result.
			noItems.setVisibility(result == null || result.size() == 0 ? View.VISIBLE
					: View.GONE);
			final ArrayList<ReadingExercise> separatedReadings = (ArrayList<ReadingExercise>) Helper
					.getSeparatedReadings(result);
			lv.setAdapter(new ListAdapter(ListExercise.this,
					R.layout.list_item_exercise, separatedReadings));
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Indexes the same separated list the adapter holds, so positions line up with
					// header rows.
					ReadingExercise r = separatedReadings.get(position);
					
					// Only show details dialog for valid readings, not a date header
					if (r != null && r.getId() > 0) {
						showDetails(r, ListExercise.this, dh, dth, adapter,
								exerciseNames, exerciseUnits);
					}
				}
			});

			// The progress dialog is dismissed only after the new adapter and click listener are
			// in place.
			this.dialog.dismiss();
			loadDialogs.remove(this.dialog);
		}
	}

}
