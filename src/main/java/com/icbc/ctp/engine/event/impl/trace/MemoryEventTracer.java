/*
 * Tracks events in memory by serial number, allowing lookup, receipt marking and removal, plus
 * paged listings sorted by serial number. querySending lists events with result 0 and a positive
 * retry count, while queryAll lists every event; both page over the array that sort builds.
 */
package com.icbc.ctp.engine.event.impl.trace;

import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.engine.event.impl.DefaultEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryEventTracer implements IEventTracer {
	
	private Map<String,IEvent> eventMap = new ConcurrentHashMap<String,IEvent>();
	

	public void record(IEvent event) {
		// Recording the same serial number again replaces the stored event.
		eventMap.put(event.getSerialNO(), event);

	}

	public boolean isExist(String serialNO) {
		return eventMap.containsKey(serialNO);
	}

	public void receipt(String serialNO) {
		IEvent event = eventMap.get(serialNO);
		// Only DefaultEvent instances get their result set; unknown serial numbers and other event
		// types are left as they are.
		if(event instanceof DefaultEvent){
			event.setResult(100);
		}

	}

	public String[] querySending(int startNO,int length) {
		// 参数校验
		if (length <= 0 || startNO < 0) {
			return new String[] {};
		}

		// 查询
		List<String> ret = new ArrayList<String>();

		IEvent[] events = sort();
		for (IEvent event : events) {
			if (null == event) {
				continue;
			}
			if (event.getResult() == 0) {
				if (event.getMaxRetryCount() > 0) {
					ret.add(event.getSerialNO());
					// Collecting stops at startNO + length matches; e.g. startNO 2 and length 3
					// with four matches keeps four, clips endNo 5 to 4 and returns matches 2 and
					// 3.
					if (ret.size() >= startNO + length) {
						break;
					}
				}
			}else{
				continue;
			}
		}

		int endNo = startNO + length;
		if (endNo > ret.size()) {
			endNo = ret.size();
		}
		// A start past the last match yields an empty array rather than a subList error.
		if (startNO > endNo) {
			return new String[] {};
		}

		// 返回
		ret = ret.subList(startNO, endNo);
		return ret.toArray(new String[ret.size()]);
	}

	
	public IEvent[] queryAll(int startNO, int length){
		// 参数校验
		if (length <= 0 || startNO < 0) {
			return new IEvent[] {};
		}

		// 查询

		List<IEvent> ret = new ArrayList<IEvent>();
		IEvent[] events = sort();
		for (IEvent event : events) {
			if (null == event) {
				continue;
			}

			ret.add(event);
			if (ret.size() >= startNO + length) {
				break;
			}
		}

		int endNo = startNO + length;
		if (endNo > ret.size()) {
			endNo = ret.size();
		}
		if (startNO > endNo) {
			return new IEvent[] {};
		}

		// 返回
		ret = ret.subList(startNO, endNo);
		return ret.toArray(new IEvent[ret.size()]);
	}

	private IEvent[] sort() {
		// 排序
		IEvent[] events = eventMap.values().toArray(new IEvent[eventMap.size()]);
		// Serial numbers are compared as strings, so 10 sorts before 9.
		Arrays.sort(events, 0, events.length, new Comparator<IEvent>() {

			public int compare(IEvent o1, IEvent o2) {
				if (null == o1 || null == o2) {
					return 1;
				}

				return o1.getSerialNO().compareTo(o2.getSerialNO());
			}
		});

		return events;
	}

	public IEvent query(String serialNO) {
		IEvent event = eventMap.get(serialNO);
		return event;
	}

	public void remove(String serialNO) {
		eventMap.remove(serialNO);
	}

}
