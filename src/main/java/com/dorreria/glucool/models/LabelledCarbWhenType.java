/*
 * Pairs a Constants.CarbWhenType with display text read from the app's string resources. The text
 * is stored at construction, and toString returns it, so anything that prints the object shows
 * that text rather than the enum constant's name. The static getLabel can also label a bare
 * constant without building an object.
 */
package com.dorreria.glucool.models;

import android.content.Context;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.lite.R;

public class LabelledCarbWhenType {

    private Constants.CarbWhenType whenType;
    private String label;

    public LabelledCarbWhenType(Context ctx, Constants.CarbWhenType whenType) {
        this.whenType = whenType;
        // Resolved once here and never recomputed, so the object keeps the text it got from the
        // Context it was built with.
        this.label = getLabel(ctx, whenType);
    }

    public Constants.CarbWhenType getWhenType() { return whenType; }
    public String getLabel() { return label; }

    @Override
    public String toString() { return label; }

    public static String getLabel(Context ctx, Constants.CarbWhenType type) {
        String label;
        // Checked before the switch because switching on a null enum throws NullPointerException;
        // null gets the same None text as the default branch.
        if (type == null) {
            return ctx.getString(R.string.None);
        }
        switch (type) {
            case unscheduled:
                label = ctx.getString(R.string.unscheduled);
                break;
            case breakfast:
                label = ctx.getString(R.string.breakfast);
                break;
            case lunch:
                label = ctx.getString(R.string.lunch);
                break;
            case dinner:
                label = ctx.getString(R.string.dinner);
                break;
            case exercise:
                label = ctx.getString(R.string.exercise);
                break;
            case bedtime:
                label = ctx.getString(R.string.bedtime);
                break;
            case low:
                label = ctx.getString(R.string.lowBGEvent);
                break;
            // Reached by any CarbWhenType constant without its own case above, so such a constant
            // displays as None.
            default:
                label = ctx.getString(R.string.None);
                break;
        }
        return label;
    }
}
