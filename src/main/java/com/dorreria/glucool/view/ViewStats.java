/*
 * Builds the statistics menu: nine rows, in the order they are added, each opening a table or
 * graph screen with an icon taken from the current theme. Unlike the journals menu, no row depends
 * on which data is tracked.
 */
package com.dorreria.glucool.view;

import android.content.res.TypedArray;
import android.os.Bundle;

import com.dorreria.glucool.lite.R;

public final class ViewStats extends ListMenu {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.statsAndGraphs);

        setHeaderText(R.string.statsAndGraphs);

        // Icon attributes of the CustomView styleable, by index
        TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
        // getResourceId returns the default 0 when the theme leaves an attribute unset, so that
        // row then gets 0 as its icon id.
        int resID_bg = a.getResourceId(R.styleable.CustomView_listItemIconDrop, 0);
        int resID_insulin = a.getResourceId(R.styleable.CustomView_listItemIconInsulin, 0);
        int resID_med = a.getResourceId(R.styleable.CustomView_listItemIconMed, 0);
        int resID_bp = a.getResourceId(R.styleable.CustomView_listItemIconHeart, 0);
        int resID_weight = a.getResourceId(R.styleable.CustomView_listItemIconWeight, 0);
        int resID_carb = a.getResourceId(R.styleable.CustomView_listItemIconCarb, 0);
        int resID_stats = a.getResourceId(R.styleable.CustomView_listItemIconStats, 0);
        // The pie icons have attributes of their own, separate from the drop and heart icons used
        // by the line graphs.
        int resID_bg_pie = a.getResourceId(R.styleable.CustomView_listItemIconBGPie, 0);
        int resID_bp_pie = a.getResourceId(R.styleable.CustomView_listItemIconBPPie, 0);

        // Here the last argument is the icon id, where the settings menu passes null. The click
        // handler is null, and each row names a screen class instead.
        addItem(getString(R.string.keyFigures), getString(R.string.keyFiguresSub), StatsTable.class, MenuType.standard, null, resID_stats);
        addItem(getString(R.string.bgGraphs), getString(R.string.bgGraphsSub), GraphViewBG.class, MenuType.standard, null, resID_bg);
        addItem(getString(R.string.bgPie), getString(R.string.bgPieSub), GraphViewBGPie.class, MenuType.standard, null, resID_bg_pie);
        addItem(getString(R.string.insulinGraphs), getString(R.string.insulinGraphsSub), GraphViewInsulin.class, MenuType.standard, null, resID_insulin);
        addItem(getString(R.string.medicationGraphs), getString(R.string.medicationGraphsSub), GraphViewMedication.class, MenuType.standard, null, resID_med);
        addItem(getString(R.string.bpGraphs), getString(R.string.bpGraphsSub), GraphViewBP.class, MenuType.standard, null, resID_bp);
        addItem(getString(R.string.bpPie), getString(R.string.bpPieSub), GraphViewBPPie.class, MenuType.standard, null, resID_bp_pie);
        addItem(getString(R.string.weightGraph), getString(R.string.weightGraphSub), GraphViewWeight.class, MenuType.standard, null, resID_weight);
        // Row order follows these calls, so the key figures table comes first and the carb graph
        // comes last.
        addItem(getString(R.string.carbGraph), getString(R.string.carbGraphSub), GraphViewCarb.class, MenuType.standard, null, resID_carb);
	}

}
