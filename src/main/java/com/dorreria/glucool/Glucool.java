/*
 * Home screen with six themed image buttons plus an info button, where every tap goes to
 * onButtonClicked. onButtonClicked picks the target activity by comparing the tapped button with
 * the stored fields. onCreate reads the icon ids from the theme, looks up the buttons in the main
 * layout, sets the icons and then attaches the listeners. The fields must be assigned before any
 * click arrives, because the match is by reference and anything unmatched falls through to the
 * about screen.
 */
package com.dorreria.glucool;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.view.ViewAbout;
import com.dorreria.glucool.view.ViewAdd;
import com.dorreria.glucool.view.ViewCalc;
import com.dorreria.glucool.view.ViewSend;
import com.dorreria.glucool.view.ViewSettings;
import com.dorreria.glucool.view.ViewStats;
import com.dorreria.glucool.view.ViewView;
import com.dorreria.glucool.widgets.CustomImageButton;

public class Glucool extends CustomActivity
{
	private CustomImageButton buttonAdd;
	private CustomImageButton buttonView;
	private CustomImageButton buttonStats;
	private CustomImageButton buttonSend;
	private CustomImageButton buttonPrefs;
	private CustomImageButton buttonCalc;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the findViewById calls below look the buttons up
        // in it.
        setContentView(R.layout.main);
        
        // The button icons come from the current theme's CustomView attributes. A missing
        // attribute yields resource id 0.
        TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
        int buttonAddId = a.getResourceId(R.styleable.CustomView_homeIconAdd, 0);
	    int buttonViewId = a.getResourceId(R.styleable.CustomView_homeIconView, 0);
	    int buttonStatsId = a.getResourceId(R.styleable.CustomView_homeIconStats, 0);
	    int buttonSendId = a.getResourceId(R.styleable.CustomView_homeIconSend, 0);
	    int buttonPrefsId = a.getResourceId(R.styleable.CustomView_homeIconPrefs, 0);
	    int buttonCalcId = a.getResourceId(R.styleable.CustomView_homeIconCalc, 0);
               
        buttonAdd = (CustomImageButton) findViewById(R.id.add_button);
        buttonView = (CustomImageButton) findViewById(R.id.view_button);
        buttonStats = (CustomImageButton) findViewById(R.id.stats_button);
        buttonSend = (CustomImageButton) findViewById(R.id.send_button);
        buttonPrefs = (CustomImageButton) findViewById(R.id.prefs_button);
        buttonCalc = (CustomImageButton) findViewById(R.id.calc_button);
        
        buttonAdd.setImageResource(buttonAddId);
        buttonView.setImageResource(buttonViewId);
        buttonStats.setImageResource(buttonStatsId);
        buttonSend.setImageResource(buttonSendId);
        buttonPrefs.setImageResource(buttonPrefsId);
        buttonCalc.setImageResource(buttonCalcId);
        
        // Each listener captures its own button, so onButtonClicked receives that button object
        // rather than the clicked View.
        buttonAdd.setOnClickListener(getClickListener(buttonAdd));
        buttonView.setOnClickListener(getClickListener(buttonView));
        buttonStats.setOnClickListener(getClickListener(buttonStats));
        buttonSend.setOnClickListener(getClickListener(buttonSend));
        buttonPrefs.setOnClickListener(getClickListener(buttonPrefs));
        buttonCalc.setOnClickListener(getClickListener(buttonCalc));

        // The info button matches none of the fields, so it opens the about screen.
        CustomImageButton buttonInfo = (CustomImageButton) findViewById(R.id.info_button);
        buttonInfo.setImageResource(a.getResourceId(R.styleable.CustomView_homeIconAbout, 0));
        // The TypedArray is recycled only after its last read, the about icon just above.
        a.recycle();
        buttonInfo.setOnClickListener(getClickListener(buttonInfo));
    }

    /**
     * Wraps a button in a listener that ignores the View argument and forwards the captured button
     * to onButtonClicked.
     */
    private View.OnClickListener getClickListener(final CustomImageButton btn)
	{
    	return new View.OnClickListener()
    	{
    		public void onClick(View v) {
    			onButtonClicked(btn);
    		}	
    	};
	}
    
    /**
     * Matches the button by reference against the six fields. For example, a tap on the prefs
     * button builds an intent for ViewSettings. Any other button, including one not held in these
     * fields, opens ViewAbout.
     */
    public void onButtonClicked(CustomImageButton button)
    {
    	Intent i;
    	
    	if (button == buttonAdd) 
    	{
    		i = new Intent(this, ViewAdd.class);
    	}
    	else if (button == buttonView) 
    	{
    		i = new Intent(this, ViewView.class);
    	}
    	else if (button == buttonStats) 
    	{
    		i = new Intent(this, ViewStats.class);
    	}
    	else if (button == buttonSend) 
    	{
    		i = new Intent(this, ViewSend.class);
    	}
    	else if (button == buttonPrefs) 
    	{
    		i = new Intent(this, ViewSettings.class);
    	}
    	else if (button == buttonCalc) 
    	{
    		i = new Intent(this, ViewCalc.class);
    	}
    	else 
    	{
    		i = new Intent(this, ViewAbout.class);
    	}
    	startActivity(i);
    }
}
