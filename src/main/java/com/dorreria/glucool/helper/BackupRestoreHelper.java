/*
 * Saves the rows of eleven data helpers plus the settings as one JSON object in a fixed file at
 * the external storage root, and reads that file back to replace what is stored. backup collects
 * each helper's selectAll result under its own key and hands the text to writeString. restore
 * reads the file and passes it to restoreFromString, which clears each table and reinserts its
 * entries. Type tables are restored before the readings that point to them, and old type ids are
 * mapped to the ids the inserts return.
 */
package com.dorreria.glucool.helper;

import android.content.Context;
import android.os.Environment;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.models.ExerciseType;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.models.ReadingHB;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.models.ReadingWeight;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for backing up and restoring whole database
 *
 */
public class BackupRestoreHelper {
	/**
	 * One helper per stored table, all built in the constructor from the same context and shared
	 * by backup and restore.
	 */
	private DataHelperBG dhbg;
	private DataHelperBP dhbp;
	private DataHelperInsulin dhi;
	private DataHelperInsulinType dhit;
	private DataHelperExercise dhex;
	private DataHelperExerciseType dhet;
	private DataHelperWeight dhw;
	private DataHelperMedication dhm;
	private DataHelperMedicationType dhmt;
	private DataHelperCarb dhc;
	private DataHelperHB dhhb;
	
	private Settings settings;
	
	/**
	 * Keys of the top-level backup object; backup writes under these names and restoreFromString
	 * reads the same names, so renaming one stops older backup files from restoring.
	 */
	private final static String KEY_BG = "data_bg";
	private final static String KEY_BP = "data_bp";
	private final static String KEY_INSULIN = "data_insulin";
	private final static String KEY_INSULIN_TYPE = "data_insulin_type";
	private final static String KEY_EXERCISE = "data_exercise";
	private final static String KEY_EXERCISE_TYPE = "data_exercise_type";
	private final static String KEY_WEIGHT = "data_weight";
	private final static String KEY_MEDICATION = "data_medication";
	private final static String KEY_MEDICATION_TYPE = "data_medication_type";
	private final static String KEY_CARB = "data_carb";
	private final static String KEY_HB = "data_hb";
	private final static String KEY_SETTINGS = "settings";
			
	public BackupRestoreHelper(Context context) {
		dhbg = new DataHelperBG(context);
		dhi = new DataHelperInsulin(context);
		dhit = new DataHelperInsulinType(context);
		dhbp = new DataHelperBP(context);
		dhex = new DataHelperExercise(context);
		dhet = new DataHelperExerciseType(context);
		dhw = new DataHelperWeight(context);
		dhm = new DataHelperMedication(context);
		dhmt = new DataHelperMedicationType(context);
		dhc = new DataHelperCarb(context);
		dhhb = new DataHelperHB(context);
		settings = new Settings(context);
	}
	
	/**
	 * Every array and the settings are put before writeString runs, so a JSONException while
	 * building leaves any existing backup file untouched.
	 */
	public void backup() throws IOException, JSONException {		
		JSONObject backup = new JSONObject();
		JSONArray listBG = Helper.toJSONArray(dhbg.selectAll());
		JSONArray listInsulin = Helper.toJSONArray(dhi.selectAll());
		JSONArray listInsulinType = Helper.toJSONArray(dhit.selectAll());
		JSONArray listBP = Helper.toJSONArray(dhbp.selectAll());
		JSONArray listEx = Helper.toJSONArray(dhex.selectAll());
		JSONArray listET = Helper.toJSONArray(dhet.selectAll());
		JSONArray listWeight = Helper.toJSONArray(dhw.selectAll());
		JSONArray listM = Helper.toJSONArray(dhm.selectAll());
		JSONArray listMT = Helper.toJSONArray(dhmt.selectAll());
		JSONArray listCarb = Helper.toJSONArray(dhc.selectAll());
		JSONArray listHB = Helper.toJSONArray(dhhb.selectAll());
		
		backup.put(KEY_BG, listBG);
		backup.put(KEY_INSULIN, listInsulin);
		backup.put(KEY_INSULIN_TYPE, listInsulinType);
		backup.put(KEY_BP, listBP);
		backup.put(KEY_EXERCISE, listEx);
		backup.put(KEY_EXERCISE_TYPE, listET);
		backup.put(KEY_WEIGHT, listWeight);
		backup.put(KEY_MEDICATION, listM);
		backup.put(KEY_MEDICATION_TYPE, listMT);
		backup.put(KEY_CARB, listCarb);
		backup.put(KEY_HB, listHB);
		
		// Settings go in as a nested object; restoreFromString applies them before any table is
		// cleared.
		backup.put(KEY_SETTINGS, settings.toJSON());
		
		writeString(backup.toString());
	}

	/**
	 * Throws a bare IOException when the storage root or the backup file cannot be read, before
	 * any table is changed.
	 */
	public void restore() throws IOException, JSONException {
		File root = Environment.getExternalStorageDirectory();
        if (root.canRead()){
            File f = new File(root, Constants.BACKUP_FILENAME);
            if (f.canRead()) {
            	FileInputStream is = new FileInputStream(f);
            	String s = FileHelper.convertStreamToString(is);
            	restoreFromString(s);
            } else {
            	throw new IOException();
            }
        } else {
        	throw new IOException();
        }
	}

	/**
	 * A missing key makes getJSONObject or getJSONArray throw JSONException; tables handled before
	 * that key are already replaced, and later ones keep their current rows.
	 */
	private void restoreFromString(String s) throws JSONException {
		JSONObject backup = new JSONObject(s);
		settings.fromJSON(backup.getJSONObject(KEY_SETTINGS));
		JSONArray list = backup.getJSONArray(KEY_BG);
		// The table is cleared only after its array was found, so a missing key never empties that
		// table.
		dhbg.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			// Each entry has its own try, so an entry that fails with JSONException is skipped and
			// the loop goes on with the next one.
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingBG r = ReadingBG.fromJSON(o);
				dhbg.insert(r);
			} catch (JSONException e) {
			}
		}
		// Maps each insulin type id found in the backup to the id its reinserted row received; for
		// example, a type saved as 7 that is inserted as 2 gives the entry 7 to 2.
		HashMap<Long, Long> typeKeysMap = new HashMap<Long, Long>();
		list = backup.getJSONArray(KEY_INSULIN_TYPE);
		dhit.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				InsulinType t = InsulinType.fromJSON(o);
				long oldId = t.getId();
				InsulinType newType = dhit.insert(t);
				// A null result records no mapping, so readings referring to that type keep their
				// old id.
				if (newType != null) {
					long newId = newType.getId();
					typeKeysMap.put(oldId, newId);
				}
			} catch (JSONException e) {
			}
		}
		// Insulin readings come after insulin types because they need typeKeysMap to be complete.
		list = backup.getJSONArray(KEY_INSULIN);
		dhi.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingInsulin r = ReadingInsulin.fromJSON(o);
				long oldInsulinTypeId = r.getInsulinTypeId();
				// Ids below zero or absent from the map are left as they were; checking the key
				// first keeps get from returning null, which would fail when unboxed to long.
				if (oldInsulinTypeId >= 0 && typeKeysMap.keySet().contains(oldInsulinTypeId)) {
					long newId = typeKeysMap.get(oldInsulinTypeId);
					// A negative mapped id is never written into the reading, so it keeps its
					// backup value.
					if (newId >= 0) {
						r.setInsulinTypeId(newId);
					}
				}
				dhi.insert(r);
			} catch (JSONException e) {
			}
		}
		list = backup.getJSONArray(KEY_BP);
		dhbp.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingBP r = ReadingBP.fromJSON(o);
				dhbp.insert(r);
			} catch (JSONException e) {
			}
		}
		list = backup.getJSONArray(KEY_WEIGHT);
		dhw.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingWeight r = ReadingWeight.fromJSON(o);
				dhw.insert(r);
			} catch (JSONException e) {
			}
		}		
		// Same id-remapping scheme as for insulin types, filled here and read by the exercise loop
		// below.
		HashMap<Long, Long> exerciseTypeKeysMap = new HashMap<Long, Long>();
		list = backup.getJSONArray(KEY_EXERCISE_TYPE);
		dhet.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ExerciseType t = ExerciseType.fromJSON(o);
				long oldId = t.getId();
				ExerciseType newType = dhet.insert(t);
				if (newType != null) {
					long newId = newType.getId();
					exerciseTypeKeysMap.put(oldId, newId);
				}
			} catch (JSONException e) {
			}
		}
		list = backup.getJSONArray(KEY_EXERCISE);
		dhex.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingExercise r = ReadingExercise.fromJSON(o);
				long oldExerciseTypeId = r.getExerciseTypeId();
				// Follows the insulin rule: with the map holding 4 to 1, a reading with type 4 is
				// stored with 1, while type 9 with no entry stays 9.
				if (oldExerciseTypeId >= 0 && exerciseTypeKeysMap.keySet().contains(oldExerciseTypeId)) {
					long newId = exerciseTypeKeysMap.get(oldExerciseTypeId);
					if (newId >= 0) {
						r.setExerciseTypeId(newId);
					}
				}				
				dhex.insert(r);
			} catch (JSONException e) {
			}
		}
		// Same id-remapping scheme for medication types, read by the medication loop below.
		HashMap<Long, Long> medicationTypeKeysMap = new HashMap<Long, Long>();
		list = backup.getJSONArray(KEY_MEDICATION_TYPE);
		dhmt.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				MedicationType t = MedicationType.fromJSON(o);
				long oldId = t.getId();
				MedicationType newType = dhmt.insert(t);
				if (newType != null) {
					long newId = newType.getId();
					medicationTypeKeysMap.put(oldId, newId);
				}
			} catch (JSONException e) {
			}
		}
		list = backup.getJSONArray(KEY_MEDICATION);
		dhm.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingMedication r = ReadingMedication.fromJSON(o);
				long oldTypeId = r.getMedicationTypeId();
				if (oldTypeId >= 0 && medicationTypeKeysMap.keySet().contains(oldTypeId)) {
					long newId = medicationTypeKeysMap.get(oldTypeId);
					if (newId >= 0) {
						r.setMedicationTypeId(newId);
					}
				}				
				dhm.insert(r);
			} catch (JSONException e) {
			}
		}
		// Carb and HB readings refer to no type table, so their entries are reinserted without any
		// id mapping.
		list = backup.getJSONArray(KEY_CARB);
		dhc.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingCarb r = ReadingCarb.fromJSON(o);
				dhc.insert(r);
			} catch (JSONException e) {
			}
		}
		list = backup.getJSONArray(KEY_HB);
		dhhb.deleteAll();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject o = list.getJSONObject(i);
				ReadingHB r = ReadingHB.fromJSON(o);
				dhhb.insert(r);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Opens the FileWriter without append, so an existing backup file is overwritten; an
	 * unwritable root gives a bare IOException and writes nothing.
	 */
	private void writeString(String s) throws IOException {
		File root = Environment.getExternalStorageDirectory();
        if (root.canWrite()){
            File f = new File(root, Constants.BACKUP_FILENAME);
            FileWriter fileWriter = new FileWriter(f);
            BufferedWriter out = new BufferedWriter(fileWriter);
            // close flushes the buffer; without it part of the text could stay in memory and the
            // file would be cut short.
            out.write(s);
            out.close();
        } else {
        	throw new IOException();
        }
	}
	
}
