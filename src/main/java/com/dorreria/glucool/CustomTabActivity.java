/*
 * Tab-host base for screens. onCreate sets the custom light theme before calling the superclass,
 * then creates the Settings that getSettings returns. showFeatureDisabledDialog reuses a single
 * message dialog that it builds on first use.
 */
package com.dorreria.glucool;

import android.app.TabActivity;
import android.os.Bundle;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.lite.R;

public class CustomTabActivity extends TabActivity 
{
	private DialogMessage dialog = null;
	private Settings settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setTheme(R.style.Theme_CustomLight);
		super.onCreate(savedInstanceState);
		
		settings = new Settings(this);
	}
	
	public Settings getSettings()
	{
		return settings;
	}
	
	protected void showFeatureDisabledDialog() 
	{
	    if (dialog == null)
	    {
	    	dialog = new DialogMessage(this);
	    }
	    dialog.showMessage(R.string.sorry, R.string.featureDisabledMessage);
	}
}
