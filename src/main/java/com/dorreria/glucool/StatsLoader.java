/*
 * Computes reading statistics for every TimeSpan, split into pre-breakfast readings and all
 * readings. The constructor prepares four nested maps keyed by span and then by StatsWhenType.
 * load() queries the data helper once per span and category, then stores each list together with
 * its count, sum and average. The getters only read those maps, so load() must run before them:
 * until then the count and average maps are empty, and unboxing their missing entries throws.
 * Calling load() again rebuilds every value from fresh queries.
 */
package com.dorreria.glucool;

import android.content.Context;

import com.dorreria.glucool.common.Constants.TimeSpan;
import com.dorreria.glucool.common.Constants.WhenType;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.models.ReadingBG;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsLoader{
	private DataHelperBG dh;
	private HashMap<TimeSpan, HashMap<StatsWhenType, ArrayList<ReadingBG>>> listHash = new HashMap<TimeSpan, HashMap<StatsWhenType, ArrayList<ReadingBG>>>();
	   private HashMap<TimeSpan, HashMap<StatsWhenType, Integer>> numHash = new HashMap<TimeSpan, HashMap<StatsWhenType, Integer>>();
	   private HashMap<TimeSpan, HashMap<StatsWhenType, Double>> sumsHash = new HashMap<TimeSpan, HashMap<StatsWhenType, Double>>();
	   private HashMap<TimeSpan, HashMap<StatsWhenType, Double>> averagesHash = new HashMap<TimeSpan, HashMap<StatsWhenType, Double>>();
	   
	   
	   public StatsLoader(Context context, DataHelperBG dh){
		   this.dh = dh;
		   this.createHashes();
	   }
	   public StatsLoader load(){
		   this.updateHashes();
		   return this;
	   }
	   
	   /**
	    * Only the list maps get per-category entries here, each an empty list; the count, sum and
	    * average maps stay empty until updateHashes fills them.
	    */
	   private void createHashes(){
		   for (TimeSpan ts : TimeSpan.values()) {
			   HashMap<StatsWhenType, ArrayList<ReadingBG>> lists = new HashMap<StatsWhenType, ArrayList<ReadingBG>>();
			   HashMap<StatsWhenType, Integer> nums = new HashMap<StatsWhenType, Integer>();
			   HashMap<StatsWhenType, Double> sums = new HashMap<StatsWhenType, Double>();
			   HashMap<StatsWhenType, Double> averages = new HashMap<StatsWhenType, Double>();
			   for (StatsWhenType wt : StatsWhenType.values()) {
				   lists.put(wt, new ArrayList<ReadingBG>());
			   }
			   
			   listHash.put(ts, lists);
			   numHash.put(ts, nums);
			   sumsHash.put(ts, sums);
			   averagesHash.put(ts, averages);
		   }
	   }
	   
	   private void updateHashes(){
		   for (TimeSpan ts : TimeSpan.values()) {
			   HashMap<StatsWhenType, ArrayList<ReadingBG>> lists = listHash.get(ts);
			   HashMap<StatsWhenType, Integer> nums = numHash.get(ts);
			   HashMap<StatsWhenType, Double> sums = sumsHash.get(ts);
			   HashMap<StatsWhenType, Double> averages = averagesHash.get(ts);
			   ArrayList<ReadingBG> list;
			   int num;
			   double sum;
			   for (StatsWhenType wt : StatsWhenType.values()) {
				   // Each category maps to a select filter: pre_breakfast restricts the query to
				   // WhenType.pre_breakfast, while all passes null so no when-type filter is
				   // applied.
				   switch (wt) {
						case pre_breakfast:
							list = dh.select("datetime", ts, WhenType.pre_breakfast, null, false);
							break;
						default:
							list = dh.select("datetime", ts, null, null, false);
							break;
				   }
				   // The queried list replaces the empty placeholder created in createHashes.
				   lists.put(wt, list);
				   
				   num = list.size();
				   nums.put(wt, num);
				   
				   sum = sum(list);
				   sums.put(wt, sum);
				   
				   averages.put(wt, average(sum, num));
				   
			   }
		   }
	   }
	   
	   private Double sum(ArrayList<ReadingBG> readings){
		   double sum = 0;
		   for (ReadingBG r : readings) {
			   sum += r.getValue();
		   }
		   return sum;
	   }
	   
	   /**
	    * Returns 0.0 when there are no readings instead of dividing by zero; for example, a sum of
	    * 30.0 over 4 readings gives 7.5.
	    */
	   public double average(double sum, int num){
		   return num==0?0.0:sum/num;
	   }
	   
	   /**
	    * Null and every WhenType other than pre_breakfast resolve to the all-readings average, so
	    * asking for post_lunch returns the overall mean for that span.
	    */
	   public double getAverage(TimeSpan ts, WhenType wt){
		   HashMap<StatsWhenType, Double> averages = averagesHash.get(ts);
		   return averages.get(toStatsWhenType(wt));
	   }
	   
	   public int getNumTotal(){
		   return numHash.get(TimeSpan.all).get(StatsWhenType.all);
	   }
	   /**
	    * With no readings both the count and the day span are zero, and the double division yields
	    * NaN; 14 readings over 7 days give 2.0.
	    */
	   public double getNumPerDay(){
		   return (double)this.getNumTotal()/this.getTimeSpanDays();
	   }
	   
	   
	   private ArrayList<ReadingBG> getReadingsAll(){
		   return listHash.get(TimeSpan.all).get(StatsWhenType.all);
	   }
	   
	   
	   
	   
	   
	   // days between the first and the last reading, both included
	   private int getTimeSpanDays(){
		   int numTotal = this.getNumTotal();
		   if(numTotal==0)
			   return 0;
		   else{
			   // The first and last entries of the all-time list serve as the ends of the range,
			   // so a difference of 6 days gives 7.
			   ArrayList<ReadingBG> readings = this.getReadingsAll();
			   return DateTimeHelper.getDifferenceInDays(readings.get(0).getDatetime(),
					   readings.get(numTotal-1).getDatetime()) + 1;
		   }
	   }
	   private StatsWhenType toStatsWhenType(WhenType wt) {
		   StatsWhenType t;
		   if(wt==null){
			   t = StatsWhenType.all;
		   } else {
			   switch (wt) {
				case pre_breakfast:
					t = StatsWhenType.pre_breakfast;
					break;
				default:
					t = StatsWhenType.all;
					break;
			   }
		   }
		   return t;
	   }
	   private enum StatsWhenType{
		   pre_breakfast,
		   all
	   }
}
