/*
 * Builds in-memory lists of random sample readings for blood glucose, insulin, medication, blood
 * pressure, weight and carbs. It also builds fixed-level glucose and pressure lists whose readings
 * are grouped by value. The span methods take only a day count from the two given times, through
 * DateTimeHelper.getDifferenceInDays, and place every day relative to DateTimeHelper.getNow(). The
 * insulin and medication methods first read all stored types through their data helpers, and
 * return an empty list when there are none. Nothing is written to the database, and each call
 * makes its own Random, so results differ from call to call.
 */
package com.dorreria.glucool.helper;

import android.content.Context;
import android.text.format.Time;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.models.InsulinType;
import com.dorreria.glucool.models.MedicationType;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.models.ReadingWeight;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds no state: every method is static and returns a newly built list.
 */
public class DataGenerator {
	/**
	 * Makes six glucose readings per day, at hours 8, 10, 12, 15, 19 and 21. Each gets a random
	 * minute and a value band for its meal slot. Only numberOfDays - 1 days are made, so a
	 * difference of 0 or 1 day yields an empty list.
	 */
	public static ArrayList<ReadingBG> generateSampleBGData(Context ctx, Time firstDatetime, Time lastDatetime) {
		ArrayList<ReadingBG> readings       = new ArrayList<ReadingBG>();
		Random               r              = new Random();
		DateTimeHelper       dth            = new DateTimeHelper(ctx);
		Time                 now            = dth.getNow();
		Time                 day            = null;
		int                  numberOfDays   = DateTimeHelper.getDifferenceInDays(firstDatetime, lastDatetime);

		for(int i = 0; i < numberOfDays - 1; i++) {
			// Days count back from now, not from firstDatetime. With numberOfDays 7, i runs 0 to 5
			// and the offsets run from -6 to -1, so the last generated day is yesterday.
			day = DateTimeHelper.addDays(now, -numberOfDays + 1 + i);

			// BG 1 (prebreakfast):
			Time             datetime = new Time();
			// The minute is round(nextDouble() * 60), so any value from 0 to 60 can appear.
			// Seconds are fixed at 0, and the date fields are copied from day.
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				8,
				day.monthDay,
				day.month,
				day.year);

			ReadingBG reading = new ReadingBG();
			reading.setDatetime(datetime);
			// The value lies in [4.5, 6.5). The later slots use bands of their own; post-dinner,
			// for example, is 6 plus up to 5, giving [6, 11).
			reading.setValue(4.5 + r.nextDouble() * 2);
			reading.setWhenType(Constants.WhenType.pre_breakfast);
			readings.add(reading);
					
			// BG 2 (postbreakfast):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				10,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingBG();
			reading.setDatetime(datetime);
			reading.setValue(6 + r.nextDouble() * 3);
			reading.setWhenType(Constants.WhenType.post_breakfast);
			readings.add(reading);
			
			// BG 3 (prelunch):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				12,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingBG();
			reading.setDatetime(datetime);
			reading.setValue(5 + r.nextDouble() * 3);
			reading.setWhenType(Constants.WhenType.pre_lunch);
			readings.add(reading);

			// BG 4 (postlunch):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				15,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingBG();
			reading.setDatetime(datetime);
			reading.setValue(6 + r.nextDouble() * 4);
			reading.setWhenType(Constants.WhenType.post_lunch);
			readings.add(reading);

			// BG 5 (predinner):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				19,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingBG();
			reading.setDatetime(datetime);
			reading.setValue(4 + r.nextDouble() * 4);
			reading.setWhenType(Constants.WhenType.pre_dinner);
			readings.add(reading);

			// BG 6 (postdinner):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				21,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingBG();
			reading.setDatetime(datetime);
			reading.setValue(6 + r.nextDouble() * 5);
			reading.setWhenType(Constants.WhenType.post_dinner);
			readings.add(reading);
		}
		
		return readings;		
	}
	
	/**
	 * Each day gets three meal doses at 8, 12 and 19 o'clock with a randomly drawn type, then two
	 * doses at 23 and 11 o'clock that always use the first stored type. Within a day, readings are
	 * therefore appended out of clock order.
	 */
	public static ArrayList<ReadingInsulin> generateSampleInsulinData(Context ctx, Time firstDatetime, Time lastDatetime) {
		ArrayList<ReadingInsulin>	readings       = new ArrayList<ReadingInsulin>();
		Random						r              = new Random();
		DataHelperInsulinType		dhit           = new DataHelperInsulinType(ctx);
		ArrayList<InsulinType>		insulinTypes   = null;
		int                     	typeCount      = -1;
		DateTimeHelper              dth            = new DateTimeHelper(ctx);
		Time                        now            = dth.getNow();
		Time                        day            = null;
		int                         numberOfDays   = DateTimeHelper.getDifferenceInDays(firstDatetime, lastDatetime);

		insulinTypes = dhit.selectAll();
		
		// An empty type table returns the empty list at once, because every dose needs a type id
		// taken from this list.
		if(insulinTypes.size() == 0) {
			return readings;
		}
		
		typeCount = insulinTypes.size();

		for(int i = 0; i < numberOfDays - 1; i++) {
			day = DateTimeHelper.addDays(now, -numberOfDays + 1 + i);

			// The try covers only the meal doses, so a failed index lookup there still lets the
			// two long-acting doses below be added for that day. A reading added before a failing
			// get stays in the list.
			try {
				// Breakfast:
				Time             datetime = new Time();
				datetime.set(
					0,
					(int) Math.round(r.nextDouble() * 60),
					8,
					day.monthDay,
					day.month,
					day.year);

				ReadingInsulin reading = new ReadingInsulin();
				reading.setDatetime(datetime);
				// Breakfast and lunch doses are 5 to 7 units, and dinner doses are 6 to 9.
				reading.setValue(5 + r.nextDouble() * 2);
				// The index is drawn from 1 to typeCount - 1, keeping entry 0 for the 11 and 23
				// o'clock doses. With a single type the index is 1, get throws, and the empty
				// catch drops that day's meal doses.
				reading.setInsulinTypeId(insulinTypes.get((int) Math.floor(r.nextDouble() * (typeCount - 1) + 1)).getId());
				readings.add(reading);

				// Lunch:
				datetime = new Time();
				datetime.set(
					0,
					(int) Math.round(r.nextDouble() * 60),
					12,
					day.monthDay,
					day.month,
					day.year);

				reading = new ReadingInsulin();
				reading.setDatetime(datetime);
				reading.setValue(5 + r.nextDouble() * 2);
				reading.setInsulinTypeId(insulinTypes.get((int) Math.floor(r.nextDouble() * (typeCount - 1) + 1)).getId());
				readings.add(reading);

				// Dinner:
				datetime = new Time();
				datetime.set(
					0,
					(int) Math.round(r.nextDouble() * 60),
					19,
					day.monthDay,
					day.month,
					day.year);

				reading = new ReadingInsulin();
				reading.setDatetime(datetime);
				reading.setValue(6 + r.nextDouble() * 3);
				reading.setInsulinTypeId(insulinTypes.get((int) Math.floor(r.nextDouble() * (typeCount - 1) + 1)).getId());
				readings.add(reading);
			} catch(Exception ex) {}

			// Night (Long-acting):
			Time datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				23,
				day.monthDay,
				day.month,
				day.year);

			ReadingInsulin reading = new ReadingInsulin();
			reading.setDatetime(datetime);
			// The dose steps down from 6 to 5 once i reaches Helper.div(numberOfDays, 2.0). Since
			// a larger i is a more recent day, the older days carry the higher dose.
			reading.setValue(i < Helper.div(numberOfDays, 2.0) ? 6 : 5);
			// The meal doses never draw index 0, so the first stored type is used only by these
			// two daily slots.
			reading.setInsulinTypeId(insulinTypes.get(0).getId());
			readings.add(reading);

			// Morning (Long-acting):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				11,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingInsulin();
			reading.setDatetime(datetime);
			reading.setValue(i < Helper.div(numberOfDays, 2.0) ? 6 : 5);
			reading.setInsulinTypeId(insulinTypes.get(0).getId());
			readings.add(reading);
		}
		
		return readings;
	}
	
	/**
	 * Same structure as the insulin generator, but with medication types. The three meal doses per
	 * day draw from types 1 onward, and the 23 and 11 o'clock doses use type 0, at 6 in the older
	 * part of the span and 5 after.
	 */
	public static ArrayList<ReadingMedication> generateSampleMedicationData(Context ctx, Time firstDatetime, Time lastDatetime) {
		ArrayList<ReadingMedication> readings          = new ArrayList<ReadingMedication>();
		Random                       r                 = new Random();
		DataHelperMedicationType     dhmt              = new DataHelperMedicationType(ctx);
		ArrayList<MedicationType>    medicationTypes   = null;
		int			                 typeCount         = -1;
		DateTimeHelper               dth               = new DateTimeHelper(ctx);
		Time                         now               = dth.getNow();
		Time                         day               = null;
		int                          numberOfDays      = DateTimeHelper.getDifferenceInDays(firstDatetime, lastDatetime);
		
		medicationTypes = dhmt.selectAll();
		
		if(medicationTypes.size() == 0) {
			return readings;
		}
		
		typeCount = medicationTypes.size();

		for(int i = 0; i < numberOfDays - 1; i++) {
			day = DateTimeHelper.addDays(now, -numberOfDays + 1 + i);

			try {
				// Morning:
				Time datetime = new Time();
				datetime.set(
					0,
					(int) Math.round(r.nextDouble() * 60),
					8,
					day.monthDay,
					day.month,
					day.year);

				ReadingMedication reading = new ReadingMedication();
				reading.setDatetime(datetime);
				reading.setValue(5 + r.nextDouble() * 2);
				// Same index rule as insulin: entries 1 to typeCount - 1 only. A single medication
				// type makes get throw, and that day's meal doses are skipped.
				reading.setMedicationTypeId(medicationTypes.get((int) Math.floor(r.nextDouble() * (typeCount - 1) + 1)).getId());
				readings.add(reading);

				// Lunch:
				datetime = new Time();
				datetime.set(
					0,
					(int) Math.round(r.nextDouble() * 60),
					12,
					day.monthDay,
					day.month,
					day.year);

				reading = new ReadingMedication();
				reading.setDatetime(datetime);
				reading.setValue(5 + r.nextDouble() * 2);
				reading.setMedicationTypeId(medicationTypes.get((int) Math.floor(r.nextDouble() * (typeCount - 1) + 1)).getId());
				readings.add(reading);

				// Dinner:
				datetime = new Time();
				datetime.set(
					0,
					(int) Math.round(r.nextDouble() * 60),
					19,
					day.monthDay,
					day.month,
					day.year);

				reading = new ReadingMedication();
				reading.setDatetime(datetime);
				reading.setValue(6 + r.nextDouble() * 3);
				reading.setMedicationTypeId(medicationTypes.get((int) Math.floor(r.nextDouble() * (typeCount - 1) + 1)).getId());
				readings.add(reading);
			} catch(Exception ex) {}

			// Night (Long-acting):
			Time datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				23,
				day.monthDay,
				day.month,
				day.year);

			ReadingMedication reading = new ReadingMedication();
			reading.setDatetime(datetime);
			reading.setValue(i < Helper.div(numberOfDays, 2.0) ? 6 : 5);
			reading.setMedicationTypeId(medicationTypes.get(0).getId());
			readings.add(reading);

			// Morning (Long-acting):
			datetime = new Time();
			datetime.set(
				0,
				(int) Math.round(r.nextDouble() * 60),
				11,
				day.monthDay,
				day.month,
				day.year);

			reading = new ReadingMedication();
			reading.setDatetime(datetime);
			reading.setValue(i < Helper.div(numberOfDays, 2.0) ? 6 : 5);
			reading.setMedicationTypeId(medicationTypes.get(0).getId());
			readings.add(reading);
		}
		
		return readings;		
	}
	
	/**
	 * Makes one reading per day for totalDays + 1 days, from today (i = 0) backwards, so unlike
	 * the glucose generator it includes today. Systolic runs 105 to 125, diastolic 55 to 70 and
	 * pulse 60 to 80, each rounded to a whole number.
	 */
	public static ArrayList<ReadingBP> generateSampleBPData(Context ctx, Time firstDatetime, Time lastDatetime) {
		ArrayList<ReadingBP>  readings     = new ArrayList<ReadingBP>();
		Random                r            = new Random();
		DateTimeHelper        dth          = new DateTimeHelper(ctx);
		int                   totalDays    = DateTimeHelper.getDifferenceInDays(firstDatetime, lastDatetime);
		Time                  now          = dth.getNow();

		// Days:
		for(int i = 0; i <= totalDays; i++) {
			// No time of day is set here; each reading keeps whatever time addDays returns for
			// that day.
			Time		 t = DateTimeHelper.addDays(now, -i);
			ReadingBP	 reading = new ReadingBP();
			
			reading.setSys((int) Math.round(r.nextDouble() * 20) + 105);
			reading.setDia((int) Math.round(r.nextDouble() * 15) + 55);
			reading.setRate((int) Math.round(r.nextDouble() * 20) + 60);

			reading.setDatetime(t);
			
			readings.add(reading);
		}

		return readings;
	}
	
	/**
	 * Returns the fixed glucose values 5, 9, 14 and 3 in random amounts, every reading holding the
	 * same now object and no when-type.
	 */
	public static ArrayList<ReadingBG> generateSampleBGPieData(Context ctx) {
		ArrayList<ReadingBG>  readings = new ArrayList<ReadingBG>();
		DateTimeHelper        dth      = new DateTimeHelper(ctx);
		Time 				  now      = dth.getNow();
		Random                r        = new Random();

		// The below depicts the numbers of each level
		for(int i = 0; i <= 30 + r.nextDouble() * 20; i++) {
			readings.add(getReadingBG(5, now));
		}

		for(int i = 0; i <= 8 + r.nextDouble() * 3; i++) {
			readings.add(getReadingBG(9, now));
		}

		for(int i = 0; i <= 4 + r.nextDouble() * 2; i++) {
			readings.add(getReadingBG(14, now));
		}
		
		for(int i = 0; i <= 2 + r.nextDouble() * 2; i++) {
			readings.add(getReadingBG(3, now));
		}
		
		return readings;
	}
	
	public static ArrayList<ReadingBP> generateSampleBPPieData(Context ctx) {
		ArrayList<ReadingBP>  readings = new ArrayList<ReadingBP>();
		DateTimeHelper        dth      = new DateTimeHelper(ctx);
		Time 				  now      = dth.getNow();
		Random                r        = new Random();

		// Uses the same redrawn bound: 21 to 40 readings at systolic 110, then 6 to 8 at 125, then
		// 3 to 4 at 145.
		for(int i = 0; i <= 20 + r.nextDouble() * 20; i++) {
			readings.add(getReadingBP(110, now));
		}

		for(int i = 0; i <= 5 + r.nextDouble() * 3; i++) {
			readings.add(getReadingBP(125, now));
		}

		for(int i = 0; i <= 2 + r.nextDouble() * 2; i++) {
			readings.add(getReadingBP(145, now));
		}

		return readings;
	}
	
	/**
	 * Sets only the value and the time; the reading carries no when-type or comment.
	 */
	private static ReadingBG getReadingBG(double bg, Time now) {
		ReadingBG reading = new ReadingBG();
		reading.setValue(bg);
		reading.setDatetime(now);
		return reading;
	}
	
	/**
	 * Only systolic varies; every pie reading has diastolic 55 and pulse 60.
	 */
	private static ReadingBP getReadingBP(int sys, Time now) {
		ReadingBP reading = new ReadingBP();
		
		reading.setSys(sys);
		reading.setDia(55);
		reading.setRate(60);
		
		reading.setDatetime(now);
		
		return reading;
	}
	
	/**
	 * Makes one weight per day for totalDays + 1 days, from today backwards. The first entry,
	 * today, is the lowest at about 85, and the oldest day is the highest at about 115.
	 */
	public static ArrayList<ReadingWeight> generateSampleWeight(Context ctx, Time firstDatetime, Time lastDatetime) {
		ArrayList<ReadingWeight>  readings = new ArrayList<ReadingWeight>();
		Random                    r        = new Random();
		DateTimeHelper            dth      = new DateTimeHelper(ctx);
		Time                      now      = dth.getNow();

		int totalDays = DateTimeHelper.getDifferenceInDays(firstDatetime, lastDatetime);
		
		for(int i = 0; i <= totalDays; i++) {			
			Time         t = DateTimeHelper.addDays(now, -i);
			ReadingWeight reading = new ReadingWeight();
			
			// Integer division floors the middle term before the random fraction is added. With
			// totalDays 10: i = 0 gives 85..86, i = 5 gives 750 / 100 = 7 and so 92..93, and i =
			// 10 gives 115..116. Weight therefore falls toward today. A totalDays of 0 divides by 1.
			double w = 85 + (i * 30 * i / Math.max(totalDays * totalDays, 1)) + r.nextDouble();
			
			reading.setValue(w);

			reading.setDatetime(t);
			
			readings.add(reading);
		}

		return readings;
	}
	
	/**
	 * Makes one carb value per day for totalDays + 1 days from today backwards. Each value is a
	 * uniform draw in [30, 50), with no trend and no type or comment.
	 */
	public static ArrayList<ReadingCarb> generateSampleCarbData(Context ctx, Time firstDatetime, Time lastDatetime) {
		ArrayList<ReadingCarb>  readings = new ArrayList<ReadingCarb>();
		Random                  r        = new Random();
		DateTimeHelper          dth      = new DateTimeHelper(ctx);
		Time                    now      = dth.getNow();
		
		int totalDays = DateTimeHelper.getDifferenceInDays(firstDatetime, lastDatetime);
		
		for(int i = 0; i <= totalDays; i++) {			
			Time         t = DateTimeHelper.addDays(now, -i);
			ReadingCarb reading = new ReadingCarb();
			
			double c = 30 + r.nextDouble() * 20;
			
			reading.setValue(c);

			reading.setDatetime(t);
			
			readings.add(reading);
		}

		return readings;
	}

	
}
