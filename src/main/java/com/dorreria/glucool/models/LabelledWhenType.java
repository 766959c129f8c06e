/*
 * Pairs a Constants.WhenType, the timing tag used by glucose readings, with display text taken
 * from string resources. The text is cached at construction, and toString returns it, so the
 * object prints as its label. The static getLabel maps each pre/post meal or exercise constant to
 * its own string, and it sends everything it does not list to the unscheduled text.
 */
package com.dorreria.glucool.models;

import android.content.Context;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.lite.R;

public class LabelledWhenType {

    private Constants.WhenType whenType;
    private String label;

    public LabelledWhenType(Context ctx, Constants.WhenType whenType) {
        this.whenType = whenType;
        // Computed once and kept; later calls to getLabel() return this cached string instead of
        // asking the Context again.
        this.label = getLabel(ctx, whenType);
    }

    public Constants.WhenType getWhenType() { return whenType; }
    public String getLabel() { return label; }

    @Override
    public String toString() { return label; }

    public static String getLabel(Context ctx, Constants.WhenType type) {
        String label;
        // The low and bedtime cases use the same string resources as the carb labels, so both
        // kinds of entry read alike in lists.
        switch (type) {
            case pre_breakfast:
                label = ctx.getString(R.string.preBreakfast);
                break;
            case post_breakfast:
                label = ctx.getString(R.string.postBreakfast);
                break;
            case pre_lunch:
                label = ctx.getString(R.string.preLunch);
                break;
            case post_lunch:
                label = ctx.getString(R.string.postLunch);
                break;
            case pre_dinner:
                label = ctx.getString(R.string.preDinner);
                break;
            case post_dinner:
                label = ctx.getString(R.string.postDinner);
                break;
            case pre_exercise:
                label = ctx.getString(R.string.preExercise);
                break;
            case post_exercise:
                label = ctx.getString(R.string.postExercise);
                break;
            case bedtime:
                label = ctx.getString(R.string.bedtime);
                break;
            case low:
                label = ctx.getString(R.string.lowBGEvent);
                break;
            // Any constant without its own case falls here, for example WhenType.unscheduled,
            // which ReadingBG uses as its default. Such a constant shows the unscheduled text. A
            // newly added constant would also read as unscheduled until it is given a case.
            default:
                label = ctx.getString(R.string.unscheduled);
                break;
        }
        return label;
    }
}
