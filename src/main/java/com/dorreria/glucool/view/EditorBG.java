/*
 * Activity for entering or editing one blood glucose reading, with an optional insulin dose and
 * carb amount stored at the same date and time, laid out over three tabs. onCreate builds the tabs
 * and widgets and wires the spinner listeners. It then either loads the stored reading named by
 * the edit id extra, or pre-fills the pickers from intent extras or the latest stored readings.
 * The Add button calls createEntry, which writes the glucose reading and any selected insulin and
 * carb readings through their data helpers, may schedule a reminder, and then the activity
 * finishes. mEditing and mUpdatePicker, set during onCreate, decide whether spinner changes
 * overwrite picker values.
 */
package com.dorreria.glucool.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorreria.glucool.CustomTabActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.helper.NotificationHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.LabelledWhenType;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.widgets.BGReadingTypeSpinner;
import com.dorreria.glucool.widgets.BGValuePicker;
import com.dorreria.glucool.widgets.CarbReadingTypeSpinner;
import com.dorreria.glucool.widgets.CheckBoxReminder;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.DecimalPicker;
import com.dorreria.glucool.widgets.InsulinTypeSpinner;
import com.dorreria.glucool.widgets.NumberPicker;
import com.dorreria.glucool.widgets.TimePickerButton;

public final class EditorBG extends CustomTabActivity {
	/**
	 * Intent extra keys for pre-filled values; the insulin and carb values are applied only when
	 * the glucose value is above zero.
	 */
	public static final String TAG_CURRENT_BG_VALUE = "tag_current_bg_value";
    public static final String TAG_CURRENT_INSULIN_VALUE = "tag_current_insulin_value";
    public static final String TAG_CURRENT_CARBS_VALUE = "tag_current_carbs_value";
    
    static final int VALUE_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 2;
	static final int INSULIN_DIALOG_ID = 3;
	
	private String mUnitsLabel;
	/**
	 * Read once from preferences in onCreate; it picks the unit label and how
	 * Helper.getValueString formats the latest value.
	 */
	private boolean mIsMml;
	
	private BGValuePicker valuePicker;
	private InsulinTypeSpinner insulinTypeSpinner;
	private DecimalPicker insulinUnits;
	private RelativeLayout insulinUnitsLabelContainer;
	private CarbReadingTypeSpinner carbTypeSpinner;
	private NumberPicker carbs;
	private RelativeLayout carbsLabelContainer;
	private DatePickerButton datePicker;
	private TimePickerButton timePicker;
	private BGReadingTypeSpinner typeSpinner;
	private CheckBoxReminder checkBoxReminder;
	private Button add;
	private EditText comment;
	
	private DataHelperBG dh;
	private DataHelperInsulin dhi;
    private DataHelperCarb dhc;
	private DateTimeHelper dth;	

	/**
	 * When false, spinner changes and the latest-reading lookup leave the pickers alone; it turns
	 * false only when a glucose extra above zero arrives, so those handed-in values are not
	 * replaced by stored ones.
	 */
	private boolean mUpdatePicker = true;
	/**
	 * True once a positive edit id is found; createEntry then updates by mId instead of inserting,
	 * and the type spinner stops loading the latest reading of its type.
	 */
	private boolean mEditing = false;
	private long mId = 0;
	
	private static final String TAB_MAIN = "tab_main";
	private static final String TAB_NOTE = "tab_note";
	private static final String TAB_EXTRAS = "tab_extras";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.editor_bg);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Cancel all notifications that may still be showing
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
                
		TabHost tabHost = getTabHost();		
		
        tabHost.addTab(tabHost.newTabSpec(TAB_MAIN)
                .setIndicator(buildIndicator(R.string.reading))
                .setContent(R.id.tab_bg_main));

        tabHost.addTab(tabHost.newTabSpec(TAB_NOTE)
                .setIndicator(buildIndicator(R.string.note))
                .setContent(R.id.tab_bg_note));

        tabHost.addTab(tabHost.newTabSpec(TAB_EXTRAS)
                .setIndicator(buildIndicator(R.string.more))
                .setContent(R.id.tab_bg_extra));
        
		tabHost.setCurrentTab(0);

        dh = new DataHelperBG(this);
        dth = new DateTimeHelper(this);
        dhi = new DataHelperInsulin(this);
        dhc = new DataHelperCarb(this);
		        
        comment = (EditText)findViewById(R.id.comment);
        insulinTypeSpinner = (InsulinTypeSpinner)findViewById(R.id.insulinTypeSpinner);
        insulinUnits = (DecimalPicker)findViewById(R.id.insulinUnits);
        insulinUnitsLabelContainer = (RelativeLayout)findViewById(R.id.insulinUnitsLabelContainer);
        carbTypeSpinner = (CarbReadingTypeSpinner)findViewById(R.id.carbTypeSpinner);
        carbs = (NumberPicker)findViewById(R.id.carbs);
        carbsLabelContainer = (RelativeLayout)findViewById(R.id.carbsLabelContainer);
        checkBoxReminder = (CheckBoxReminder)findViewById(R.id.reminder);
        add = (Button)findViewById(R.id.add);
        
        // createEntry saves an insulin dose only when getSelectedId is above zero, and carbs only
        // when getSelectedType is not null.
        insulinTypeSpinner.includeNone(true);
        carbTypeSpinner.includeNone(true);
        
        insulinTypeSpinner.refresh();
        carbTypeSpinner.refresh();
        
        // createEntry runs before finish so all readings are written before the activity closes.
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	createEntry();
            	finish();
            }
        });
        
        insulinTypeSpinner.setOnChangeListener(new InsulinTypeSpinner.OnChangedListener() {
        	public void onChanged(InsulinType selectedType) {
        		// The latest dose of the chosen type pre-fills the units unless mUpdatePicker is
        		// false, but the picker and its label are shown either way.
        		ReadingInsulin lastReading = dhi.getLatestOfType(selectedType);
    	        setLastInsulinReading(lastReading, mUpdatePicker);
    	        
    	        insulinUnits.setVisibility(View.VISIBLE);
    	        insulinUnitsLabelContainer.setVisibility(View.VISIBLE);
			}

			public void onNoneSelected() {
				insulinUnits.setVisibility(View.GONE);
				insulinUnitsLabelContainer.setVisibility(View.GONE);
			}
        });
                
        carbTypeSpinner.setOnChangeListener(new CarbReadingTypeSpinner.OnChangedListener() {
        	public void onChanged(Constants.CarbWhenType selectedWhenType) {
    	        //load the last carb reading info for the selected reading type
        		ReadingCarb lastReading = dhc.getLatestOfType(selectedWhenType);
    	        setLastCarbReading(lastReading, mUpdatePicker);
    	        
    	        // Shown again even if an earlier none choice hid them.
    	        carbs.setVisibility(View.VISIBLE);
    	        carbsLabelContainer.setVisibility(View.VISIBLE);
			}

			public void onNoneSelected() {
				carbs.setVisibility(View.GONE);
				carbsLabelContainer.setVisibility(View.GONE);
			}
        });
                
        if (Version.isLite(this)) {
        	//hide all carb-related form elements in the lite version
        	hideCarbs();
        	
            // In lite builds a check shows the message and is undone at once, so the reminder
            // cannot stay checked and createEntry sets no alarm.
            checkBoxReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	// The uncheck below fires this again; only the check shows the dialog.
                	if (!isChecked) return;
                	(new DialogMessage(EditorBG.this)).showMessage(R.string.sorry, R.string.featureDisabledMessage);
            		checkBoxReminder.setChecked(false);
                }
            }); 
        }
        
        // Prepare to display either Molar or Mass
        SharedPreferences appSettings = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so a missing preference means molar units and the R.string.mml label.
        mIsMml = appSettings.getBoolean("mml", true);
        mUnitsLabel = mIsMml ? getString(R.string.mml) : getString(R.string.mp);
		((TextView)findViewById(R.id.valueLabel)).setText(getText(R.string.value) + " (" + mUnitsLabel + ")");

		typeSpinner = (BGReadingTypeSpinner)findViewById(R.id.typeSpinner);
        valuePicker = (BGValuePicker)findViewById(R.id.value);
                
        datePicker = (DatePickerButton)findViewById(R.id.date);
        timePicker = (TimePickerButton)findViewById(R.id.time);
        
        // In edit mode the glucose value comes from setReading, so loading the latest reading of a
        // type here would replace the stored value.
        typeSpinner.setOnChangeListener(new BGReadingTypeSpinner.OnChangedListener() {
			public void onChanged(Constants.WhenType selectedWhenType) {
				//Get latest of selected type
				if (!mEditing) {//only do this when creating new
			        ReadingBG latestReadingOfType = dh.getLatestOfType(selectedWhenType);
			        //update the latest reading display and set valuePicker to most recent		        
			        updateLatestReading(latestReadingOfType, mUpdatePicker);
				}
			}
        });
        
        // An id above zero means editing; 0, the default when the extra is absent, means a new
        // entry.
        long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
        if (id > 0) {
        	// mEditing is set before setReading selects the stored type, so any listener call
        	// caused by that selection skips the latest-reading lookup.
        	mEditing = true;
        	mId = id;
        	
        	add.setText(R.string.update_reading);

	        ReadingBG r = dh.get(id);
	        setReading(r);		
        } else {
	        double currentBGValue = getIntent().getDoubleExtra(TAG_CURRENT_BG_VALUE, 0.0);
	        double currentInsulinValue = getIntent().getDoubleExtra(TAG_CURRENT_INSULIN_VALUE, 0.0);
	        int currentCarbsValue = getIntent().getIntExtra(TAG_CURRENT_CARBS_VALUE, 0);
	        // Example: extras of 6.5 glucose, 4.0 insulin and 30 carbs fill all three pickers and
	        // turn mUpdatePicker off, so the call below only updates the latest-reading display; a
	        // glucose extra of 0 leaves the insulin and carb extras unused.
	        if (currentBGValue > 0) {
	        	mUpdatePicker = false;
	        	valuePicker.setValue(currentBGValue);
	        	insulinUnits.setValue(currentInsulinValue);
	        	carbs.setCurrent(currentCarbsValue);
	        }
        	
	        //Get latest regardless of when type
	        ReadingBG latestReading = dh.getLatest();
	        //update the latest reading display and set valuePicker to most recent		        
	        updateLatestReading(latestReading, mUpdatePicker);
        }
    }
	
    /**
     * Hides the carb type spinner, its title, label, separator and amount picker, leaving the
     * widgets in place for createEntry to read.
     */
    private void hideCarbs() {
        carbTypeSpinner.setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.carbs_title)).setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.carbsLabelContainer)).setVisibility(View.GONE);
        findViewById(R.id.carbs_sep).setVisibility(View.GONE);//line block to right of carbTypeSpinner
        ((NumberPicker)findViewById(R.id.carbs)).setVisibility(View.GONE);//amount of carbs
	}
	
    private void createEntry() {
    	// One timestamp from the date and time buttons is shared by the glucose, insulin and carb
    	// readings so they line up.
    	Time datetime = dth.getDatetime(datePicker.getDate(), timePicker.getHours(), timePicker.getMinutes());    	
    	
    	ReadingBG r = new ReadingBG();
    	r.setValue(valuePicker.getValue());
    	r.setWhenType(typeSpinner.getSelectedType());
    	r.setDatetime(datetime);
    	r.setComment(comment.getText().toString());

    	// In edit mode the stored id goes to updateOrInsert; otherwise the reading is inserted
    	// without an id set.
    	if (mEditing==true) {
    		r.setId(mId);
        	dh.updateOrInsert(r);
    	} else {
    		dh.insert(r);
    	}
    	
    	//save the insulin reading
    	long id = insulinTypeSpinner.getSelectedId();//selected insulin type id
    	if (id > 0) {  		
	    	// Id 0 and a null creation time are passed; the selected type id ties the dose to its
	    	// insulin type.
	    	ReadingInsulin ri = new ReadingInsulin(0L, null, insulinUnits.getValue(), datetime, id);
	    	dhi.insert(ri);
    	}
    	
    	//save the carb reading
    	Constants.CarbWhenType carbWhenType = carbTypeSpinner.getSelectedType();
    	if (carbWhenType != null) {
    		int value = carbs.getCurrent();
    		// A carb amount of 0 saves nothing even with a type chosen, so only the glucose and
    		// any insulin reading are written.
    		if (value > 0) {
		    	ReadingCarb rc = new ReadingCarb(0L, null, value, datetime, "", carbWhenType);
		    	dhc.insert(rc);
    		}
    	}    	
 
    	// The reminder is scheduled after all readings are stored, using the hour count from the
    	// reminder widget.
    	if (checkBoxReminder.isChecked() == true) {
    		setAlarm(checkBoxReminder.getHours());
    	}
    	
    }
    
	/**
	 * Inflated with the tab widget as parent for layout parameters but not attached, since addTab
	 * places it.
	 */
	private View buildIndicator(int textRes) {
	    final TextView indicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator,
	            getTabWidget(), false);
	    indicator.setText(textRes);
	    return indicator;
	}
    
    /**
     * Leaves insulinUnits untouched when updatePicker is false; otherwise shows the latest dose of
     * the chosen type, or Constants.DEFAULT_INSULIN_VALUE when none is stored.
     */
    protected void setLastInsulinReading(ReadingInsulin reading, boolean updatePicker) {
    	//Display last seen insulin value in the picker
    	if (updatePicker==true) {
    		if (reading!=null) {
    			insulinUnits.setValue(reading.getValue());
            } else {
            	insulinUnits.setValue(Constants.DEFAULT_INSULIN_VALUE);//default
            }
    	}
    }	

    protected void setLastCarbReading(ReadingCarb reading, boolean updatePicker) {
    	if (updatePicker==true) {
    		if (reading!=null) {
    			// Stored carb values are doubles but the picker holds ints, so they are rounded:
    			// 12.5 becomes 13 and 12.4 becomes 12.
    			carbs.setCurrent((int)Math.round(reading.getValue()));
            } else {
            	carbs.setCurrent(Constants.DEFAULT_CARBS_VALUE);//default
            }
    	}
    }

	private void setAlarm(int hours) {
		NotificationHelper.createAlarmInHours(this, hours);		
	}
	
	/**
	 * With no reading, hides the latest label and value; otherwise shows its when type, formatted
	 * value with the unit label and short date time, and copies the value into valuePicker only
	 * when setPickerToLatest is true.
	 */
	private void updateLatestReading(ReadingBG latestReading, boolean setPickerToLatest) {
		TextView tvLabel = (TextView)findViewById(R.id.latestLabel);
		TextView tvValue = (TextView)findViewById(R.id.latestValue);

		if (latestReading==null) {
			tvLabel.setVisibility(View.GONE);
			tvValue.setVisibility(View.GONE);
		} else {//latest reading exists
			tvLabel.setVisibility(View.VISIBLE);
			tvValue.setVisibility(View.VISIBLE);
			
			double value = latestReading.getValue();			
			LabelledWhenType wt = new LabelledWhenType(EditorBG.this, latestReading.getWhenType());
			tvLabel.setText(getString(R.string.latest_bg_label, wt.getLabel()));
			tvValue.setText(getString(R.string.latest_bg_value,
					Helper.getValueString(value, mIsMml),
					mUnitsLabel,
	                dth.formatShortDateTime(latestReading.getDatetime(), true))
	                );
			
	        if (setPickerToLatest==true) {
	        	valuePicker.setValue(value);
	        }
		}
		
	}
	
    /**
     * Copies a stored reading into the form; when dh.get returns null the form keeps the values it
     * already has.
     */
    private void setReading(ReadingBG reading) {

    	if (reading!=null) {
    		double value = reading.getValue();
			valuePicker.setValue(value);

			LabelledWhenType wt = new LabelledWhenType(this, reading.getWhenType());
			typeSpinner.setSelected(wt.getWhenType());
						
			Time t = reading.getDatetime();
			datePicker.setDate(t);
	
			// Only hour and minute reach the time button, and createEntry rebuilds the time from
			// these parts, so stored seconds are not kept.
			timePicker.setTime(t.hour, t.minute);

	        comment.setText(reading.getComment());
    	}
    }
    
}
