/*
 * Shows BP readings of a seven-day window as a list with date header rows, and opens, edits or
 * deletes a reading on click. It follows the same flow as the BG list: onCreate wires the helpers
 * and a DateNavigator, LoadListTask queries DataHelperBP in the background and installs a new
 * ListAdapter and click handler, and showDetails leads to EditorBP or to a delete confirmation.
 * There are no thresholds or value factor; each row shows sys, dia and rate as plain numbers.
 * Every ListAdapter constructor sets the adapter field, so it tracks the adapter installed last.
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
import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;

public final class ListBP extends CustomActivity {
	
	/**
	 * This key differs from the BG list's, so each list shows its first-visit toast once on its
	 * own.
	 */
	private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_bp";

	private int iconResId;

	/**
	 * Window length in days, used both for the query start and as the navigator's step.
	 */
	private int days = 7;
   	/**
   	 * Caches the popup check so preferences are read at most once per activity instance.
   	 */
   	private boolean mHasShownInfoPopup = false;
   	
	/**
	 * End of the query window. It starts at today, is changed by the navigator listener, and is
	 * read by LoadListTask in the background.
	 */
	private Time currentDate;
	
	private DataHelperBP dh;
	private DateTimeHelper dth;
	
	/**
	 * Assigned by each ListAdapter constructor; passed to showDetails so a delete removes the row
	 * from the list on screen.
	 */
	private ListAdapter adapter;
	
	private ListView lv;
	private TextView noItems;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.navigation_list);        

		// The heart icon comes from the theme attributes, with 0 if unset; the TypedArray is
		// recycled right after the read.
		TypedArray attributes = obtainStyledAttributes(R.styleable.CustomView);
		iconResId = attributes.getResourceId(R.styleable.CustomView_listItemIconHeart, 0);
		attributes.recycle();
		
		this.dth = new DateTimeHelper(this);
		this.dh = new DataHelperBP(this);
		
        currentDate = Constants.getToday();

		lv = (ListView)findViewById(R.id.list);
        noItems = (TextView)findViewById(R.id.noItems);

        // setup date navigator
        DateNavigator nav = (DateNavigator)findViewById(R.id.nav);
        nav.setFutureEnabled(false);
        nav.setToNow(false);
        nav.setIncrement(days);
        // The field is updated before the reload because the task reads currentDate directly.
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
    	
        // Reloads whenever the activity resumes, for example after EditorBP finishes, so edits and
        // deletions show up.
        new LoadListTask().execute(dh);

        // if this is the first time we are here we need to show a popup
        if (!hasShownInfoPopup()) {
            Toast.makeText(this, getString(R.string.list_info_popup), Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Builds a details dialog from details_bp. All collaborators come in as parameters, so no
     * ListBP instance is needed. Edit opens EditorBP with the reading id; Delete opens the
     * confirmation dialog.
     */
    public static void showDetails(final ReadingBP reading, final Context context, final DataHelperBP dh, final DateTimeHelper dth, final ArrayAdapter adapter) {   
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.details_bp, null);

		((TextView)v.findViewById(R.id.sys)).setText("" + reading.getSys());
		((TextView)v.findViewById(R.id.dia)).setText("" + reading.getDia());
		((TextView)v.findViewById(R.id.rate)).setText("" + reading.getRate());
		((TextView)v.findViewById(R.id.datetime)).setText(dth.formatShortDateTime(reading.getDatetime(), true));
    	
        builder.setView(v);
    	builder.setCancelable(true)
    	.setTitle(context.getString(R.string.details))
    	.setPositiveButton(context.getString(R.string.edit),
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// The details dialog is closed before the editor starts, so it is gone when
    				// the user returns.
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
    
    
    private static void startEditActivity(Context context, long id) {
	    Intent intent = new Intent(context, EditorBP.class);
	    intent.putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
	    context.startActivity(intent);
    }
        
    
    /**
     * This dialog cannot be cancelled, so only yes or no closes it. On yes the store row is
     * deleted by id, then ArrayAdapter.remove drops the entry from the backing list and refreshes
     * the ListView.
     */
    private static void showDeleteConfirmDialog(final ReadingBP reading, final Context context, final DataHelperBP dh, final ArrayAdapter adapter) {   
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
     * Binds an entry to a row holding a date header and a reading layout, showing only one of
     * them. A separator shows just the formatted date. A reading shows the icon, its time and the
     * sys, dia and rate numbers, and the label view is hidden unless showLabel is true.
     */
    public static void updateView(ReadingBP reading, View v, DateTimeHelper dth, Context context, boolean sameDay, boolean showLabel, int iconResId) {
    	// check if this is a date header or a reading
    	TextView header = (TextView)v.findViewById(R.id.dateHeader);
    	LinearLayout main = (LinearLayout)v.findViewById(R.id.main);
    	
    	// check if this is a separator, i.e. if sys == -1
    	if(reading.getSys() == -1) {
    		header.setVisibility(View.VISIBLE);
    		main.setVisibility(View.GONE);
    		header.setText(dth.formatDate(reading.getDatetime()));
    	}
    	else {
	    	header.setVisibility(View.GONE);
	    	main.setVisibility(View.VISIBLE);
	    	
	    	((ImageView)v.findViewById(R.id.icon)).setImageResource(iconResId);
	    	((TextView)v.findViewById(R.id.label)).setVisibility(showLabel ? View.VISIBLE : View.GONE);
		    
			((TextView)v.findViewById(R.id.datetime)).setText(dth.formatTime(reading.getDatetime()));
			((TextView)v.findViewById(R.id.sys)).setText("" + reading.getSys());
			((TextView)v.findViewById(R.id.dia)).setText("" + reading.getDia());
			((TextView)v.findViewById(R.id.rate)).setText("" + reading.getRate());
    	}
    }
    
    
    
    
    /**
     * Loads one window: a ProgressDialog is shown and kept in the inherited loadDialogs list
     * during the query, then dismissed and removed after the adapter and click handler are
     * installed.
     */
    private class LoadListTask extends AsyncTask<DataHelperBP, Void, ArrayList<ReadingBP>> {
        private ProgressDialog dialog = new ProgressDialog(ListBP.this);

        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.retrievingValues));
            dialog.show();
            loadDialogs.add(dialog);
        }
    	   
        /**
         * Reads the dh and currentDate fields; the execute argument is the same dh object.
         */
        protected ArrayList<ReadingBP> doInBackground(DataHelperBP... dhs) {
			// get values of the last week
			Time start = DateTimeHelper.addDays(currentDate, -days);
			return dh.select("datetime DESC", start, currentDate, "300");			
        }

        protected void onPostExecute(final ArrayList<ReadingBP> values) {
			// Empty or null results show the noItems message; it is decided before separator
			// entries are added.
			noItems.setVisibility(values != null && values.size() != 0 ? View.GONE : View.VISIBLE);

			// Positions in this list include the separator entries, and the click handler below
			// indexes the same list the adapter uses.
			final ArrayList<ReadingBP> separatedReadings = (ArrayList<ReadingBP>)Helper.getSeparatedReadings(values);
	        lv.setAdapter(new ListAdapter(ListBP.this, R.layout.list_item_bp, separatedReadings));
	        lv.setTextFilterEnabled(true);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    @Override
	    	    public void onItemClick(AdapterView<?> parent, View view,
	    	      int position, long id) {

	    	    	ReadingBP r = separatedReadings.get(position);
        	    	// Entries that are null or have an id of 0 or below do not open details.
        	    	if (r != null && r.getId() > 0) {
    	    	    	showDetails(r, ListBP.this, dh, dth, adapter);
        	    	}
	    	    }
	    	});
        	    
            dialog.dismiss();
            loadDialogs.remove(dialog);
        }
    }
    
    /**
     * Reuses convertView when present and inflates list_item_bp otherwise, then renders each entry
     * through updateView.
     */
    private class ListAdapter extends ArrayAdapter<ReadingBP> {

        private ArrayList<ReadingBP> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<ReadingBP> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                // Stores itself in the outer field so the details and delete dialogs work on the
                // list being shown.
                adapter = this;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                View v = convertView;
                
                if (v == null) {
                    LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = li.inflate(R.layout.list_item_bp, null);
                }

                // sameDay compares this entry's datetime with the previous entry's; position 0 has
                // no previous entry and keeps false.
                boolean sameDay = false;
                if(position > 0 && position < items.size()) {
                	sameDay = DateTimeHelper.isSameDay(items.get(position).getDatetime(), items.get(position - 1).getDatetime());
                }
                
                ReadingBP reading = items.get(position);
                if (reading != null) {
                	
            		updateView(reading, v, dth, ListBP.this, sameDay, false, iconResId);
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
        // Returns the stored flag from before this call, then marks it true. Example: on a first
        // visit the preference is false, so it is written as true and false is returned, which
        // triggers the toast. Any later call returns true.
        if (mHasShownInfoPopup) {
            return true;
        }
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);         
        boolean hasShownPopup = pref.getBoolean(PREF_KEY_HAS_SHOWN_POPUP, false);
        if (!hasShownPopup) {
        	// Done seeing it. Don't show it again
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(PREF_KEY_HAS_SHOWN_POPUP, true);
            // commit is synchronous, so the flag is persisted before the method returns.
            editor.commit();                
        }
        mHasShownInfoPopup = true;
        return hasShownPopup;
    }    
}
