package com.dorreria.glucool.helper;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.dialogs.DialogAbout;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.view.EditorBG;
import com.dorreria.glucool.view.ListBG;
import com.dorreria.glucool.view.ViewSend;
import com.dorreria.glucool.view.ViewSettings;
import com.dorreria.glucool.view.ViewStats;

/**
 * Provides default menu to create and respond to menu selections
 */
public class MenuHelper {

    
    // Menu option index numbers
    private final static int MENU_NEW_READING    = 0;
    /**
     * These values are the menu item ids matched in respondToSelection, so they must stay
     * distinct.
     */
    private final static int MENU_VIEW_READINGS  = 1;
    private final static int MENU_STATS          = 2;
    private final static int MENU_SEND           = 3;
    private final static int MENU_SETTINGS       = 4;
    private final static int MENU_ABOUT          = 5;
    
    
    /** 
     * Creates main menu
     * @param menu     to populate
     * @return true    if created
     */
    public static boolean createMainMenu(Menu menu) {
        menu.add(0, MENU_NEW_READING, 0, R.string.new_reading);
        menu.add(0, MENU_VIEW_READINGS, 1, R.string.view_readings);
        menu.add(0, MENU_STATS, 2, R.string.stats);
        menu.add(0, MENU_SEND, 3, R.string.send);
        menu.add(0, MENU_SETTINGS, 4, R.string.preferences);
        menu.add(0, MENU_ABOUT, 5, R.string.about);
        return true;
    } 

    
    /**
     * Responds to menu selection
     * @param item     selected menu item
     * @param context  context to perform action in
     * @return true    if response provided, else false
     */
    public static boolean respondToSelection(MenuItem item, Context context) {
        // Item ids must equal the MENU_ constants when the items are added. Any other id returns
        // false so the caller can pass the selection on to its default handling.
        switch (item.getItemId()) {
            case MENU_NEW_READING:          launchReadingEditor(context);   return true;
            case MENU_VIEW_READINGS:        launchReadingsList(context);    return true;
            case MENU_STATS:                launchStats(context);           return true;
            case MENU_SEND:                 launchSend(context);            return true;
            case MENU_SETTINGS:             launchSettings(context);        return true;
            case MENU_ABOUT:                new DialogAbout((CustomActivity) context).show(); return true;
        }    
        // Not handled
        return false;
    }
    
    
    /**
     * Opens the reading editor
     * @param context
     */
    private static void launchReadingEditor(Context context) {
        Intent intent;
        intent = new Intent(context, EditorBG.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. None of these intents set it, so context should be an Activity.
        context.startActivity(intent);
    }
    
    
    /**
     * Opens the readings list
     * @param context
     */
    private static void launchReadingsList(Context context) {
        Intent intent;
        intent = new Intent(context, ListBG.class);
        context.startActivity(intent);
    }
    

    /**
     * Opens the statistics view
     * @param context
     */
    private static void launchStats(Context context) {
        Intent intent;
        intent = new Intent(context, ViewStats.class);
        context.startActivity(intent);
    }
    
    
    /**
     * Opens the send view
     * @param context
     */
    private static void launchSend(Context context) {
        Intent intent;
        intent = new Intent(context, ViewSend.class);
        context.startActivity(intent);
    }
    
    
    /**
     * Opens the settings view
     * @param context
     */
    private static void launchSettings(Context context) {
        Intent intent;
        intent = new Intent(context, ViewSettings.class);
        context.startActivity(intent);
    }
}
