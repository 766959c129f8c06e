/*
 * Broadcast receiver whose onReceive is empty, so any intent delivered to it is accepted and
 * ignored.
 */
package com.dorreria.glucool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Dummy receiver; does nothing.
 */
public class GlucoolAlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
