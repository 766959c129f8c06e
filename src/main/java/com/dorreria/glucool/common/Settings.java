/*
 * Wraps two SharedPreferences stores behind typed getters and setters: a private store named by
 * Constants.PREFS_NAME holds every value this class writes, while the default store is only read,
 * for graph display options. Each getter supplies a fixed default when its key is absent, so
 * callers never see a missing value. Each setter opens an editor, writes its key or keys and
 * commits synchronously before returning. toJSON exports a subset of the private-store values
 * under their preference key names, and fromJSON writes them back one key at a time, falling back
 * to defaults.
 */
package com.dorreria.glucool.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings
{
  public static String environment = "";

  /**
   * Keys for the per-data-type visibility flags; the same strings are also the field names in
   * toJSON and fromJSON, so renaming one changes both the stored key and the export format.
   */
  private final String SHOW_DATA_BG = "show_data_bg";
  private final String SHOW_DATA_INSULIN = "show_data_insulin";
  private final String SHOW_DATA_MED = "show_data_med";
  private final String SHOW_DATA_BP = "show_data_bp";
  private final String SHOW_DATA_WEIGHT = "show_data_weight";
  private final String SHOW_DATA_CARB = "show_data_carb";
  private final String SHOW_DATA_EXERCISE = "show_data_exercise";
  private final String SHOW_DATA_HB = "show_data_hb";

  /**
   * Also used as the JSON field name for the theme flag.
   */
  private final String PREFS_KEY_THEME = "prefs_key_theme";

  // Values from calculator
  private final String PREFS_KEY_CALC_CURRENT_BG = "prefs_key_calc_current_bg";
  private final String PREFS_KEY_CALC_TARGET_BG = "prefs_key_calc_target_bg";
  private final String PREFS_KEY_CALC_CARBS = "prefs_key_calc_carbs";
  private final String PREFS_KEY_CALC_EXERCISE = "prefs_key_calc_exercise";
  private final String PREFS_KEY_CALC_BG_INSULIN_RATIO = "prefs_key_calc_bg_insulin_ratio";
  private final String PREFS_KEY_CALC_CARB_INSULIN_RATIO = "prefs_key_calc_carb_insulin_ratio";
  /**
   * Of the calculator keys, only this one is exported by toJSON and restored by fromJSON; the
   * other calculator values stay on the device only.
   */
  private final String PREFS_KEY_CALC_DIALOG_SHOWN = "prefs_key_calc_dialog_shown";

  /**
   * Private store that every setter in this class commits to.
   */
  private SharedPreferences prefs;
  /**
   * Default preference store, read only by the graph getters; nothing in this class writes to it.
   */
  private SharedPreferences mDefaultPrefs;

  public Settings(Context context)
  {
    prefs = context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  // Settings GETTERS
  public boolean getMml()
  {
    return prefs.getBoolean("mml", true);
  }

  public int getValuesFactor()
  {
    // 1 when the mml flag is set, otherwise Constants.FACTOR; since mml defaults to true, a fresh
    // install gets 1.
    return getMml() ? 1 : Constants.FACTOR;
  }

  public double getLow()
  {
    // Stored as a float, so a double passed to setRange comes back widened, e.g. 5.55 reads as
    // 5.550000190734863.
    return prefs.getFloat("low", Constants.DEFAULT_LOW_VALUE);
  }

  public double getHigh()
  {
    return prefs.getFloat("high", Constants.DEFAULT_HIGH_VALUE);
  }

  public boolean getKgs()
  {
    return prefs.getBoolean("kgs", true);
  }

  public boolean getCm()
  {
    return prefs.getBoolean("cm", true);
  }

  public double getHeight()
  {
    // Returns 0 until setHeight is called, and fromJSON also writes 0 when the field is missing.
    return prefs.getFloat("height", 0);
  }

  public double getWeightFactor()
  {
    // 1.0 when the kgs flag is set (the default), otherwise Constants.WEIGHT_FACTOR.
    return getKgs() ? 1.0 : Constants.WEIGHT_FACTOR;
  }

  public String getLastVersion()
  {
    // Null until set; after fromJSON with the field missing it holds "0" instead.
    return prefs.getString("lastVersion", null);
  }

  public boolean getBMIHintShown()
  {
    return prefs.getBoolean("bmiHintShown", false);
  }

  public String getRingtoneUri()
  {
    return prefs.getString("ringtoneUri", null);
  }

  public int getPieTimeSpan()
  {
    // The pie and journal time spans all default to -1, the same fallback fromJSON writes.
    return prefs.getInt("pieTimeSpan", -1);
  }
  public int getBPPieTimeSpan()
  {
    return prefs.getInt("bpPieTimeSpan", -1);
  }
  
  public boolean getBPPieIsSys()
  {
    return prefs.getBoolean("bpPieIsSys", true);
  }
  
  public int getJournalTimeSpan()
  {
    return prefs.getInt("journalTimeSpan", -1);
  }

  /**
   * All eight show-data flags default to true, so every data type is shown until turned off.
   */
  public boolean getShowDataBG()
  {
    return prefs.getBoolean(SHOW_DATA_BG, true);
  }

  public boolean getShowDataInsulin()
  {
    return prefs.getBoolean(SHOW_DATA_INSULIN, true);
  }

  public boolean getShowDataMed()
  {
    return prefs.getBoolean(SHOW_DATA_MED, true);
  }

  public boolean getShowDataBP()
  {
    return prefs.getBoolean(SHOW_DATA_BP, true);
  }

  public boolean getShowDataWeight()
  {
    return prefs.getBoolean(SHOW_DATA_WEIGHT, true);
  }

  public boolean getShowDataCarb()
  {
    return prefs.getBoolean(SHOW_DATA_CARB, true);
  }

  public boolean getShowDataExercise()
  {
    return prefs.getBoolean(SHOW_DATA_EXERCISE, true);
  }

  public boolean getShowDataHB()
  {
    return prefs.getBoolean(SHOW_DATA_HB, true);
  }

  public boolean isLightTheme()
  {
    return prefs.getBoolean(PREFS_KEY_THEME, true);
  }

  public double getCalcCurrentBG()
  {
    // Calculator defaults when unset are 8 for current BG, 5 for target BG and 50 for carbs.
    return prefs.getFloat(PREFS_KEY_CALC_CURRENT_BG, 8);
  }

  public double getCalcTargetBG()
  {
    return prefs.getFloat(PREFS_KEY_CALC_TARGET_BG, 5);
  }

  public int getCalcCarbs()
  {
    return prefs.getInt(PREFS_KEY_CALC_CARBS, 50);
  }

  public Constants.CalcExerciseType getCalcExerciseType()
  {
    // The enum is stored by ordinal (see setCalcExerciseType), so reordering CalcExerciseType
    // constants changes which value a stored number maps to.
    Constants.CalcExerciseType[] values = Constants.CalcExerciseType.values();
    int pos = prefs.getInt(PREFS_KEY_CALC_EXERCISE, 0);

    // An out-of-range stored ordinal, e.g. 7 when the enum has fewer constants, yields none
    // instead of throwing ArrayIndexOutOfBoundsException.
    if(pos < 0 || pos >= values.length)
      return Constants.CalcExerciseType.none;
    else
      return values[pos];
  }

  public double getBGInsulinRatio()
  {
    // Defaults to 3 when unset; the carb ratio below defaults to 10.
    return prefs.getFloat(PREFS_KEY_CALC_BG_INSULIN_RATIO, 3);
  }

  public int getCarbInsulinRatio()
  {
    return prefs.getInt(PREFS_KEY_CALC_CARB_INSULIN_RATIO, 10);
  }

  public boolean getCalcDialogShown()
  {
    return prefs.getBoolean(PREFS_KEY_CALC_DIALOG_SHOWN, false);
  }

  // Settings SETTERS
  public void setMml(boolean mml)
  {
    // commit() writes synchronously on the calling thread, so the value is persisted before the
    // setter returns.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("mml", mml);
    editor.commit();
  }

  public void setKgs(boolean kgs)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("kgs", kgs);
    editor.commit();
  }

  public void setCm(boolean cm)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("cm", cm);
    editor.commit();
  }

  public void setHeight(double h)
  {
    SharedPreferences.Editor editor = prefs.edit();
    // Narrowed to float because the store keeps floats; getHeight widens it back to double.
    editor.putFloat("height", (float)h);
    editor.commit();
  }

  public void setRange(double low, double high)
  {
    // Both bounds are written in one commit, so low and high change together.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat("low", (float)low);
    editor.putFloat("high", (float)high);
    editor.commit();
  }

  public void setLastVersion(String version)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("lastVersion", version);
    editor.commit();
  }

  public void setBMIHintShown(boolean shown)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("bmiHintShown", shown);
    editor.commit();
  }

  public void setRingtoneUri(String uri)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("ringtoneUri", uri);
    editor.commit();
  }

  public void setPieTimeSpan(int i)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("pieTimeSpan", i);
    editor.commit();
  }

  public void setBPPieIsSys(boolean b)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("bpPieIsSys", b);
    editor.commit();
  }

  public void setBPPieTimeSpan(int i)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("bpPieTimeSpan", i);
    editor.commit();
  }
  
  public void setJournalTimeSpan(int i)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("journalTimeSpan", i);
    editor.commit();
  }
  
  public void setShowDataBG(boolean bg)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_BG, bg);
    editor.commit();
  }

  public void setShowDataInsulin(boolean insulin)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_INSULIN, insulin);
    editor.commit();
  }

  public void setShowDataMed(boolean med)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_MED, med);
    editor.commit();
  }

  public void setShowDataBP(boolean bp)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_BP, bp);
    editor.commit();
  }

  public void setShowDataWeight(boolean weight)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_WEIGHT, weight);
    editor.commit();
  }

  public void setShowDataCarb(boolean carb)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_CARB, carb);
    editor.commit();
  }

  public void setShowDataExercise(boolean exercise)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_EXERCISE, exercise);
    editor.commit();
  }

  public void setShowDataHB(boolean hb)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHOW_DATA_HB, hb);
    editor.commit();
  }

  public ArrayList<Constants.WhenType> getGraphHighlighWhenTypes()
  {
    // Scans every WhenType constant, so the result follows enum declaration order and is empty
    // when no flag is set.
    ArrayList<Constants.WhenType> list = new ArrayList<Constants.WhenType>();
    
    for(Constants.WhenType type : Constants.WhenType.values())
    {
      // The key is "graph_highlight_" plus the constant's name, e.g. a constant NAME reads
      // "graph_highlight_NAME"; a key never stored counts as unchecked.
      boolean isChecked = mDefaultPrefs.getBoolean("graph_highlight_" + type.name(), false);
      if(isChecked)
        list.add(type);
    }
    
    return list;
  }
  
  /**
   * Points, range and daily average default to true, and insulin and medication points default to
   * true while their daily averages default to false.
   */
  public boolean showGraphPoints()
  {
    // Key graph_highlight_individual_readings
    return mDefaultPrefs.getBoolean("graph_highlight_individual_readings", true);
  }

  public boolean showGraphRange()
  {
    // Key graph_show_range
    return mDefaultPrefs.getBoolean("graph_show_range", true);
  }

  public boolean showGraphAverage()
  {
    // Key graph_highlight_daily_average
    return mDefaultPrefs.getBoolean("graph_highlight_daily_average", true);
  }
  
  public boolean showGraphInsulinPoints()
  {
    // Key graph_insulin_highlight_individual_readings
    return mDefaultPrefs.getBoolean("graph_insulin_highlight_individual_readings", true);
  }

  public boolean showGraphInsulinAverage()
  {
    // Key graph_insulin_highlight_daily_average
    return mDefaultPrefs.getBoolean("graph_insulin_highlight_daily_average", false);
  }

  public boolean showGraphMedicationPoints()
  {
    // Key graph_medication_highlight_individual_readings
    return mDefaultPrefs.getBoolean("graph_medication_highlight_individual_readings", true);
  }

  public boolean showGraphMedicationAverage()
  {
    // Key graph_medication_highlight_daily_average
    return mDefaultPrefs.getBoolean("graph_medication_highlight_daily_average", false);
  }

  public void setLightTheme(boolean lightTheme)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PREFS_KEY_THEME, lightTheme);
    editor.commit();
  }

  public void setCalcCurrentBG(float val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat(PREFS_KEY_CALC_CURRENT_BG, val);
    editor.commit();
  }

  public void setCalcTargetBG(float val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat(PREFS_KEY_CALC_TARGET_BG, val);
    editor.commit();
  }

  public void setCalcCarbs(int val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(PREFS_KEY_CALC_CARBS, val);
    editor.commit();
  }

  public void setCalcExerciseType(Constants.CalcExerciseType val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    // Stores the ordinal, which getCalcExerciseType bounds-checks on read.
    editor.putInt(PREFS_KEY_CALC_EXERCISE, val.ordinal());
    editor.commit();
  }

  public void setBGInsulinRatio(float val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat(PREFS_KEY_CALC_BG_INSULIN_RATIO, val);
    editor.commit();
  }
  
  public void setCarbInsulinRatio(int val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(PREFS_KEY_CALC_CARB_INSULIN_RATIO, val);
    editor.commit();
  }

  public void setCalcDialogShown(boolean val)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PREFS_KEY_CALC_DIALOG_SHOWN, val);
    editor.commit();
  }

  // Save to JSON
  public JSONObject toJSON() throws JSONException
  {
    // Values are read through the getters, so keys never stored are exported as their defaults.
    JSONObject obj = new JSONObject();
    obj.put("mml", getMml());
    obj.put("low", getLow());
    obj.put("high", getHigh());
    obj.put("kgs", getKgs());
    obj.put("cm", getCm());
    obj.put("height", getHeight());
    // lastVersion and ringtoneUri may be null; org.json's put with a null value removes the
    // mapping, so those fields are absent from the output when unset.
    obj.put("lastVersion", getLastVersion());
    obj.put("bmiHintShown", getBMIHintShown());
    obj.put("ringtoneUri", getRingtoneUri());
    obj.put("pieTimeSpan", getPieTimeSpan());
    obj.put("bpPieTimeSpan", getBPPieTimeSpan());
    obj.put("bpPieIsSys", getBPPieIsSys());
    obj.put("journalTimeSpan", getJournalTimeSpan());

    obj.put(SHOW_DATA_BG, getShowDataBG());
    obj.put(SHOW_DATA_INSULIN, getShowDataInsulin());
    obj.put(SHOW_DATA_MED, getShowDataMed());
    obj.put(SHOW_DATA_BP, getShowDataBP());
    obj.put(SHOW_DATA_WEIGHT, getShowDataWeight());
    obj.put(SHOW_DATA_CARB, getShowDataCarb());
    obj.put(SHOW_DATA_EXERCISE, getShowDataExercise());
    obj.put(SHOW_DATA_HB, getShowDataHB());

    obj.put(PREFS_KEY_THEME, isLightTheme());

    // The other calculator values are not written to the JSON.
    obj.put(PREFS_KEY_CALC_DIALOG_SHOWN, getCalcDialogShown());

    return obj;
  }

  // Load from JSON
  public void fromJSON(JSONObject obj) throws JSONException
  {
    // Each field is restored in its own try: a missing or mistyped field throws JSONException, and
    // the catch writes the default, so one bad field does not stop the rest. Every setter commits
    // separately, making the import 22 separate commits rather than one atomic write.
    try { setMml(obj.getBoolean("mml")); } catch(JSONException e) { setMml(true);}
    // Low and high share one try, so if either is missing both reset, e.g. a JSON holding only low
    // gives Constants.DEFAULT_LOW_VALUE and Constants.DEFAULT_HIGH_VALUE.
    try { setRange(obj.getDouble("low"), obj.getDouble("high")); } catch(JSONException e) { setRange(Constants.DEFAULT_LOW_VALUE, Constants.DEFAULT_HIGH_VALUE);}
    try { setKgs(obj.getBoolean("kgs")); } catch(JSONException e) { setKgs(true); }
    try { setCm(obj.getBoolean("cm")); } catch(JSONException e) { setCm(true); }
    try { setHeight(obj.getDouble("height")); } catch(JSONException e) { setHeight(0); }
    // A missing field becomes "0" here, unlike getLastVersion's null default.
    try { setLastVersion(obj.getString("lastVersion")); } catch(JSONException e) { setLastVersion("0"); }
    try { setBMIHintShown(obj.getBoolean("bmiHintShown")); } catch(JSONException e) { setBMIHintShown(false); }
    // Matches toJSON, which leaves the field out when the URI is null, so an unset URI round-trips
    // to null.
    try { setRingtoneUri(obj.getString("ringtoneUri")); } catch(JSONException e) { setRingtoneUri(null); }
    try { setPieTimeSpan(obj.getInt("pieTimeSpan")); } catch(JSONException e) { setPieTimeSpan(-1); }
    try { setBPPieTimeSpan(obj.getInt("bpPieTimeSpan")); } catch(JSONException e) { setBPPieTimeSpan(-1); }
    try { setBPPieIsSys(obj.getBoolean("bpPieIsSys")); } catch(JSONException e) { setBPPieIsSys(true); }
    try { setJournalTimeSpan(obj.getInt("journalTimeSpan")); } catch(JSONException e) { setJournalTimeSpan(-1); }
    
    try { setShowDataBG(obj.getBoolean(SHOW_DATA_BG)); } catch(JSONException e) { setShowDataBG(true); }
    try { setShowDataInsulin(obj.getBoolean(SHOW_DATA_INSULIN)); } catch(JSONException e) { setShowDataInsulin(true); }
    try { setShowDataMed(obj.getBoolean(SHOW_DATA_MED)); } catch(JSONException e) { setShowDataMed(true); }
    try { setShowDataBP(obj.getBoolean(SHOW_DATA_BP)); } catch(JSONException e) { setShowDataBP(true); }
    try { setShowDataWeight(obj.getBoolean(SHOW_DATA_WEIGHT)); } catch(JSONException e) { setShowDataWeight(true); }
    try { setShowDataCarb(obj.getBoolean(SHOW_DATA_CARB)); } catch(JSONException e) { setShowDataCarb(true); }
    try { setShowDataExercise(obj.getBoolean(SHOW_DATA_EXERCISE)); } catch(JSONException e) { setShowDataExercise(true); }
    try { setShowDataHB(obj.getBoolean(SHOW_DATA_HB)); } catch(JSONException e) { setShowDataHB(true); }

    try { setLightTheme(obj.getBoolean(PREFS_KEY_THEME)); } catch (JSONException e) { setLightTheme(true); }

    // Calculator values other than this flag are left as the device already holds them.
    try { setCalcDialogShown(obj.getBoolean(PREFS_KEY_CALC_DIALOG_SHOWN)); } catch (JSONException e) { setCalcDialogShown(false); }
  }
}
