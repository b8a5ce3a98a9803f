/*
 * Describes a monitored resource: its code, a numeric limit and limit type, a monitor class name,
 * a maximum occurrence time, and a TreeMap from integers to strings, which keeps entries sorted by
 * key.
 */
package com.icbc.cte.mc;

import java.util.TreeMap;

public interface IResource {

	public abstract String getResourceCode();

	public abstract void setResourceCode(String resourceCode);

	public abstract void setLimit(long limit);

	public abstract long getLimit();

	public abstract void setLimitType(String limitType);

	public abstract String getLimitType();

	public abstract void setMonitorClass(String monitorClass);

	public abstract String getMonitorClass();

	public abstract void setMaxOccTime(int maxOccTime);

	public abstract TreeMap<Integer, String> getLevelAndOccurTimesMap();

	public abstract void setLevelAndOccurTimesMap(TreeMap<Integer, String> levelAndOccurTimesMap);
}
