/*
 * Sets one RTC_WAKEUP alarm that broadcasts to OneShotAlarm after the given number of hours. Each
 * call builds an equal intent with request code 0, so it gets the same PendingIntent and replaces
 * any alarm set before.
 */
package com.dorreria.glucool.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorreria.glucool.OneShotAlarm;

/**
 * Schedules the reminder that OneShotAlarm posts.
 */
public class NotificationHelper {

	public static void createAlarmInHours(Context context, int hours) {
		Intent intent = new Intent(context, OneShotAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		// The long literals widen the product, so 3 hours gives 10,800,000 ms with no int
		// overflow.
		long triggerAt = System.currentTimeMillis() + hours * 60L * 60L * 1000L;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, triggerAt, sender);
	}
}
