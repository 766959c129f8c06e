/*
 * Shows the carbohydrate readings for a window of `days` days ending at the selected date.
 * LoadListTask fetches them off the UI thread whenever the activity is created or resumed, or when
 * the DateNavigator changes date. The result goes through Helper.getSeparatedReadings, and
 * ListAdapter draws each entry with updateView. Tapping a stored reading opens showDetails, which
 * leads either to EditorCarb or to a delete confirmation that removes the reading from both the
 * database and the adapter. A preference flag and an in-memory flag let the info toast appear
 * once.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.LabelledCarbWhenType;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;

public final class ListCarb extends CustomActivity {
	
	// ------------- constants -------------------------
	
	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_carb";
	
	// ------------- attributes ------------------

	private DataHelperCarb dh;
	private DateTimeHelper dth;
	private Helper h;
	private ListView lv;
	/**
	 * Assigned by the ListAdapter constructor, so it holds whichever adapter LoadListTask attached
	 * last; deletions remove rows through it.
	 */
	private ListAdapter adapter;
	private TextView noItems;
	/**
	 * End of the loaded window; it starts at today and is replaced by the navigator's date.
	 */
	private Time currentDate;
	/**
	 * Used both as the navigator's step and as the window length, so each page covers the seven
	 * days before currentDate.
	 */
	private int days = 7;
	private int iconResId;

	// ------------- methods ------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_list);

		TypedArray attributes = this.obtainStyledAttributes(
				R.styleable.CustomView);
		// icon resource taken from the CustomView styleable
		this.iconResId = attributes.getResourceId(R.styleable.CustomView_listItemIconCarb, 0);
		// The TypedArray must be recycled once the icon id has been read out of it.
		attributes.recycle();

		this.dth = new DateTimeHelper(this);
		this.dh = new DataHelperCarb(this);
		this.h = new Helper(this);
		this.currentDate = Constants.getToday();
		this.lv = (ListView)findViewById(R.id.list);
		this.noItems = (TextView)findViewById(R.id.noItems);
		DateNavigator nav = (DateNavigator)findViewById(R.id.nav);
		// The navigator cannot move past today and steps by the same number of days the task
		// loads.
		nav.setFutureEnabled(false);
		nav.setToNow(false);
		nav.setIncrement(days);
		nav.setOnChangeListener(new DateNavigator.OnChangedListener() {
			public void onChanged(Time newDate) {
				currentDate = newDate;
				new LoadListTask().execute(dh);
			}
		});
		new LoadListTask().execute(dh);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume picks up edits made in EditorCarb once the user returns to this
		// screen.
		new LoadListTask().execute(dh);
		// hasShownInfoPopup records the flag as a side effect, so the toast appears only on the
		// first call ever for this install.
		if (!hasShownInfoPopup()){
			Toast.makeText(ListCarb.this, getString(R.string.list_info_popup),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Static, so it gets every collaborator as an argument instead of reading activity fields.
	 */
	public static void showDetails(final ReadingCarb reading, final Context context, final DataHelperCarb dh,
			DateTimeHelper dth, final ArrayAdapter adapter){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.details_reading, null);
		TextView commentView = (TextView)v.findViewById(R.id.comment);
		String comment = reading.getComment();
		// A null or empty comment hides both the comment text and its label.
		if (comment == null || comment.equals("")){
			commentView.setVisibility(View.GONE);
			TextView tv = ((TextView)v.findViewById(R.id.commentLabel));
			tv.setVisibility(View.GONE);
		}
		((TextView)v.findViewById(R.id.value)).setText(Helper.formatDouble(reading.getValue(), true) + " g");
		((TextView)v.findViewById(R.id.datetime)).setText(dth.formatShortDateTime(reading.getDatetime(), true));
		commentView.setText(comment);
		((TextView)v.findViewById(R.id.type)).setText(LabelledCarbWhenType.getLabel(context,
				reading.getWhenType()));

		builder.setView(v);
		
		
		builder.setCancelable(true)
		.setTitle(context.getString(R.string.details))
		.setPositiveButton(context.getString(R.string.edit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The details dialog is closed before the editor starts.
				dialog.cancel();
				startEditActivity(context, reading.getId());
			}
		})
		.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Deleting goes through a second, confirming dialog rather than happening
				// directly.
				showDeleteConfirmDialog(reading, context, dh, adapter);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private static void startEditActivity(Context context, long id){
		Intent i = new Intent(context, EditorCarb.class);
		i.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
		context.startActivity(i);
	}
	
	private static void showDeleteConfirmDialog(final ReadingCarb reading, final Context context,
			final DataHelperCarb dh, final ArrayAdapter adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the user has to answer yes or no.
		builder.setMessage(R.string.delete_reading_q)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The database row is deleted by id, then the entry is removed from the adapter so
				// the row disappears without a reload.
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
	
	/**
	 * The DataHelperCarb argument passed to execute is ignored; doInBackground uses the dh field.
	 */
	private class LoadListTask extends AsyncTask<DataHelperCarb, Void, ArrayList<ReadingCarb>> {

		private ProgressDialog dialog = new ProgressDialog(ListCarb.this);

		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.retrievingValues));
			dialog.show();
			// The dialog is kept in the inherited loadDialogs collection while the load runs and
			// is removed from it in onPostExecute.
			loadDialogs.add(dialog);
		}

		protected ArrayList<ReadingCarb> doInBackground(DataHelperCarb... args) {
			// With currentDate on the 10th and days = 7, start is the 3rd, so readings from the
			// 3rd through the 10th are queried.
			Time start = DateTimeHelper.addDays(currentDate, -days);
			// Newest readings come first, and the limit argument is 300.
			return dh.select("datetime DESC", start, currentDate, null, "300", false);
		}

		protected void onPostExecute(final ArrayList<ReadingCarb> values) {
			// The empty-state text depends on the raw result, before separation.
			noItems.setVisibility((values == null || values.size() == 0) ? View.VISIBLE : View.GONE);
			// The adapter and the click listener share this separated list, so a clicked position
			// maps to the same entry that was drawn.
			final ArrayList<ReadingCarb> separatedReadings = (ArrayList<ReadingCarb>) Helper.getSeparatedReadings(values);
			lv.setAdapter(new ListAdapter(ListCarb.this, R.layout.list_item_carb, separatedReadings));
			lv.setTextFilterEnabled(true);

	    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	    			ReadingCarb r = separatedReadings.get(position);
	    			// Only non-null entries with a positive id open the details dialog.
	    			if (r != null && r.getId() > 0){
	    				// At this point `adapter` is the ListAdapter just built on the line above,
	    				// because its constructor assigns the field.
	    				showDetails(r, ListCarb.this, dh, dth, adapter);
	    			}
	    		}
	    	});
			dialog.dismiss();
			loadDialogs.remove(dialog);
		}
	}

	public static void updateView(ReadingCarb reading, View v, Helper h, DateTimeHelper dth, Context context
			, boolean sameDay, boolean showLabel, int iconResId) {
		TextView header = (TextView)v.findViewById(R.id.dateHeader);
		LinearLayout main = (LinearLayout)v.findViewById(R.id.main);
		// A recycled view may have been either kind of row before, so both branches set the
		// visibility of header and main.
		if (reading.getValue() == -1){// a value of -1 marks a day separator row
			header.setVisibility(View.VISIBLE);
			main.setVisibility(View.GONE);
			header.setText(dth.formatDate(reading.getDatetime()));
		}else{
			header.setVisibility(View.GONE);
			main.setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.datetime)).setText(dth.formatTime(reading.getDatetime()));
			((TextView)v.findViewById(R.id.type)).setText((showLabel ? context.getString(R.string.Carb) + ": " : "")
					+ LabelledCarbWhenType.getLabel(context,
					reading.getWhenType()));
			((ImageView)v.findViewById(R.id.icon)).setImageResource(iconResId);
					
			TextView tvValue = (TextView) v.findViewById(R.id.value);
			double value = reading.getValue();
			//show an asterisk if there is a comment
			String comment = reading.getComment();
			// A reading with a comment gets a leading "*" before its formatted value; one without
			// a comment shows just the value.
			String valueString = ((comment == null || "".equals(comment)) ? "" : "*") + Helper.formatDouble(value,true);
			tvValue.setText(valueString);
		}
	}

	private class ListAdapter extends ArrayAdapter<ReadingCarb> {

		private ArrayList<ReadingCarb> items;

		public ListAdapter(Context context, int textViewResourceId, ArrayList<ReadingCarb> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			adapter = this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled convertView is reused; a new row is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_carb, null);
			}
			ReadingCarb reading = items.get(position);
			// A null entry leaves the view with whatever it showed before.
			if (reading != null) {
				updateView(reading, v, h, dth, ListCarb.this, false, false, iconResId);
			}
			return v;
		}
	}
	
	/**
	 * Reports whether the popup was shown before this call, and marks it as shown.
	 */
	public boolean hasShownInfoPopup(){
		// Once set in this instance, the flag skips the preference lookup.
		if (mHasShownInfoPopup) {
			return true;
		}
		else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			boolean hasShownPopup = pref.getBoolean(PREF_KEY_HAS_SHOWN_POPUP, false);
			// On the first call the stored flag is false, so true is written for later calls and
			// launches.
			if (!hasShownPopup) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(PREF_KEY_HAS_SHOWN_POPUP, true);
				editor.commit();
			}
			mHasShownInfoPopup = true;
			// Returns the value read before writing, so the first call returns false and onResume
			// shows the toast.
			return hasShownPopup;
		}
	}
	private boolean mHasShownInfoPopup = false;
}
