package com.dorreria.glucool.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Constants.BGRangeType;
import com.dorreria.glucool.common.Constants.BPRangeType;
import com.dorreria.glucool.common.Constants.CalcExerciseType;
import com.dorreria.glucool.common.Constants.CarbWhenType;
import com.dorreria.glucool.common.Constants.ExportFormat;
import com.dorreria.glucool.common.Constants.TimeSpan;
import com.dorreria.glucool.common.Constants.WhenType;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.Reading;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper class
 *
 */
public class Helper {
    
    /**
     * values() returns a new array on every call, so these arrays are built once and shared. Index
     * lookups follow each enum's declaration order, so reordering the constants changes what
     * stored indices mean.
     */
    private static WhenType[] whenTypes = WhenType.values();
    private static CarbWhenType[] carbWhenTypes = CarbWhenType.values();
    
    
    /**
     * Construct class
     * @param context
     */
    public Helper(Context context) {
    }

    
    /**
     * Get value string, optionally followed by the units
     * @param value        value in mmol/l
     * @param mml          show in mmol/l (otherwise mg/dl)
     * @param context
     * @param show_units   append units
     */
    public static String getValueString(double value, boolean mml, Context context, boolean show_units) {
        // 18 converts mmol/l to mg/dl, and toMml divides by the same factor.
        String valueStr = getValueString(value, mml ? 1 : Constants.FACTOR);
        if (show_units) {
            valueStr += " " + (mml ? context.getString(R.string.mml) : context.getString(R.string.mp));
        }
        return valueStr;
    }
    
    /**
     * Get value string
     * @param value        value in mmol/l
     * @param mml          show in mmol/l (otherwise mg/dl)
     */
    public static String getValueString(double value, boolean mml) {
        return getValueString(value, mml ? 1 : Constants.FACTOR);
    }
    
    
    /**
     * Get value string; multiplied values are shown as whole numbers
     * @param value
     * @param multiplier
     */
    public static String getValueString(double value, int multiplier) {
        // For example, 5.5 mmol/l with multiplier 18 gives Math.round(99.0), shown as "99". A
        // multiplier of 1 or less keeps one decimal through formatDouble, giving "5.5".
        return multiplier > 1 ? Integer.toString((int) Math.round(value * multiplier)) : formatDouble(value);    // round() rounds half up
    }
    
    
    
    /**
     * Convert mp into mmol/l 
     * @param mp
     * @return
     */
    public static double toMml(int mp) {
        // Dividing by 18.0 keeps the fraction: 99 gives 5.5, whereas integer division would give
        // 5.
        return mp / 18.0;
    }
    
    
    /**
     * Combine whole part and single decimal digit into a double
     * @return 
     */
    public static double toDouble(int whole, int dec) {
        // dec is one decimal digit, 0 to 9, so (5, 5) gives 5.5. Larger values carry over, so (5,
        // 12) gives 6.2.
        return whole + dec / 10.0;
    }
    
    
    /**
     * Return rounded double (1 decimal place)
     * @param d            Double
     * @return 
     */
    public static double roundDouble(double d) {
        // For example, 5.46 becomes Math.round(54.6) = 55, then 5.5. Math.round returns a long,
        // and div turns it back into a double.
        return div(Math.round(d * 10f), 10f);   // Math.round rounds half up
    }
    
    
    /**
     * Return formatted double string
     * @param d            Full-precision double
     * @return 
     */
    public static String formatDouble(double d) {
        return formatDouble(d, false);
    }
    
    
    /**
     * Return formatted double string
     * @param d                  Full-precision double
     * @param no_trailing_zero   Drop the decimal part when it is zero?
     * @return 
     */
    public static String formatDouble(double d, boolean no_trailing_zero) {
        if (no_trailing_zero) {
            // The decimal part is dropped only when it rounds to zero: 5.02 gives "5". Without the
            // flag, 5.0 gives "5.0" from Double.toString.
            if (getDecimals(d) == 0) {
                return Integer.toString((int) Math.round(d));    // round() rounds half up
            } else {
                return Double.toString(roundDouble(d));
            }
        } else {    
            return Double.toString(roundDouble(d));
        }
    }
    
    
    /**
     * Get units part of double
     * @param d
     * @return
     */
    public static int getUnits(double d) {
        // floor rounds toward negative infinity, so -1.5 gives -2, and getDecimals then returns 5.
        return (int) Math.floor(d);
    }
    
    
    /**
     * Get rounded decimal part of double
     * @param d
     * @return
     */
    public static int getDecimals(double d) {
        return (int) Math.round((d - getUnits(d)) * 10);
    }
    
    
    /**
     * Divide two numbers safely
     * @param numerator
     * @param denominator
     * @return          result (or zero if denominator == 0)
     */
    public static double div(double numerator, double denominator) {
        // Callers such as getBMI and getFt get 0 here instead of Infinity or NaN.
        return (denominator != 0) ? numerator/denominator : 0;
    }
    
    
    /**
     * Return readable weight string
     * @param context
     * @param weight_kgs       weight in kg
     * @param show_units       append units
     * @param use_metric       show in kg (otherwise lbs)
     * @return
     */
    public static String formatWeight(Context context, double weight_kgs, boolean show_units, boolean use_metric) {
        // Uses 2.2046 lbs per kg: 70 kg gives 154.322, shown as "154.3".
        String weight = formatDouble(use_metric ? weight_kgs : weight_kgs * Constants.WEIGHT_FACTOR);
        if (show_units) {
            weight += " " + (use_metric ? context.getText(R.string.kg) : context.getText(R.string.lbs));
        }
        return weight;
    }
    
    
    /**
     * Convert color resource into "#rrggbb" string
     * @param context
     * @param id       color resource
     * @return
     */
    public static String resToColor(Context context, int id) {
        int color = context.getResources().getColor(id);
        // getColor returns an ARGB int; for 0xFF336699 the hex string is "ff336699", giving
        // "#336699". This expects eight hex digits, which toHexString produces only when the alpha
        // byte is 0x10 or more.
        return "#" + Integer.toHexString(color).substring(2,8);    // Strip alpha-information (first two hex values of color) 
    }
    
    
    /**
     * Convert array of readings into JSONArray
     * @param al
     * @return
     * @throws JSONException 
     */
    public static JSONArray toJSONArray(ArrayList<? extends Reading> al) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Reading reading : al) {
            // The list order is kept. An exception from any toJSON aborts the whole conversion,
            // and an empty list gives an empty array.
            ja.put(reading.toJSON());
        }
        return ja;
    }
    

    /**
     * Get WhenType by index (unscheduled if out of range)
     * @param i
     * @return
     */
    public static WhenType getWhenType(int i) {
        // The index is the ordinal in WhenType's declaration order. Negative or too-large indices,
        // such as -1, map to unscheduled.
        return (i >= 0 && i < whenTypes.length) ? whenTypes[i] : WhenType.unscheduled;
    }
    
    
    /**
     * Get CarbWhenType by index (unscheduled if out of range)
     * @param i
     * @return
     */
    public static CarbWhenType getCarbWhenType(int i) {
        // Follows the same rule as getWhenType, using CarbWhenType's order.
        return (i >= 0 && i < carbWhenTypes.length) ? carbWhenTypes[i] : CarbWhenType.unscheduled;
    }
    
    
    /**
     * Get whole centimeters of height
     * @param height   in cm
     * @return
     */
    public static String getHeightCm(double height) {
        // Floors rather than rounds, so 180.9 gives "180".
        return "" + (int) Math.floor(height);
        
    }

    
    /**
     * Get feet part of height
     * @param height   in cm
     * @return
     */
    public static String getHeightFt(double height) {
        return "" + getFt(height);
        
    }

    
    /**
     * Get inches part of height
     * @param height   in cm
     * @return
     */
    public static String getHeightIn(double height) {
        return "" + getIn(height);
        
    }

    
    /**
     * Get feet in height
     * @param cm height in centimeters
     * @return feet
     */
    public static int getFt(double cm) {
        // Uses 0.3937008 inches per cm, rounded to whole inches first so that getIn never gives
        // 12. For example, 180 cm is 70.87 in, rounded to 71, and 71 / 12 = 5.9, floored to 5 ft.
        return (int) Math.floor(div(Math.round(cm * 0.3937008), 12));
    }
    
    
    /**
     * Get inches in height
     * @param cm height in centimeters
     * @return remaining inches
     */
    public static int getIn(double cm) {
        // These are the rounded inches left after whole feet: 180 cm gives round(70.87) - 60 =
        // 11, and 182 cm gives round(71.65) - 72 = 0. The result is never negative.
        int in = (int) (Math.round(cm * 0.3937008) - getFt(cm) * 12);
        return in > 0 ? in : 0;
    }
    
        
    /**
     * Convert feet and inches into centimeters
     * @param ft
     * @param in
     * @return
     */
    public static double toCm(int ft, int in) {
        // Uses 2.54 cm per inch, so 5 ft 11 in is 71 in, or 180.34 cm.
        return (ft * 12 + in) * 2.54;
    }
    
    
    /**
     * Format height
     * @param height   in cm
     * @param metric
     * @return
     */
    public static String formatHeight(double height, boolean metric) {
        // Feet are marked by one apostrophe and inches by two, so 180 cm gives "5'11''".
        return metric ? getHeightCm(height) + " cm" : getHeightFt(height) + "'" + getHeightIn(height) + "''";
    }
    
    
    /**
     * Return BMI from weight + height
     * @param weight   in kg
     * @param height   in cm
     * @return double  bmi
     */
    public static double getBMI(double weight, double height) {
        // The factor 10000 turns cm squared into m squared. For example, 70 kg and 175 cm give 70
        // / 30625 * 10000 = 22.86. A zero height yields 0 through div, which getBMIType reports as
        // severely underweight.
        return div(weight, height * height) * 10000;
    }

    
    /**
     * Return weight from BMI + height
     * @param bmi      BMI
     * @param height   in cm
     * @return double  weight in kg
     */
    public static double toWeight(Double bmi, double height) {
        // This is the inverse of getBMI. A null bmi throws NullPointerException when it is
        // unboxed.
        return div(bmi * height * height, 10000);
    }
    
    
    /**
     * Return formatted BMI value
     * @param weight   in kg
     * @param height   in cm
     * @return double  bmi
     */
    public static String formatBMI(double weight, double height) {
        return formatDouble(getBMI(weight, height));
    }
    
    
    /**
     * Return (formatted) BMI with string describing status
     * @param weight   in kg
     * @param height   in cm
     * @return
     */
    public static String formatBMIStatus(double weight, double height, Context context) {
        // The status comes from the unrounded BMI, not the one-decimal string. For example, 24.96
        // shows as "25.0" but is labelled normal.
        return formatBMI(weight, height) + " (" + context.getString(getBMIName(getBMI(weight, height))) + ")";
    }
    
    
    /**
     * Type of BMI reading
     *
     */
    public enum BMIType {
        severelyUnderweight,
        underweight,
        normal,
        overweight,
        obese
    }
    
    
    /**
     * Return BMI status type based on specified double value
     * @param bmi
     * @return BMIType
     */
    public static BMIType getBMIType(double bmi) {
        // Each bound is exclusive on the upper side, so 18.5 is normal, 25.0 is overweight and
        // 30.0 is obese.
        return bmi < 16.5 ? BMIType.severelyUnderweight : bmi < 18.5 ? BMIType.underweight : bmi < 25.0 ? BMIType.normal : bmi < 30.0 ? BMIType.overweight : BMIType.obese;
    }

    
    /**
     * Return BMI name (string resource)
     * @param bmi
     * @return
     */
    public static int getBMIName(double bmi) {
        return getBMIName(getBMIType(bmi));
    }
    
    
    /**
     * Return BMI name (string resource) based on BMIType
     * @param bmiType
     * @return
     */
    public static int getBMIName(BMIType bmiType) {
        // normal is handled by default, so any BMIType not listed also reads as normal.
        switch (bmiType) {
            case severelyUnderweight:   return R.string.severelyUnderweight;
            case underweight:           return R.string.underweight;
            case overweight:            return R.string.overweight;
            case obese:                 return R.string.obese;
            default:                    return R.string.normal;
        }
    }

    
    /**
     * Return BMI steps from min to max (divided at the BMI type boundaries)
     * @param minBMI
     * @param maxBMI
     * @return
     */
    public static ArrayList<Double> getBMISubdivisions(double minBMI, double maxBMI) {
        ArrayList<Double> result = new ArrayList<Double>();
        result.add(minBMI);
        // Loop through min BMI, adding steps higher and higher...
        double nextHigherBMI = getNextBMIStepUp(minBMI);
        // For example, min 17 and max 27 give [17, 18.5, 25, 27]. From 30 up the next step is
        // 1000, so the loop ends for any max up to 1000.
        while (nextHigherBMI < maxBMI) {
            result.add(nextHigherBMI);
            nextHigherBMI = getNextBMIStepUp(nextHigherBMI); 
        }
        // Adds max unless it is already the last entry.
        if (maxBMI != result.get(result.size() - 1)) {
            result.add(maxBMI);
        }
        return result;
    }
    
    
    /**
     * Get the next BMI type boundary above the given value
     * @param bmi
     * @return
     */
    public static double getNextBMIStepUp(double bmi) {
        // These boundaries must stay in step with getBMIType so that each subdivision covers a
        // single BMI type.
        return (bmi < 16.5) ? 16.5 : bmi < 18.5 ? 18.5 : bmi < 25.0 ? 25.0 : bmi < 30.0 ? 30.0 : 1000.0;
    }
    
    
    /**
     * Get version name of the given package
     * @param context
     * @param pkg
     * @return version name, or null if the package is not found
     */
    public static String getCurrentVersion(Activity context, String pkg) {
        String version = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkg, 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return version;
    }
    
    
    /**
     * Separate readings on different days (create gap)
     * @param readings         list of readings
     * @return arraylist of readings separated by days, with a dummy reading before each day
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<? extends Reading> getSeparatedReadings(ArrayList<? extends Reading> readings) {
        // Separate readings on different days (create gap)
        ArrayList<Reading> separatedReadings = new ArrayList<Reading>();
        // An empty list is returned as is, the same object passed in. Otherwise a new list holding
        // the dummies and the original readings is returned.
        if (readings.size() != 0) {
            // Dummy readings are of the same class as the first reading
            Class<? extends Reading> cls = readings.get(0).getClass();
            // Loop through readings
            Reading previousReading = null;
            for (Reading reading : readings) {
                // Assumes the list is in date order; a day that reappears after another day gets a
                // second dummy. The dummy goes before the first reading of each day and carries
                // that reading's datetime.
                if (previousReading == null || !DateTimeHelper.isSameDay(previousReading.getDatetime(), reading.getDatetime())) {
                    separatedReadings.add(createDummyReading(reading.getDatetime(), cls));
                }
                separatedReadings.add(reading);
                previousReading = reading;
            }
            readings = separatedReadings;
        }
        return readings;
    }
    
    
    /**
     * Creates reading of specific class
     * @param datetime
     * @param cls
     * @return           dummy reading
     */
    private static Reading createDummyReading(Time datetime, Class<? extends Reading> cls) {
        // Classes are compared exactly, so a subclass of a listed class, or any unlisted class,
        // produces a ReadingInsulin.
        return ReadingBG.class.equals(cls) 
                ? new ReadingBG(0, null, -1, datetime, null, null)
                : ReadingBP.class.equals(cls) 
                ? new ReadingBP(0, null, -1, -1, -1, datetime)
                : ReadingCarb.class.equals(cls)
                ? new ReadingCarb(0, null, -1, datetime, null, null)
                : ReadingMedication.class.equals(cls)
                ? new ReadingMedication(0, null, -1, datetime, 0)
                : ReadingExercise.class.equals(cls)
                ? new ReadingExercise(0, null, -1, datetime, 0, "")
                : new ReadingInsulin(0, null, -1, datetime, 0);
    }
    
    
    /**
     * get color taxonomy relative to whenType
     * @param whenType  WhenType
     * @return      color taxonomy (R.color)
     */
    public static int getWhenTypeColor(WhenType whenType) {
        // Any WhenType not listed falls back to black.
        switch (whenType) {
            case unscheduled:   return R.color.unscheduled;
            case pre_breakfast: return R.color.pre_breakfast; 
            case post_breakfast:return R.color.post_breakfast;
            case pre_lunch:     return R.color.pre_lunch;
            case post_lunch:    return R.color.post_lunch;
            case pre_dinner:    return R.color.pre_dinner;
            case post_dinner:   return R.color.post_dinner;
            case pre_exercise:  return R.color.pre_exercise;
            case post_exercise: return R.color.post_exercise;
            case bedtime:       return R.color.bedtime;
            case low:           return R.color.low;
            default:            return R.color.black;
        }
    }
    
        
    /**
     * Get text for specific TimeSpan
     * @param context
     * @param span
     * @return
     */
    public static String getTimeSpanString(Context context, TimeSpan span) {
        // month is labelled as the past thirty days. Every span not listed shows "all".
        switch (span) {
            case week:          return context.getString(R.string.past_week);
            case month:         return context.getString(R.string.past_thirty_days);
            case three_months:  return context.getString(R.string.past_three_months);
            case six_months:    return context.getString(R.string.past_six_months);
            case year:          return context.getString(R.string.past_year);
            default:            return context.getString(R.string.all);
        }
    }
    
    
    /**
     * Get localized label describing BG Range
     * @param context
     * @param rangeType
     * @param rangeLow
     * @param rangeHigh
     * @return
     */
    public static String getBGRangeLabel(Context context, BGRangeType rangeType, int rangeLow, int rangeHigh) {
        // The open-ended ranges use one bound only: very_low shows rangeHigh, and the default case
        // shows rangeLow. The arguments must match the placeholders in each string resource.
        switch (rangeType) {
            case very_low:  return context.getString(R.string.very_low_range, rangeHigh);
            case low:       return context.getString(R.string.low_range, rangeLow, rangeHigh);
            case normal:    return context.getString(R.string.normal_range, rangeLow, rangeHigh);
            case high:      return context.getString(R.string.high_range, rangeLow, rangeHigh);
            default:        return context.getString(R.string.very_high_range, rangeLow);
        }
    }
    
    
    /**
     * Get localized label describing BP Range
     * @param context
     * @param rangeType
     * @param rangeLow
     * @param rangeHigh
     * @return
     */
    public static String getBPRangeLabel(Context context, BPRangeType rangeType, int rangeLow, int rangeHigh) {
        // Uses the same layout as getBGRangeLabel: hypo uses only rangeHigh, and the default
        // stage-two label uses only rangeLow.
        switch (rangeType) {
            case hypo:      return context.getString(R.string.hypotension_range, rangeHigh);
            case normal:    return context.getString(R.string.normal_range_bp, rangeLow, rangeHigh);
            case pre_hyper: return context.getString(R.string.pre_hypertension_range, rangeLow, rangeHigh);
            case hyper_one: return context.getString(R.string.stage_one_hypertension_range, rangeLow, rangeHigh);
            default:        return context.getString(R.string.stage_two_hypertension_range, rangeLow);
        }
    }
    
    
    /**
     * Get localized name of exercise intensity
     * @param context
     * @param calcExerciseType
     * @return
     */
    public static String getCalcExerciseString(Context context, CalcExerciseType calcExerciseType) {
        switch (calcExerciseType) {
            case light:     return context.getString(R.string.light);
            case moderate:  return context.getString(R.string.moderate);
            case heavy:     return context.getString(R.string.heavy);
            default:        return context.getString(R.string.None);
        }
    }
    
    
    /**
     * Get percentage for exercise intensity
     * @param calcExerciseType
     * @return
     */
    public static int getCalcExercisePct(CalcExerciseType calcExerciseType) {
        // Returns 10, 20 or 30, and 0 for any other intensity.
        switch (calcExerciseType) {
            case light:     return 10;
            case moderate:  return 20;
            case heavy:     return 30;
            default:        return 0;
        }
    }
    
    
    /**
     * Get localized name of export format
     * @param context
     * @param format
     * @return
     */
    public static String getExportFormatString(Context context, ExportFormat format) {
        // html is the default, so any format not listed is labelled html.
        switch (format) {
            case xml:       return context.getString(R.string.xml);
            case csv:       return context.getString(R.string.csv);
            case json:      return context.getString(R.string.json);
            default:        return context.getString(R.string.html);
        }
    }
}
