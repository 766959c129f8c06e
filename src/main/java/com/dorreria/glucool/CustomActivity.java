package com.dorreria.glucool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.lite.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomActivity extends Activity 
{
	private DialogMessage dialog = null;	
	private Settings settings;

	/**
	 * Progress dialogs of the loads still running; onDestroy dismisses them with the window. A
	 * graph page's handler removes its dialog on its own thread, hence the concurrent list.
	 */
	protected final List<ProgressDialog> loadDialogs = new CopyOnWriteArrayList<ProgressDialog>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is applied before super.onCreate so that every view created afterwards picks
		// up the custom styles.
		setTheme(R.style.Theme_CustomLight);
		super.onCreate(savedInstanceState);
		
		//load settings
		settings = new Settings(this);
	}
	
	@Override
	protected void onDestroy()
	{
		for (ProgressDialog d : loadDialogs) d.dismiss();
		super.onDestroy();
	}

	public Settings getSettings()
	{
		return settings;
	}
	
	/**
	 * One DialogMessage is created on first use and reused for every later call.
	 */
	protected void showFeatureDisabledDialog() 
	{
	    if (dialog == null)
	    {
	    	dialog = new DialogMessage(this);
	    }
	    dialog.showMessage(R.string.sorry, R.string.featureDisabledMessage);
	}
}
