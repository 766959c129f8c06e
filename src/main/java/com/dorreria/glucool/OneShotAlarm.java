package com.dorreria.glucool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.view.EditorBG;

/**
 * Posts a reminder notification when the alarm broadcast arrives, with vibration, lights and the
 * chosen ringtone or the default sound. Tapping it opens EditorBG. A long toast is also shown.
 */
public class OneShotAlarm extends GlucoolAlarmReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.notification; 	    				
        CharSequence tickerText = context.getText(R.string.notificationText);
        long when = System.currentTimeMillis();
        
        Notification notification = new Notification(icon, tickerText, when);
        
        CharSequence contentTitle = context.getText(R.string.notificationTitle);
        CharSequence contentText = context.getText(R.string.notificationText);
        
        Intent notificationIntent = new Intent(context, EditorBG.class);
        // Request code 0 with no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        
        // Retrieve ringtone Uri
        Settings prefs = new Settings(context);
        String ringtoneUri = prefs.getRingtoneUri();
        
        // With no ringtone saved in settings, the default notification sound is used instead.
        if (ringtoneUri != null) {
        	notification.sound = Uri.parse(ringtoneUri);
        } else {
        	notification.defaults |= Notification.DEFAULT_SOUND;
        }
        
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // A random id from 0 to 10000 makes it likely that successive reminders stay separate
        // rather than replacing one another.
        int id = (int) Math.round((Math.random() * 10000));        			        							
        notificationManager.notify(id, notification);
        
        Toast.makeText(context, context.getString(R.string.reminderToastMessage), Toast.LENGTH_LONG).show();

    }
}
