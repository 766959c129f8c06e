/*
 * Lists medication readings from a seven-day window that ends at the date picked in a
 * DateNavigator, newest first. LoadListTask runs the query off the main thread, then builds a new
 * ListAdapter, whose constructor stores itself in the adapter field that the dialogs use. Tapping
 * a row opens showDetails, which shows the value and type, and also the total dose when the type
 * has a positive per-unit amount; from there the reading can be edited in EditorMedication or
 * deleted after confirmation. Two maps filled in onCreate hold each type's name and per-unit
 * amount, and a preference flag makes the list hint toast appear once.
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
import com.dorreria.glucool.helper.DataHelperMedication;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity displays a list with all medication readings. 
 * 
 */
public final class ListMedication extends CustomActivity {

	private ListView lv;
	private TextView noItems;
	/**
	 * End of the shown window. It starts at today and changes with the navigator before each
	 * reload.
	 */
	private Time currentDate;
	/**
	 * Window length in days, used both as the navigator step and as the query's lookback.
	 */
	private int days = 7;
	private DataHelperMedication dh;
	private DataHelperMedicationType dhmt;
	private DateTimeHelper dth;
	
	/**
	 * Reassigned by every ListAdapter constructor, so the dialogs work on the adapter that is
	 * currently shown.
	 */
	private ListAdapter adapter;
	/**
	 * Maps medication type id to name, filled only in onCreate.
	 */
	private HashMap<Long, String> medicationNames = new HashMap<Long, String>();
	/**
	 * Maps medication type id to the type's getMg amount, filled only in onCreate; showDetails
	 * multiplies a reading's value by it to get the total dose.
	 */
	private HashMap<Long, Double> medicationDoseUnits = new HashMap<Long, Double>();
	
	/**
	 * Row icon from the theme, or 0 if the attribute is missing.
	 */
	private int iconResId;
	
	// Preference information
	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_medication";
	/**
	 * Set once the preference has been checked, so later resumes skip the read.
	 */
	private boolean mHasShownInfoPopup = false;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.navigation_list);
		
		// Icon drawable from the theme's CustomView attributes
		TypedArray styledAttributes = obtainStyledAttributes(R.styleable.CustomView);
		// getResourceId falls back to 0 when the theme lacks the attribute, and the TypedArray is
		// recycled right after.
		iconResId = styledAttributes.getResourceId(R.styleable.CustomView_listItemIconMed, 0);
		styledAttributes.recycle();
		
		dth = new DateTimeHelper(this);
		dh = new DataHelperMedication(this);
		dhmt = new DataHelperMedicationType(this);
		
		currentDate = Constants.getToday();
	    
		lv = (ListView) findViewById(R.id.list);
		noItems = (TextView) findViewById(R.id.noItems);
		DateNavigator nav = (DateNavigator) findViewById(R.id.nav);
		
		// Future dates are blocked, and each step moves by the same number of days the query
		// covers.
		nav.setFutureEnabled(false);
		nav.setToNow(false);
		nav.setIncrement(days);
		
		nav.setOnChangeListener(new DateNavigator.OnChangedListener() { 
		
			public void onChanged(Time newDate) {
				// doInBackground reads currentDate from the field, so it has to be updated before
				// the task is started.
				currentDate = newDate;
				new LoadListTask().execute(dh);	
			}
		});  
		
		// Store medication types
		ArrayList<MedicationType> types = dhmt.selectAll();
		// Both maps are keyed by the same type id, and they are filled before the first load so
		// rows and details can resolve names and amounts.
		for(MedicationType type : types) {
			medicationNames.put(type.getId(), type.getName());
			
			medicationDoseUnits.put(type.getId(), type.getMg());
		}
		
		new LoadListTask().execute(dh);	
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreate and on every return to the activity, such as after
		// EditorMedication, so the list is queried again to reflect changes.
		new LoadListTask().execute(dh);
		
		// The check itself stores the flag, so the toast shows only while the stored flag is still
		// false.
		if(!hasShownInfoPopup()) {
			// Toast to inform user
			Toast.makeText(this, getString(R.string.list_info_popup), Toast.LENGTH_LONG).show();
		}
    }
	
	/**
     * Show a details popup window
     */
    public static void showDetails(final ReadingMedication reading, final Context context,
    		final DataHelperMedication dh, DateTimeHelper dth, final ArrayAdapter adapter,
    		HashMap<Long, String> medicationNames, HashMap<Long, Double> medicationDoseUnits) {
	    // Static, so everything comes in as parameters, including the adapter that the delete path
	    // updates.
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.details_medication, null);
	    
	    ((TextView) v.findViewById(R.id.value)).setText(context.getString(R.string.medication_units_value, Helper.formatDouble(reading.getValue(), true)));

	    ((TextView) v.findViewById(R.id.datetime)).setText(dth.formatShortDateTime(reading.getDatetime(), true));
	    ((TextView) v.findViewById(R.id.type)).setText(getMedicationName(context, reading.getMedicationTypeId(), medicationNames));
	    
	    // A type id missing from the map makes get return null, and unboxing that into a double
	    // throws NullPointerException; the catch leaves doseUnit at 0.0.
	    double doseUnit = 0.0;
	    try {
	    	doseUnit = medicationDoseUnits.get(reading.getMedicationTypeId());
	    }
	    catch(Exception e) {
	    	//Do nothing
	    }
	    
	    // The dose row shows only for a positive per-unit amount; at 0.0 or below the whole row is
	    // hidden rather than left blank.
	    if(doseUnit > 0.0) {
	    	((TextView) v.findViewById(R.id.dose)).setText(formatMedicationDose(context, reading.getValue(), doseUnit));
	    }
	    else {
	    	((TableRow) v.findViewById(R.id.doseRow)).setVisibility(View.GONE);
	    }
	    
	    builder.setView(v);
	    
	    builder.setCancelable(true)
	    	   .setTitle(context.getString(R.string.details))
	           .setPositiveButton(context.getString(R.string.edit), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    // The details dialog closes before the editor starts for this reading's
	                    // id.
	                    dialog.cancel();
	                    startEditActivity(context, reading.getId());
	               }
	           })
	           .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                    // Deletion waits for the confirmation dialog; this button only opens it.
	                    showDeleteConfirmDialog(reading, context, dh, adapter);
	               }
	           });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
    }
	
	/**
	 * Start the edit activity
	 */
	private static void startEditActivity(Context context, final long id) {
		Intent intent = new Intent(context, EditorMedication.class);

		// EditorMedication reads the id under Constants.TAG_EDIT_ACTIVITY_ID.
		intent.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
		context.startActivity(intent);
	}
	
	/**
     * Show a confirmation dialog to delete a reading
     */
    private static void showDeleteConfirmDialog(final ReadingMedication reading, final Context context,
    		final DataHelperMedication dh, final ArrayAdapter adapter) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
	    // Not cancelable, so only yes or no closes the dialog.
	    builder.setMessage(R.string.delete_reading_q)
	           .setCancelable(false)
	           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	    // The database row is deleted before the object leaves the adapter;
	            	    // ArrayAdapter removes it from its wrapped list and refreshes the
	            	    // ListView, so click positions stay aligned with the rows.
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
     * Update view with latest changes
     * @param reading
     * @param v
     */
    public static void updateView(final ReadingMedication reading, final View v,
			final DateTimeHelper dth, final Context context, boolean sameDay,
			HashMap<Long, String> medicationNames, boolean showLabel, int iconResId) {
		// Views are recycled, so each branch sets the visibility of both header and main to undo
		// the previous row's state.
		TextView header = (TextView) v.findViewById(R.id.dateHeader);
		LinearLayout main = (LinearLayout) v.findViewById(R.id.main);
		
		// Test if is "no reading" day
		if(reading.getValue() == -1.0) {
			header.setVisibility(View.VISIBLE);
			main.setVisibility(View.GONE);

			header.setText(dth.formatDate(reading.getDatetime()));
		}
		else {
			header.setVisibility(View.GONE);
			main.setVisibility(View.VISIBLE);
			
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setImageResource(iconResId);
			
			((TextView) v.findViewById(R.id.datetime)).setText(dth.formatTime(reading.getDatetime()));
			
			((TextView) v.findViewById(R.id.type)).setText((showLabel ? 
					context.getString(R.string.medication) + ": " : 
					"") + getMedicationName(context, reading.getMedicationTypeId(), medicationNames));
			
			TextView tv = (TextView) v.findViewById(R.id.value);
			tv.setText(Helper.formatDouble(reading.getValue(), true));
		}
	}
    
    /**
     * Returns the name of the medication type
     * @param context
     * @param medicationTypeId
     * @return
     */
    public static String getMedicationName(Context context, final long medicationTypeId, HashMap<Long, String> medicationNames) {
    	// An id missing from the map gives null, which becomes the localized unknown string.
    	String name = medicationNames.get(medicationTypeId);

    	if(name == null) {
    		name = context.getString(R.string.unknown);
    	}

		return name;
    }
	
	/**
	 * Custom ListAdapter that loads one line.
	 *
	 */
	private class ListAdapter extends ArrayAdapter<ReadingMedication> {

		/**
		 * Same list object as the one given to super, so this get and the adapter's remove share
		 * one list.
		 */
		private ArrayList<ReadingMedication> items;
		
		public ListAdapter(Context context, int textViewResourceId, ArrayList<ReadingMedication> items) {
            super(context, textViewResourceId, items);
            
            this.items = items;
            // Makes this adapter the one the click dialogs act on.
            adapter = this;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Inflates only when no recycled view is offered.
			if (v == null) {
		        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = inflater.inflate(R.layout.list_item_medication, null);
		    }
			
			ReadingMedication reading = items.get(position);
			boolean sameDay = isSameDayAsPrevious(position);
			
		    if (reading != null) {
		    	updateView(reading, v, dth, ListMedication.this, sameDay, medicationNames, false, iconResId);
		    }
		    
		    return v;
		}
		
		/**
		 * Test if close records are on the same day
		 * @param position
		 * @return
		 */
		private boolean isSameDayAsPrevious(int position) {
			boolean sameDay = false;
			
			// Returns false at position 0, where there is no earlier row; at position 5, for
			// example, items 5 and 4 are compared.
			if(position > 0 && position < items.size()) {
				ReadingMedication reading1 = items.get(position);
				ReadingMedication reading2 = items.get(position - 1);
				
				sameDay = DateTimeHelper.isSameDay(reading1.getDatetime(), reading2.getDatetime());
			}
			
			return sameDay;
		}
	}
	
	/**
	 * Loads the data in a seperate thread
	 *
	 */
	private class LoadListTask extends AsyncTask<DataHelperMedication, Void, ArrayList<ReadingMedication>> {

		/**
		 * Each task gets its own progress dialog, shown before the query and dismissed after the
		 * adapter is set.
		 */
		private ProgressDialog dialog = new ProgressDialog(ListMedication.this);
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.retrievingValues));
			dialog.show();
			loadDialogs.add(dialog);
		}
		
		@Override
		protected ArrayList<ReadingMedication> doInBackground(DataHelperMedication... dhs) {
			// The query covers days before currentDate up to currentDate, newest first;
			// currentDate on the 20th with days at 7 starts the window on the 13th.
			Time start = DateTimeHelper.addDays(currentDate, -days);

			return dh.select("datetime DESC", start, currentDate, "300");
		}

		@Override
        protected void onPostExecute(final ArrayList<ReadingMedication> values) {
			// Visibility of the empty text depends on the raw result, which is null or empty when
			// nothing was found.
			noItems.setVisibility((values == null || values.size() == 0) ? View.VISIBLE : View.GONE);
			
			// The adapter and the click listener share this separated list, so a click position
			// indexes the same entries that are shown.
			final ArrayList<ReadingMedication> separatedReadings = (ArrayList<ReadingMedication>) Helper.getSeparatedReadings(values);
			
		    ListAdapter la = new ListAdapter(ListMedication.this, R.layout.list_item_medication, separatedReadings);
			lv.setAdapter(la);
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
							ReadingMedication r = separatedReadings.get(pos);
							// Null entries and entries without a positive id open no dialog.
							if(r != null && r.getId() > 0) {
								showDetails(r, ListMedication.this, dh, dth, adapter, medicationNames, medicationDoseUnits);
							}
						}
					}
				);
	        
	        dialog.dismiss();
	        loadDialogs.remove(dialog);
		}
	}
	
	/**
	 * Format the value + unit
	 * @param context
	 * @param value
	 * @param doseUnit
	 * @return
	 */
	public static String formatMedicationDose(Context context, final double value, final double doseUnit) {
		// The total is the reading's value times the per-unit amount: a value of 2 with a unit of
		// 500 gives 1000, and both 1000 and 500 are formatted into the doseValue string.
		double doseTotal = value * doseUnit;
		String stringTotal = Helper.formatDouble(doseTotal, true);
		
		return context.getString(R.string.doseValue,
				stringTotal,
				Helper.formatDouble(doseUnit, true));
	}
	
	/**
     * Has shown info popup?
     * @return
     */
    public boolean hasShownInfoPopup() {
    	// Returns false only on the first call while the stored flag is unset, and writes true at
    	// the same time; every later call returns true.
    	boolean hasShownPopup = true;
    	
    	if(mHasShownInfoPopup) {
    		hasShownPopup = true;
    	}
    	else {
	    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	    	hasShownPopup = pref.getBoolean(PREF_KEY_HAS_SHOWN_POPUP, false);
	    	
	    	if(!hasShownPopup) {
	    		// Update preference
	    		SharedPreferences.Editor editor = pref.edit();
	            editor.putBoolean(PREF_KEY_HAS_SHOWN_POPUP, true);
	            // commit writes synchronously, so the flag is saved before the toast shows.
	            editor.commit();
	    	}
	    	
	    	// Set whatever the stored value was, so this instance never reads the preference
	    	// again.
	    	mHasShownInfoPopup = true;
    	}

    	return hasShownPopup;
	}
}
