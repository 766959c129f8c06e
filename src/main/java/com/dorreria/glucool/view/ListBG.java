/*
 * Shows the BG readings of a seven-day window as a list with date header rows, and lets the user
 * open, edit or delete a reading. onCreate reads the thresholds, value factor and helpers, then
 * starts a LoadListTask. The task queries DataHelperBG off the main thread and, when done,
 * installs a new ListAdapter and click handler. A DateNavigator change moves currentDate and
 * reloads the list. Clicking a reading opens showDetails, whose buttons lead to EditorBG or to a
 * confirm dialog that deletes the reading from the store and from the adapter.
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
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.LabelledWhenType;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;

public final class ListBG extends CustomActivity {
	
	/**
	 * The BP list uses a different key, so each list tracks its own first-visit toast.
	 */
	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_bg";

	/**
	 * Bounds from Settings; updateView compares each raw stored value (not the factored display
	 * text) against them, and a value equal to either bound counts as in range.
	 */
	private double low;
	private double high;	
	private int iconResId;

	/**
	 * Display factor from Settings: 1 selects the mml unit string in showDetails, any other value
	 * selects the mp string, and Helper.getValueString formats every shown value with it.
	 */
	private int factor = 1;
	/**
	 * Window length: the query runs from currentDate minus days up to currentDate, and the
	 * navigator steps by the same amount, so each page moves one whole window.
	 */
	private int days = 7;
   	/**
   	 * Caches the popup check so hasShownInfoPopup reads preferences at most once per activity
   	 * instance.
   	 */
   	private boolean mHasShownInfoPopup = false;
   	
	/**
	 * End of the query window. It starts at today, is replaced by the navigator listener, and is
	 * read by LoadListTask on its background thread.
	 */
	private Time currentDate;
	
	private DataHelperBG dh;
	private DateTimeHelper dth;

	private Helper h;
	
	/**
	 * Each ListAdapter constructor assigns itself here, so this refers to the adapter LoadListTask
	 * installed last; showDetails gets it so deletions remove the row that is on screen.
	 */
	private ListAdapter adapter;
	
	private ListView lv;
	private TextView noItems;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.navigation_list);        

		// The row icon comes from the theme's CustomView attributes, with 0 if the attribute is
		// unset; the TypedArray must be recycled once the value is read.
		TypedArray attributes = obtainStyledAttributes(R.styleable.CustomView);
		iconResId = attributes.getResourceId(R.styleable.CustomView_listItemIconDrop, 0);
		attributes.recycle();
		
		this.dth = new DateTimeHelper(this);
		this.dh = new DataHelperBG(this);
		this.h = new Helper(this);

	   	Settings settings = getSettings();
		this.low = settings.getLow();
		this.high = settings.getHigh();
		this.factor = settings.getValuesFactor();
		
        currentDate = Constants.getToday();

		lv = (ListView)findViewById(R.id.list);
        noItems = (TextView)findViewById(R.id.noItems);

        ((TextView)findViewById(R.id.title)).setText(R.string.journal_BG);

        // setup date navigator
        DateNavigator nav = (DateNavigator)findViewById(R.id.nav);
        nav.setFutureEnabled(false);
        nav.setToNow(false);
        nav.setIncrement(days);
        // currentDate is replaced before the reload because doInBackground reads the field, not a
        // task argument.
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
    	
        // Reloads on every return to the activity, so changes saved in EditorBG after showDetails
        // appear when the user comes back.
        new LoadListTask().execute(dh);

        // if this is the first time we are here we need to show a popup
        if (!hasShownInfoPopup()) {
            Toast.makeText(this, getString(R.string.list_info_popup), Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Builds and shows a details dialog for one reading. All collaborators come in as parameters
     * instead of fields, so no ListBG instance is needed. The value line is
     * Helper.getValueString(value, factor) plus the mml unit when factor is 1, or the mp unit
     * otherwise.
     */
    public static void showDetails(final ReadingBG reading, final Context context, final DataHelperBG dh, final DateTimeHelper dth, final ArrayAdapter adapter, int factor) {   
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.details_reading, null);

		TextView commentView = (TextView)v.findViewById(R.id.comment);
		String comment = reading.getComment();
		// A null or empty comment hides both the comment text and its label, so no blank section
		// appears.
		if(comment !=null && !comment.equals("")) {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(comment);
		}
		else {
			commentView.setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.commentLabel)).setVisibility(View.GONE);			
		}
		((TextView)v.findViewById(R.id.value)).setText(Helper.getValueString(reading.getValue(), factor) + " " + (factor == 1 ? context.getText(R.string.mml) : context.getText(R.string.mp)));
		((TextView)v.findViewById(R.id.datetime)).setText(dth.formatShortDateTime(reading.getDatetime(), true));
		((TextView)v.findViewById(R.id.type)).setText(LabelledWhenType.getLabel(context, reading.getWhenType()));
    	
        builder.setView(v);
    	builder.setCancelable(true)
    	.setTitle(context.getString(R.string.details))
    	.setPositiveButton(context.getString(R.string.edit),
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// The details dialog is closed before EditorBG starts, so it is gone when the
    				// user returns.
    				dialog.cancel();
    				startEditActivity(context, reading.getId());
    			}
    		}
    	)
    	.setNegativeButton(R.string.delete,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    				showDeleteConfirmDialog(reading, context, dh, adapter);
    			}
    		}
    	);
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    
    /**
     * EditorBG receives the reading id under Constants.TAG_EDIT_ACTIVITY_ID.
     */
    private static void startEditActivity(Context context, long id) {
	    Intent intent = new Intent(context, EditorBG.class);
	    intent.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
	    context.startActivity(intent);
    }
        
    
    /**
     * The dialog cannot be cancelled, so the user must answer yes or no. On yes the reading is
     * deleted by id from the store first, then removed from the adapter; ArrayAdapter.remove
     * changes the list it was built on and refreshes the ListView.
     */
    private static void showDeleteConfirmDialog(final ReadingBG reading, final Context context, final DataHelperBG dh, final ArrayAdapter adapter) {   
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage(R.string.delete_reading_q)
    	.setCancelable(false)
    	.setPositiveButton(R.string.yes,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dh.delete(reading.getId());
    				adapter.remove(reading);
    				dialog.cancel();
    			}
    		}
    	)
    	.setNegativeButton(R.string.no,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		}
    	);
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    
    /**
     * Binds one entry to a row that holds both a date header and a reading layout, and shows only
     * one of them. A value of exactly -1.0 marks a header that shows the entry's formatted date.
     * For a reading, a '*' before the value marks a non-empty comment, and a value outside
     * low..high goes to valueOOR instead of value. Example: with low 4.0 and high 10.0, a value of
     * 10.0 stays in value, while 10.5 with a comment shows '*' plus the formatted 10.5 in
     * valueOOR.
     */
    public static void updateView(ReadingBG reading, View v, Helper h, DateTimeHelper dth, Context context, boolean sameDay, int factor, double low, double high, boolean showLabel, int iconResId) {
    	// check if this is a date header or a reading
    	TextView header = (TextView)v.findViewById(R.id.dateHeader);
    	LinearLayout main = (LinearLayout)v.findViewById(R.id.main);
    	
    	if(reading.getValue() == -1.0) {
    		header.setVisibility(View.VISIBLE);
    		main.setVisibility(View.GONE);
    		header.setText(dth.formatDate(reading.getDatetime()));
    	}
    	else {
	    	header.setVisibility(View.GONE);
	    	main.setVisibility(View.VISIBLE);
		    
			((TextView)v.findViewById(R.id.datetime)).setText(dth.formatTime(reading.getDatetime()));
		    ((TextView)v.findViewById(R.id.type)).setText((showLabel ? context.getString(R.string.BG) + ": " : "") + LabelledWhenType.getLabel(context, reading.getWhenType()));
		    ((ImageView)v.findViewById(R.id.icon)).setImageResource(iconResId);
		    
	        TextView tvValue = (TextView)v.findViewById(R.id.value);
	        TextView tvValueOOR = (TextView)v.findViewById(R.id.valueOOR);
	        double value = reading.getValue();
	        String comment = reading.getComment();
	        String valueString = (comment != null && !"".equals(comment) ? "*" : "") + Helper.getValueString(value, factor);
	        
	        if (value < low || value > high) {
	        	tvValue.setVisibility(View.GONE);
	        	tvValueOOR.setVisibility(View.VISIBLE);            
	            tvValueOOR.setText(valueString);
	        }
	        else {
	        	tvValue.setVisibility(View.VISIBLE);
	        	tvValueOOR.setVisibility(View.GONE);
	        	tvValue.setText(valueString);
	        }
    	}
    }
    
    
    
    
    /**
     * Loads one window of readings. A ProgressDialog is shown and added to the inherited
     * loadDialogs list before the query, then dismissed and removed after the new adapter is
     * installed.
     */
    private class LoadListTask extends AsyncTask<DataHelperBG, Void, ArrayList<ReadingBG>> {
        private ProgressDialog dialog = new ProgressDialog(ListBG.this);

        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.retrievingValues));
            dialog.show();
            loadDialogs.add(dialog);
        }
    	   
        /**
         * Uses the dh and currentDate fields rather than the execute argument. Example:
         * currentDate on the 15th with days 7 gives a start on the 8th, and rows come newest
         * first.
         */
        protected ArrayList<ReadingBG> doInBackground(DataHelperBG... dhs) {
			Time start = DateTimeHelper.addDays(currentDate, -days);
			return dh.select("datetime DESC", start, currentDate, null, "300", false);			
        }

        protected void onPostExecute(final ArrayList<ReadingBG> values) {
			// The empty message depends on the raw query result, before any header entries are
			// added.
			noItems.setVisibility(values != null && values.size() != 0 ? View.GONE : View.VISIBLE);

			// updateView renders entries with value -1.0 as headers, so list positions include
			// those rows; the click handler indexes this same list.
			final ArrayList<ReadingBG> separatedReadings = (ArrayList<ReadingBG>)Helper.getSeparatedReadings(values);
	        // The adapter is built on this same list, so adapter.remove after a delete keeps click
	        // positions aligned with the rows shown.
	        lv.setAdapter(new ListAdapter(ListBG.this, R.layout.list_item_bg, separatedReadings));
	        lv.setTextFilterEnabled(true);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    @Override
	    	    public void onItemClick(AdapterView<?> parent, View view,
	    	      int position, long id) {

	    	    	ReadingBG r = separatedReadings.get(position);
        	    	// Only entries with a positive id open details; null entries and ids of 0 or
        	    	// below do nothing.
        	    	if (r != null && r.getId() > 0) {
    	    	    	showDetails(r, ListBG.this, dh, dth, adapter, factor);
        	    	}
	    	    }
	    	});
        	    
            dialog.dismiss();
            loadDialogs.remove(dialog);
        }
    }
    
    /**
     * Reuses convertView when given and inflates list_item_bg otherwise; every row is rendered
     * through updateView with the activity's bounds, factor and icon.
     */
    private class ListAdapter extends ArrayAdapter<ReadingBG> {

        private ArrayList<ReadingBG> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<ReadingBG> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                // Publishes itself to the outer adapter field so the dialogs act on the list
                // currently shown.
                adapter = this;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                View v = convertView;
                
                if (v == null) {
                    LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = li.inflate(R.layout.list_item_bg, null);
                }

                ReadingBG reading = items.get(position);
                if (reading != null) {
                	
            		updateView(reading, v, h, dth, ListBG.this, false, factor, low, high, false, iconResId);
                }

                return v;
        }
    }
    
    
    /**
     * Check if the user has seen the first use Popup, and mark it as seen
     * 
     * @return true if the first use Popup has already been shown
     */
       
    public boolean hasShownInfoPopup() {
        // Returns the stored flag as it was before this call, and stores true if it was unset.
        // Example: on the very first visit the preference is false, so true is written and false
        // is returned, which shows the toast. Later calls on this instance return true from the
        // cache, and new instances read true from preferences.
        if (mHasShownInfoPopup) {
            return true;
        }
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);         
        boolean hasShownPopup = pref.getBoolean(PREF_KEY_HAS_SHOWN_POPUP, false);
        if (!hasShownPopup) {
        	// Done seeing it. Don't show it again
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(PREF_KEY_HAS_SHOWN_POPUP, true);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();                
        }
        mHasShownInfoPopup = true;
        return hasShownPopup;
    }    
}
