/*
 * Activity for entering or editing one blood pressure reading of systolic, diastolic and pulse
 * rate values with a date and time. onCreate binds the pickers. With a positive edit id it loads
 * that stored reading; otherwise it fills the pickers and the latest-reading display from the most
 * recent stored reading or from defaults. The Add button saves through createEntry, which updates
 * by id in edit mode or inserts, then closes the activity.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.widgets.DatePickerButton;
import com.dorreria.glucool.widgets.NumberPicker;
import com.dorreria.glucool.widgets.TimePickerButton;

public final class EditorBP extends CustomActivity {

	private NumberPicker sys;
    private NumberPicker dia;
    private NumberPicker rate;
    private TextView lastHeader;
    private TextView lastValue;
    private TextView lastDate;
	private DatePickerButton datePicker;
	private TimePickerButton timePicker;
	private Button add;

	private DateTimeHelper dth;
    private DataHelperBP dh;	
	
	/**
	 * Set in onCreate from the edit id extra and read by createEntry to choose update over insert.
	 */
	private boolean mEditing = false;
	private long mId = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.editor_bp);
        //Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dth = new DateTimeHelper(this);
        dh = new DataHelperBP(this);
        
        sys = (NumberPicker)findViewById(R.id.sys);
        dia = (NumberPicker)findViewById(R.id.dia);
        rate = (NumberPicker)findViewById(R.id.rate);
        lastHeader = (TextView)findViewById(R.id.lastHeader);
        lastValue = (TextView)findViewById(R.id.lastValue);
        lastDate = (TextView)findViewById(R.id.lastDate);
        datePicker = (DatePickerButton)findViewById(R.id.date);
        timePicker = (TimePickerButton)findViewById(R.id.time);
        add = (Button)findViewById(R.id.add);
        
        // Bounds the systolic and diastolic pickers; rate gets no range here.
        sys.setRange(0, 400);
        dia.setRange(0, 300);
        
        add.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	onAddButtonClicked();
            }
        });
        
        long id = getIntent().getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, 0);
        if (id > 0) {
        	mEditing = true;
        	mId = id;
        	
        	add.setText(R.string.update_reading);
	        //hide the latest reading display when editing
	        updateLatestReading(null);
				        
	        // updateLatestReading(null) also put the default values in the pickers; setReading
	        // replaces them, so they remain only when dh.get returns null.
	        ReadingBP r = dh.get(id);
	        setReading(r);		
        } else {
	        //Get latest reading
	        ReadingBP latestReading = dh.getLatest();
	        //update the latest reading display and set the pickers to most recent		        
	        updateLatestReading(latestReading);
        }
        
    }

    protected void onAddButtonClicked() {
    	createEntry();
    	finish();
    }
    
    /**
     * Shows the latest reading as sys | dia | rate, for example 120 | 80 | 72, with its short date
     * time, and copies the three values into the pickers; with null it hides the display and loads
     * the Constants defaults.
     */
    protected void updateLatestReading(ReadingBP latestReading) {
    	if (latestReading!=null) {
    		int sysValue = latestReading.getSys();
    		int diaValue = latestReading.getDia();
    		int rateValue = latestReading.getRate();
    		
    		lastHeader.setVisibility(View.VISIBLE);
    		lastValue.setVisibility(View.VISIBLE);
    		lastDate.setVisibility(View.VISIBLE);

    		lastValue.setText(new StringBuilder(String.valueOf(sysValue)).append(" | ")
                    .append(diaValue).append(" | ")
                    .append(rateValue).toString());

            lastDate.setText(dth.formatShortDateTime(latestReading.getDatetime(), true));

    		sys.setCurrent(sysValue);
    		dia.setCurrent(diaValue);
    		rate.setCurrent(rateValue);

    	} else {
    		lastHeader.setVisibility(View.GONE);
    		lastValue.setVisibility(View.GONE);
    		lastDate.setVisibility(View.GONE);

    		//default values for first reading
    		sys.setCurrent(Constants.DEFAULT_SYS_VALUE);
    		dia.setCurrent(Constants.DEFAULT_DIA_VALUE);
    		rate.setCurrent(Constants.DEFAULT_RATE_VALUE);
    	}
    }
    
    protected void createEntry() {
    	Time datetime = dth.getDatetime(datePicker.getDate(), timePicker.getHours(), timePicker.getMinutes());    	
    	    	
    	// The three picker values go in with id 0 and a null creation time; the real id is set
    	// only when editing.
    	ReadingBP reading = new ReadingBP(0, null, sys.getCurrent(), dia.getCurrent(), rate.getCurrent(), datetime);
    	if (mEditing==true) {
    		reading.setId(mId);
    		dh.updateOrInsert(reading);
    	} else {
    		dh.insert(reading);
    	}
    }

    private void setReading(ReadingBP reading) {

    	if (reading!=null) {
    		sys.setCurrent(reading.getSys());
    		dia.setCurrent(reading.getDia());
    		rate.setCurrent(reading.getRate());

			Time t = reading.getDatetime();
			datePicker.setDate(t);
			// Only hour and minute are restored, and createEntry rebuilds the time from them, so
			// seconds are not kept.
			timePicker.setTime(t.hour, t.minute);
    	}
    }
    
}
