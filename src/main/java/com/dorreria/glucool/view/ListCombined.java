/*
 * Shows ReadingBG, ReadingInsulin, ReadingBP, ReadingCarb, ReadingExercise and ReadingMedication
 * entries from a one-day window in a single list ordered by time. It also shows summary lines for
 * the ReadingBG average, the carb total and the latest weight. onCreate reads settings, theme
 * icons and the type-name lookups, then starts a LoadListTask; onResume and every navigator date
 * change start another. The task merges each helper's rows off the UI thread and returns a result
 * map to onPostExecute, which fills the summaries and installs a ListAdapter. Row drawing and
 * detail views go to the per-type List* classes through updateView and showDetails, both choosing
 * by each reading's exact class.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.helper.DataHelper;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DataHelperExercise;
import com.dorreria.glucool.helper.DataHelperExerciseType;
import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.helper.DataHelperMedication;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.helper.DataHelperWeight;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ExerciseType;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.Reading;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.models.ReadingWeight;
import com.dorreria.glucool.widgets.DateNavigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most fields are written once in onCreate. Afterwards only currentDate (set by the navigator),
 * adapter (set by each new ListAdapter) and the popup flag change; the background task and the row
 * fillers read the rest.
 */
public final class ListCombined extends CustomActivity {
    private Settings mSettings;
    // factor used to convert Db values to display values
    private int factor = 1;
    /**
     * Unit flag passed to Helper.getValueString when the average is formatted.
     */
    private boolean mml;
    /**
     * Passed to Helper.formatWeight when the latest weight is formatted.
     */
    private boolean kgs;
    /**
     * low and high are passed only to ListBG.updateView, with each ReadingBG row.
     */
    private double low;
    private double high;
    
    /**
     * Summary lines; after each load every one is either filled in or hidden, depending on its
     * display setting.
     */
    private TextView bgAvg;
	private TextView carb;
	private TextView weight;
    
    /**
     * lv and noItems are toggled after each load so that exactly one of them is visible.
     */
    private ListView lv;
    private TextView noItems;

	/**
	 * Theme icon ids, one per reading type, each handed to the matching row filler.
	 */
	private int resIdBG;
	private int resIdInsulin;
	private int resIdMed;
	private int resIdBP;
	private int resIdCarb;
	private int resIdExercise;

    /**
     * Set by the ListAdapter constructor, so it always refers to the adapter installed most
     * recently; it is passed to every showDetails call.
     */
    private ListAdapter adapter;
    /**
     * End of the loading window; it starts at Constants.getToday() and is replaced on each
     * navigator change.
     */
    private Time currentDate;
    /**
     * Window length in days: a load covers currentDate minus days up to currentDate, and the
     * navigator steps by the same amount.
     */
    private int days = 1;

	private DateTimeHelper dth;
	private DataHelperBG dhbg;
	private DataHelperInsulin dhi;
	private DataHelperInsulinType dhit;
	private DataHelperBP dhbp;
	private DataHelperExercise dhex;
	private DataHelperExerciseType dhet;
	private DataHelperWeight dhw;
	private DataHelperMedication dhm;
	private DataHelperMedicationType dhmt;
	private DataHelperCarb dhc;
	
	/**
	 * Lookups keyed by type id, filled only in onCreate and shared by row fillers and detail
	 * views, so types added later appear only after the activity is recreated.
	 */
	private HashMap<Long, String> insulinNames = new HashMap<Long, String>();
	private HashMap<Long, String> medicationNames = new HashMap<Long, String>();
	private HashMap<Long, Double> medicationDoseUnits = new HashMap<Long, Double>();
	private HashMap<Long, String> exerciseNames = new HashMap<Long, String>();
	private HashMap<Long, String> exerciseUnits = new HashMap<Long, String>();
	
	private Helper h;
	
	/** Preferences key for whether or not user has been shown info popup for this screen */
    private static final String PREF_KEY_HAS_SHOWN_POPUP = "pref_key_has_shown_popup_combined";

	/** Tells whether user has been shown popup for this screen */
    private boolean mHasShownInfoPopup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_combined);
        
        // create formatting helpers
        dth = new DateTimeHelper(this);
        h = new Helper(this);
        
    	// Attributes of the CustomView styleable. A missing attribute gives 0, which is then passed
    	// on to the row fillers.
    	TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
    	resIdBG = a.getResourceId(R.styleable.CustomView_listItemIconDrop, 0);
    	resIdInsulin = a.getResourceId(R.styleable.CustomView_listItemIconInsulin, 0);
    	resIdMed = a.getResourceId(R.styleable.CustomView_listItemIconMed, 0);
    	resIdBP = a.getResourceId(R.styleable.CustomView_listItemIconHeart, 0);
    	resIdCarb = a.getResourceId(R.styleable.CustomView_listItemIconCarb, 0);
    	resIdExercise = a.getResourceId(R.styleable.CustomView_listItemIconExercise, 0);
    	// The TypedArray has to be recycled once all ids have been read.
    	a.recycle();
    	
    	// instantiate data helper classes
        dhbg = new DataHelperBG(this);
        dhi = new DataHelperInsulin(this);
        dhit = new DataHelperInsulinType(this);
        dhbp = new DataHelperBP(this);
        dhex = new DataHelperExercise(this);
        dhet = new DataHelperExerciseType(this);
        dhw = new DataHelperWeight(this);
        dhm = new DataHelperMedication(this);
        dhmt = new DataHelperMedicationType(this);
        dhc = new DataHelperCarb(this);
        
        // retrieve preferences
    	mSettings = getSettings();
    	// Settings are read only here, so later changes take effect only when the activity is
    	// created again.
    	mml = mSettings.getMml();
    	low = mSettings.getLow();
    	high = mSettings.getHigh();
    	factor = mSettings.getValuesFactor();
    	kgs = mSettings.getKgs();
        
        // get TextView-s
        currentDate = Constants.getToday();
        lv = (ListView) findViewById(R.id.list);
        noItems = (TextView) findViewById(R.id.noItems);
		   
        bgAvg = (TextView) findViewById(R.id.bg);
        carb = (TextView) findViewById(R.id.carb);
        weight = (TextView) findViewById(R.id.weight);
        
        // initialize date navigation
        DateNavigator nav = (DateNavigator) findViewById(R.id.nav);
        nav.setFutureEnabled(false);
        nav.setIncrement(days);
        nav.setPretty(true);
        nav.setToNow(false);
        nav.setOnChangeListener(new DateNavigator.OnChangedListener() {
			@Override
			public void onChanged(Time newDate) {
				// currentDate must be set before the task starts, because doInBackground reads it
				// to build the window.
				currentDate = newDate;				
            	new LoadListTask().execute(dhbg, dhi, dhbp, dhc, dhex, dhm);
			}
        });

        // update insulinNames
        ArrayList<InsulinType> its = dhit.selectAll();
        for (InsulinType it : its) {
        	insulinNames.put(it.getId(), it.getName());
        }

        // update medicationNames
        ArrayList<MedicationType> mts = dhmt.selectAll();
        for (MedicationType mt : mts) {
        	medicationNames.put(mt.getId(), mt.getName());
        	medicationDoseUnits.put(mt.getId(), mt.getMg());
        }
                
        // update exerciseNames
        ArrayList<ExerciseType> ets = dhet.selectAll();
        for (ExerciseType et : ets) {
        	exerciseNames.put(et.getId(), et.getName());
        	exerciseUnits.put(et.getId(), et.getUnits());
        } 
        
        // The lookup maps are already filled at this point, and rows read them when they are
        // drawn.
        new LoadListTask().execute(dhbg, dhi, dhbp, dhc, dhex, dhm);

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
        // Reloads every time the activity comes to the foreground, including right after onCreate.
        // hasShownInfoPopup returns false only while the stored flag is unset, which is when the
        // toast is shown.
        new LoadListTask().execute(dhbg, dhi, dhbp, dhc, dhex, dhm);

    	// check to see if this is the first time this screen has loaded
    	if(!hasShownInfoPopup()) {

	        // pop up info dialog
	        Toast.makeText(this, getString(R.string.list_info_popup), Toast.LENGTH_LONG).show();
	    }
    }
    
	/**
	 * Inflates a fresh row from getLayoutResId and hands it to the matching List* filler; the view
	 * argument is ignored, so rows are never recycled. A reading that matches none of the six
	 * classes is returned as inflated.
	 */
	public View updateView(Reading reading, View view) {
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(getLayoutResId(reading), null);
		if(ReadingBG.class.equals(reading.getClass())) {
			ListBG.updateView((ReadingBG)reading, v, h, dth, this, true, factor, low, high, true, resIdBG);
		}
		else if(ReadingCarb.class.equals(reading.getClass())) {
			ListCarb.updateView((ReadingCarb)reading, v, h, dth, this, true, true, resIdCarb);
		}
		else if(ReadingInsulin.class.equals(reading.getClass())) {
			ListInsulin.updateView((ReadingInsulin)reading, v, dth, this, true, insulinNames, true, resIdInsulin);			
		}
		else if(ReadingBP.class.equals(reading.getClass())) {
			ListBP.updateView((ReadingBP)reading, v, dth, this, true, true, resIdBP);
		}
		else if(ReadingMedication.class.equals(reading.getClass())) {
			ListMedication.updateView((ReadingMedication)reading, v, dth, this, true, medicationNames, true, resIdMed);			
		}
		else if(ReadingExercise.class.equals(reading.getClass())) {
			ListExercise.updateView((ReadingExercise)reading, v, dth, this, true, exerciseNames, exerciseUnits, true, resIdExercise);			
		}

		return v;						
    }
    
	/**
	 * Picks the row layout by exact class, for the same six types that updateView handles; any
	 * other class yields 0.
	 */
	public int getLayoutResId(Reading re) {
		return ReadingBG.class.equals(re.getClass()) ? R.layout.list_item_bg
				: ReadingCarb.class.equals(re.getClass()) ? R.layout.list_item_carb
				: ReadingBP.class.equals(re.getClass()) ? R.layout.list_item_bp
				: ReadingInsulin.class.equals(re.getClass()) ? R.layout.list_item_insulin
				: ReadingMedication.class.equals(re.getClass()) ? R.layout.list_item_medication
				: ReadingExercise.class.equals(re.getClass()) ? R.layout.list_item_exercise
				: 0;
	}

	/**
	 * Adapter over the merged list; getView sends every non-null item to updateView, so the layout
	 * id given to super is not used there.
	 */
	private class ListAdapter extends ArrayAdapter<Reading> {
        private ArrayList<Reading> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<Reading> items) {
        	super(context, textViewResourceId, items);
            this.items = items;
            // Publishing itself to the outer field is what lets detail views receive the adapter
            // that is currently shown.
            adapter = this;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		Reading re = items.get(position);
            // A null item leaves convertView as the row that is returned.
            if (re != null) {
    			v = updateView(re, convertView);
            }
            return v;
        }
    }
        
	/**
	 * Answers whether the popup was already shown and also marks it as shown. Trace: on the first
	 * run memory is false and the stored flag is false, so it stores true, caches true and returns
	 * false, and the toast appears. Later calls return true, from memory in this instance or from
	 * the stored flag in a new one.
	 */
	public boolean hasShownInfoPopup() {
		// check memory
		if (mHasShownInfoPopup) {
			return true;
		}

		// check SharedPreferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean hasShownPopup = pref.getBoolean(ListCombined.PREF_KEY_HAS_SHOWN_POPUP, false);
		if (!hasShownPopup) {
			// store in SharedPreferences
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(ListCombined.PREF_KEY_HAS_SHOWN_POPUP, true);
			// commit writes synchronously, so the flag is stored before the method returns.
			editor.commit();
		}

		// remember in memory
		mHasShownInfoPopup = true;
		return hasShownPopup;
	}

    /* AsyncTask to load list */
    private class LoadListTask extends AsyncTask<DataHelper, Void, HashMap<String, Object>> {
    	
    	// display dialog while loading
    	private ProgressDialog dialog = new ProgressDialog(ListCombined.this);

    	// start with a dialog to warn the user
    	@Override
    	protected void onPreExecute() {
    		dialog.setMessage(getString(R.string.retrievingValues));
    		dialog.show();
    		// The dialog stays in the activity's loadDialogs until onPostExecute dismisses it and
    		// removes it.
    		loadDialogs.add(dialog);
    	}
    	
    	// load the data on another thread
    	@Override 
    	protected HashMap<String, Object> doInBackground(DataHelper... dhs) {
    		HashMap<String, Object> hash = new HashMap<String, Object>();
    		// With days = 1, start is exactly one day before currentDate, and every helper is
    		// queried over that same span.
    		Time start = DateTimeHelper.addDays(currentDate, -days);
    		ArrayList<Reading> list = new ArrayList<Reading>();
    		double sum = 0;
    		int count = 0;
    		double carbCount = 0;
    		// In every call shown, dhs holds the same six helpers; the weight helper is not among
    		// them, so weights never appear in the list.
    		for(DataHelper dh : dhs) {
        		// Each helper returns its rows newest first, and each row is inserted where
        		// getIndexOf says. This keeps list in ascending datetime order across all helpers,
        		// whatever the arrival order.
        		ArrayList<Reading> l = (ArrayList<Reading>) dh.select("datetime DESC", start, currentDate, null);
        		for (Reading r : l) {
        			list.add(getIndexOf(r, list), r);
        			// Matching is by exact class: ReadingBG values add to sum and count, and
        			// ReadingCarb values add to carbCount.
        			if(r.getClass().equals(ReadingBG.class)) {
        				sum += ((ReadingBG)r).getValue();
        				count += 1;
        			}
        			else if(r.getClass().equals(ReadingCarb.class)) {
        				carbCount += ((ReadingCarb)r).getValue();
        			}
        		}
    		}
    		double avg = 0;
    		// Without any ReadingBG, avg stays 0, which onPostExecute shows as NA.
    		if(count > 0) {
    			avg = Helper.div(sum, count);
    		}
        	// get latest before for weight
    	    double wt = 0;
    		// Weight is the latest ReadingWeight before currentDate rather than one from the
    		// window, so it may be older than a day; if there is none, wt stays 0.
    		ReadingWeight r = dhw.getLatestBefore(currentDate);
    	    if (r != null) {
    	    	wt = r.getValue();
    	    }

        	// The keys list, avg, cb and wt must match the ones onPostExecute reads back.
        	hash.put("list" , list);
        	hash.put("avg", avg);
        	hash.put("cb", carbCount);
        	hash.put("wt", wt);
        	return hash;
    	}
    	
    	// once done, set the views on the current UI thread and close the dialog
    	@Override
    	protected void onPostExecute(final HashMap<String, Object> data) {
    		// get the values computed in doInBackground and display them
    		final ArrayList<Reading> values = (ArrayList<Reading>)data.get("list");
    		// Unboxing relies on doInBackground always storing a Double under avg, cb and wt.
    		double avg = (Double)data.get("avg");
    		double cb = (Double)data.get("cb");
    		double wt = (Double)data.get("wt");
    		// if no readings
			if(values == null || values.size() == 0) {
				// show message
				lv.setVisibility(View.GONE);
				noItems.setVisibility(View.VISIBLE);								
			}
			else {
				// show list
				lv.setVisibility(View.VISIBLE);
				noItems.setVisibility(View.GONE);
			}
        	// A value of exactly 0, whether missing or computed, shows as NA. A line hidden here
        	// is never made visible again in this activity.
        	if(mSettings.getShowDataBG()) {
    			bgAvg.setText(getString(R.string.averageBGDayCol)+ " " + (avg == 0 ? getString(R.string.NA) :
    				"" + Helper.getValueString(avg, mml, ListCombined.this, true)));
        	}
        	else {
        		bgAvg.setVisibility(View.GONE);
        	}
        	if(mSettings.getShowDataCarb()) {
        		carb.setText(getString(R.string.carbCol) + " " + (cb == 0 ? getString(R.string.NA) : Helper.formatDouble(cb) + " g"));
        	}
        	else {
        		carb.setVisibility(View.GONE);
        	}
        	if(mSettings.getShowDataWeight()) {
        		weight.setText(getString(R.string.latestWeightCol) + " " + (wt == 0 ? getString(R.string.NA) :
    				"" + Helper.formatWeight(ListCombined.this, wt, true, kgs)));
        	}
        	else {
        		weight.setVisibility(View.GONE);
        	}
        	
			// tell the list view to use the values to display items
			lv.setAdapter(new ListAdapter(ListCombined.this, R.layout.list_item_bp, values));
			lv.setTextFilterEnabled(true);
        	// The listener captures this load's values, so a clicked position indexes the list
        	// currently shown.
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	Reading r = values.get(position);
                	if (r != null) {
                   		showDetails(r);
                	}
                }
                
                // Passes each reading to its type's detail view together with the helper that
                // loaded that type, the shared lookup maps and the current adapter; factor goes
                // only to the ReadingBG branch.
                private void showDetails(Reading r) {
                	if (ReadingBG.class.equals(r.getClass())) {
    					ListBG.showDetails((ReadingBG)r, ListCombined.this, dhbg, dth, adapter, factor);
            		}
            		else if(ReadingCarb.class.equals(r.getClass())) {
        				ListCarb.showDetails((ReadingCarb)r, ListCombined.this, dhc, dth, adapter);
        			}
            		else if(ReadingInsulin.class.equals(r.getClass())) {
        				ListInsulin.showDetails((ReadingInsulin)r, ListCombined.this, dhi , dth, adapter, insulinNames);
        			}
            		else if(ReadingBP.class.equals(r.getClass())) {
        				ListBP.showDetails((ReadingBP)r, ListCombined.this, dhbp, dth, adapter);
    				}
            		else if(ReadingMedication.class.equals(r.getClass())) {
        				ListMedication.showDetails((ReadingMedication)r, ListCombined.this, dhm , dth, adapter, medicationNames, medicationDoseUnits);
        			}
            		else if(ReadingExercise.class.equals(r.getClass())) {
        				ListExercise.showDetails((ReadingExercise)r, ListCombined.this, dhex , dth, adapter, exerciseNames, exerciseUnits);
        			}					
                }
            });			
			// close the dialog
			dialog.dismiss();
			// Pairs with the add in onPreExecute.
			loadDialogs.remove(dialog);
    	}
    	/* Returns the position before the first reading dated after the given one (sequential search) */
    	private int getIndexOf(Reading r, ArrayList<Reading> list) {
    		if(list.size() == 0) 
    			return 0;
    		else {
	    		Time lrdt = r.getDatetime();
	    		int i = 0;
	    		// The comparison is strict, so a reading with an equal datetime goes after the
	    		// existing one. Example: with list at 08:00 and 12:00 and r at 10:00, 08:00 is not
	    		// after r so i becomes 1; 12:00 is after r, so 1 is returned and r lands between
	    		// them.
	    		for(Reading lr : list) {
	    			if (lrdt.before(lr.getDatetime()))
	    				return i;
	    			else {
	    				i++;
	    			}
	    		}
	    		// No reading is dated after r, so r goes at the end.
	    		return list.size();
    		}
    	}
    }
}
