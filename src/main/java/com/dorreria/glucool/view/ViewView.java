/*
 * Builds the journals menu from Settings when the screen is created. The daily reports row is
 * always first. Each other journal row is added only if its data type is tracked, in a fixed
 * order. Icons come from theme attributes, as in the statistics menu.
 */
package com.dorreria.glucool.view;

import android.content.res.TypedArray;
import android.os.Bundle;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.lite.R;

/**
 * Menu of the journals. Each entry opens its list; a type's entry shows only when its data is
 * tracked.
 */
public final class ViewView extends ListMenu {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.journals);

        // Settings is read once here, so a change to which data is tracked shows in this menu only
        // after it is created again.
        Settings settings = getSettings();

        setHeaderText(R.string.journals);

        // Icon attributes of the CustomView styleable, by index
        TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
        // An attribute the theme leaves unset gives the default 0 as the icon id.
        int resID_bg = a.getResourceId(R.styleable.CustomView_listItemIconDrop, 0);
        int resID_insulin = a.getResourceId(R.styleable.CustomView_listItemIconInsulin, 0);
        int resID_med = a.getResourceId(R.styleable.CustomView_listItemIconMed, 0);
        int resID_bp = a.getResourceId(R.styleable.CustomView_listItemIconHeart, 0);
        int resID_weight = a.getResourceId(R.styleable.CustomView_listItemIconWeight, 0);
        int resID_carb = a.getResourceId(R.styleable.CustomView_listItemIconCarb, 0);
        int resID_exercise = a.getResourceId(R.styleable.CustomView_listItemIconExercise, 0);
        int resID_hb = a.getResourceId(R.styleable.CustomView_listItemIconHB, 0);
        int resID_combined = a.getResourceId(R.styleable.CustomView_listItemIconCombined, 0);

        // This row is always added, even when no data type is tracked, so the menu is never empty.
        addItem(getString(R.string.dailyReports), getString(R.string.dailyReportsSub), ListCombined.class, MenuType.standard, null, resID_combined);
        // Rows after the first move up when an earlier type is hidden. For example, with BG
        // untracked, the insulin list becomes the second row, so row positions are not fixed.
        if (settings.getShowDataBG()) addItem(getString(R.string.bgList), getString(R.string.bgListSub), ListBG.class, MenuType.standard, null, resID_bg);
        if (settings.getShowDataInsulin()) addItem(getString(R.string.insulinList), getString(R.string.insulinListSub), ListInsulin.class, MenuType.standard, null, resID_insulin);
        if (settings.getShowDataMed()) addItem(getString(R.string.medicationList), getString(R.string.medicationListSub), ListMedication.class, MenuType.standard, null, resID_med);
        if (settings.getShowDataBP()) addItem(getString(R.string.bpList), getString(R.string.bpListSub), ListBP.class, MenuType.standard, null, resID_bp);
        if (settings.getShowDataWeight()) addItem(getString(R.string.weightList), getString(R.string.weightListSub), ListWeight.class, MenuType.standard, null, resID_weight);
        if (settings.getShowDataCarb()) addItem(getString(R.string.carbList), getString(R.string.carbListSub), ListCarb.class, MenuType.standard, null, resID_carb);
        if (settings.getShowDataExercise()) addItem(getString(R.string.exerciseList), getString(R.string.exerciseListSub), ListExercise.class, MenuType.standard, null, resID_exercise);
        if (settings.getShowDataHB()) addItem(getString(R.string.hbList), getString(R.string.hbListSub), ListHB.class, MenuType.standard, null, resID_hb);
	}

}
