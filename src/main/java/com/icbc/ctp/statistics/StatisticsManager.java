/*
 * Holds one shared registry of statistic objects, built once by the private constructor from nine
 * singletons in a fixed order. Callers obtain it through getInstance and then list the statistics
 * or look one up by name. It also carries three string settings with plain getters and setters.
 */
package com.icbc.ctp.statistics;

import java.util.ArrayList;
import java.util.List;

public class StatisticsManager {
	/**
	 * These three settings default to empty strings and are only stored and returned here.
	 */
	private String dsrModuleName = "";
	private String dsrDataName = "";
	private String dsrExpValue = "";
	/**
	 * Static but filled by the instance constructor, which runs once when the statisticsManager
	 * field below is initialized.
	 */
	private static ArrayList<IStatistics> statisticses = null;
	private static StatisticsManager statisticsManager = new StatisticsManager();
	private StatisticsManager() {
		statisticses = new ArrayList<IStatistics>();
		statisticses.add(OvertimeRateStatistics.getInstance());
		statisticses.add(ParallelNumStatistics.getInstance());
		statisticses.add(OnlineUserNumStatistics.getInstance());
		statisticses.add(OperationNumStatistics.getInstance());
		statisticses.add(OperationRateStatistics.getInstance());
		statisticses.add(SucceedRateStatistics.getInstance());
		statisticses.add(ResponseTimeStatistics.getInstance());
		statisticses.add(ResponseTimeTop10Statistics.getInstance());
		statisticses.add(CorrespondRateStatistics.getInstance());
	}

	public String getDsrModuleName() {
		return dsrModuleName;
	}

	public void setDsrModuleName(String dsrModuleName) {
		this.dsrModuleName = dsrModuleName;
	}

	public String getDsrDataName() {
		return dsrDataName;
	}

	public void setDsrDataName(String dsrDataName) {
		this.dsrDataName = dsrDataName;
	}

	public String getDsrExpValue() {
		return dsrExpValue;
	}

	public void setDsrExpValue(String dsrExpValue) {
		this.dsrExpValue = dsrExpValue;
	}

	/**
	 * Returns the list itself, not a copy, so callers share the registry.
	 */
	public List<IStatistics> getStatisticses() {
		return statisticses;
	}
	
	public static StatisticsManager getInstance(){
		return statisticsManager;
	}
	
	/**
	 * Linear search comparing getName, e.g. "parallelNum"; the first match wins and null is
	 * returned when none matches.
	 */
	public IStatistics getStatisticse(String name){
		for(IStatistics statics :statisticses){
			if(statics.getName().equals(name)){
				return statics;
			}
		}
		return null;
	}

	public static void main(String[] args) {
	}
}
