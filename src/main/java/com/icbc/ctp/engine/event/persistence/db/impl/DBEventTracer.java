/*
 * Persists event trace records through named MyBatis statements, storing each event's payload as a
 * Java-serialized byte array. record picks an update or an insert by asking isExist for the serial
 * number. receipt and remove write by serial number. query and queryAll read rows as maps that
 * mapToEvent rebuilds into events through unmarshal, while querySending returns rows as plain
 * strings. Write failures are raised as RuntimeException, whereas read failures are printed and
 * yield empty arrays, null or false.
 */
package com.icbc.ctp.engine.event.persistence.db.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.engine.event.api.EventFactory;
import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.mybatis.javastep.MybatisJavaStep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         <p>
 *         java.io.Serializable序列化对象基于数据库持久化实现
 *         </p>
 */
public class DBEventTracer implements IEventTracer {
	/**
	 * Prefix joined with each statement name to form the MyBatis statement ids used below.
	 */
	private static final String NAMESPACE = "com.icbc.ctp.engine.event.persistence.db.impl.";

	private static final String INSERT_NAMINGSQL = NAMESPACE
			+ "btp__insertEventTracer";
	private static final String UPDATE_BY_ID_NAMINGSQL = NAMESPACE
			+ "btp__updateTracerReceiptById";
	private static final String UPDATE_RETRY_BY_ID_NAMINGSQL = NAMESPACE
			+ "btp__updateRetryEventTracerById";
	private static final String DELETE_BY_ID_NAMINGSQL = NAMESPACE
			+ "btp__deleteTracerById";
	private static final String QUERY_BY_ID_NAMINGSQL = NAMESPACE
			+ "btp__queryTracerById";
	private static final String QUERY_SENDING_ALL_NAMINGSQL = NAMESPACE
			+ "btp__querySendingAllTracer";
	private static final String QUERY_ALL_NAMINGSQL = NAMESPACE
			+ "btp__queryAllTracer";

	/**
	 * Data source name passed to every MyBatis call in this class.
	 */
	private static final String DEFAULT_DATASOURCE = "ORACLEJDBC";

	/**
	 * Supplies the blank events that mapToEvent fills from database rows.
	 */
	private EventFactory eventFactory = EventFactory.getInstance();

	/**
	 * 记录事件日志
	 * 
	 * @param event基础事件
	 */
	public void record(IEvent event) {
		// A null event is silently ignored rather than rejected.
		if (event == null) {
			return;
		}

		// Runs outside the try block. A serialization error from eventToMap is a RuntimeException
		// and reaches the caller; a TranFailException is wrapped in a RuntimeException and rethrown.
		Map<String, Object> map = eventToMap(event);
		try {
			// An existing row takes the retry update; otherwise a new row is inserted. Because
			// isExist returns false when its query fails, a lookup error leads to an insert
			// attempt.
			if (isExist(event.getSerialNO())) {
				new MybatisJavaStep().update(UPDATE_RETRY_BY_ID_NAMINGSQL,
						DEFAULT_DATASOURCE, map);
			} else {
				new MybatisJavaStep().insert(INSERT_NAMINGSQL,
						DEFAULT_DATASOURCE, map);
			}
		} catch (TranFailException e) {
			throw new RuntimeException("Record event trace error.", e);
		}
	}

	/**
	 * 事件日志是否存在
	 * 
	 * @param serialNO
	 *            事件流水
	 * @return 是否存在
	 */
	public boolean isExist(String serialNO) {
		try {
			Object result = new MybatisJavaStep().selectOne(QUERY_BY_ID_NAMINGSQL,
					DEFAULT_DATASOURCE, serialNO);

			// A row counts as present only when the select returns a non-empty HashMap; null, an
			// empty map or any other result type all mean absent.
			if ((result != null) && (result instanceof java.util.HashMap)
					&& (((HashMap) result).size() > 0)) {
				return true;
			}
		} catch (TranFailException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 通信器更新已接收标志
	 * 
	 * @param serialNO
	 *            事件流水
	 */
	public void receipt(String serialNO) {
		try {
			new MybatisJavaStep().update(UPDATE_BY_ID_NAMINGSQL,
					DEFAULT_DATASOURCE, serialNO);
		} catch (TranFailException e) {
			throw new RuntimeException("Receipt event trace error.", e);
		}
	}

	/**
	 * 查询事件日志数据列表
	 * 
	 * @param startNO
	 *            开始条目
	 * @param length
	 *            查询条目长度
	 * @return 事件日志数据列表
	 */
	public String[] querySending(int startNO, int length) {
		// Zero or negative length, or negative startNO, skips the database and returns an empty
		// array.
		if ((length > 0) && (startNO >= 0)) {
			List<Object> traceList = null;
			try {
				traceList = new MybatisJavaStep().selectList(
						QUERY_SENDING_ALL_NAMINGSQL, DEFAULT_DATASOURCE, null, startNO, length);
			} catch (TranFailException e) {
				e.printStackTrace();
			}

			// Each returned row must be a String, because toArray into a String[] throws
			// ArrayStoreException for any other element type.
			return (traceList == null) ? new String[0] : traceList
					.toArray(new String[traceList.size()]);
		}
		return new String[0];
	}

	/**
	 * 查询事件日志数据列表
	 * 
	 * @param startNO
	 *            开始条目
	 * @param length
	 *            查询条目长度
	 * @return 事件日志列表
	 */
	public IEvent[] queryAll(int startNO, int length) {
		// Same bounds rule as querySending: an invalid range returns an empty array without a
		// query.
		if ((length > 0) && (startNO >= 0)) {
			List<Object> mapList = null;
			try {
				mapList = new MybatisJavaStep().selectList(QUERY_ALL_NAMINGSQL, DEFAULT_DATASOURCE,
						null, startNO, length);
			} catch (TranFailException e) {
				e.printStackTrace();
			}
			// A failed select leaves mapList null, which mapListToEventList passes through as
			// null, so the caller gets an empty array.
			List<IEvent> eventList = mapListToEventList(mapList);
			return (eventList == null) ? new IEvent[0] : eventList
					.toArray(new IEvent[(eventList.size())]);
		}
		return new IEvent[0];
	}

	/**
	 * 查询事件日志
	 * 
	 * @param serialNO
	 *            流水号
	 * @return 基础事件
	 */
	public IEvent query(String serialNO) {
		List<Object> mapList = null;
		try {
			// Uses the same by-id statement as isExist, but as a list so that each row goes
			// through mapToEvent; only the first row is returned.
			mapList = new MybatisJavaStep().selectList(QUERY_BY_ID_NAMINGSQL, DEFAULT_DATASOURCE,
					serialNO);
		} catch (TranFailException e) {
			e.printStackTrace();
		}
		List<IEvent> eventList = mapListToEventList(mapList);
		return (eventList == null || eventList.size() == 0) ? null : eventList
				.get(0);
	}

	/**
	 * 删除记录
	 * 
	 * @param serialNO
	 *            事件流水
	 */
	public void remove(String serialNO) {
		try {
			new MybatisJavaStep().delete(DELETE_BY_ID_NAMINGSQL, DEFAULT_DATASOURCE, serialNO);
		} catch (TranFailException e) {
			throw new RuntimeException("Remove event trace error.", e);
		}
	}

	/**
	 * List<Map>转List<IEvent>
	 * 
	 * @param traceList
	 *            List<Map>列表
	 * @return List<IEvent>列表
	 */
	private List<IEvent> mapListToEventList(List<Object> traceList) {
		// Null input yields null, not an empty list; each caller turns that into an empty array or
		// null.
		if (traceList == null) {
			return null;
		}

		List<IEvent> ret = new ArrayList<IEvent>();
		for (Object event : traceList) {
			// Every row must be a Map from column name to value; any other element type fails the
			// cast.
			ret.add(mapToEvent((Map<String, Object>) event));
		}

		return ret;
	}

	/**
	 * 基础事件转Map
	 * 
	 * @param event
	 *            基础事件
	 * @return Map
	 */
	private Map<String, Object> eventToMap(IEvent event) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// Serialization runs before any map entry is filled, so an unserializable payload
			// fails the whole conversion; a null payload is stored as a null eventData.
			byte[] eventDataAsBytes = marshal(event.getEventData());

			map.put("serialNO", event.getSerialNO());
			map.put("eventServiceId", event.getEventServiceId());
			map.put("eventId", event.getEventId());
			map.put("subscriberId", event.getSubscriberId());
			map.put("eventData", eventDataAsBytes);
			map.put("result", event.getResult());
			map.put("retryCount", event.getRetryCount());
			map.put("maxRetryCount", event.getMaxRetryCount());
			map.put("retryInterval", event.getRetryInterval());
			map.put("validTime", event.getValidTime());
			map.put("policyClass", event.getPolicyClass());
			map.put("createTime", event.getCreateTime());
			map.put("sendTime", event.getSendTime());

			return map;
		} catch (Throwable e) {
			throw new RuntimeException("Event to map error.", e);
		}
	}

	/**
	 * Map转基础事件
	 * 
	 * @param map
	 *            Map
	 * @return 基础事件
	 */
	private IEvent mapToEvent(Map<String, Object> map) {
		try {
			IEvent event = eventFactory.newEvent();

			// String.valueOf turns a missing column into the literal string "null" for these four
			// ids, whereas policyClass below stays a real null.
			String serialNO = String.valueOf(map.get("serialNO"));
			String eventServiceId = String.valueOf(map.get("eventServiceId"));
			String eventId = String.valueOf(map.get("eventId"));
			String subscriberId = String.valueOf(map.get("subscriberId"));
			Serializable eventData = unmarshal((byte[]) map.get("eventData"));
			// Numeric columns fall back to 0 when missing; see toInt.
			int result = toInt(map.get("result"), 0);
			int retryCount = toInt(map.get("retryCount"), 0);
			int maxRetryCount = toInt(map.get("maxRetryCount"), 0);
			int retryInterval = toInt(map.get("retryInterval"), 0);
			int validTime = toInt(map.get("validTime"), 0);
			String policyClass = map.get("policyClass") == null ? null : String.valueOf(map.get("policyClass"));
			// Dates are taken only when the column value is already a java.util.Date; any other
			// value becomes null.
			Date createTime = toDate(map.get("createTime"), null);
			Date sendTime = toDate(map.get("sendTime"), null);

			event.setCreateTime(createTime);
			event.setEventData(eventData);
			event.setEventId(eventId);
			event.setEventServiceId(eventServiceId);
			event.setMaxRetryCount(maxRetryCount);
			event.setPolicyClass(policyClass);
			event.setResult(result);
			event.setRetryCount(retryCount);
			event.setRetryInterval(retryInterval);
			event.setSendTime(sendTime);
			event.setSerialNO(serialNO);
			event.setSubscriberId(subscriberId);
			event.setValidTime(validTime);

			return event;
		} catch (Throwable e) {
			throw new RuntimeException("Map to event error.", e);
		}
	}

	/**
	 * java序列化
	 * 
	 * @param serializable
	 * @return serializable字节流
	 * @throws IOException
	 */
	private byte[] marshal(Serializable serializable) throws IOException {
		// Null payloads map to a null byte array, matching unmarshal, which turns null or empty
		// bytes back into null.
		if (serializable == null) {
			return null;
		}

		ObjectOutputStream outData = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			outData = new ObjectOutputStream(out);
			outData.writeObject(serializable);
			// Flushing pushes the stream's buffered bytes into the byte array before toByteArray
			// reads it; without it the array could be incomplete.
			outData.flush();

			byte[] bytes = out.toByteArray();

			return bytes;
		} finally {
			if (outData != null) {
				outData.close();
			}
		}
	}

	/**
	 * java反序列化
	 * 
	 * @param bytes
	 *            序列字节流
	 * @return 序列对象
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private Serializable unmarshal(byte[] bytes) throws IOException,
			ClassNotFoundException {
		if ((bytes == null) || (bytes.length == 0)) {
			return null;
		}

		ObjectInputStream inData = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			inData = new ObjectInputStream(in);

			// The stored object must deserialize to a Serializable; a class missing at runtime
			// raises ClassNotFoundException, which mapToEvent wraps.
			return (Serializable) inData.readObject();
		} finally {
			if (inData != null) {
				inData.close();
			}
		}
	}

	/**
	 * Any Number (Integer, or BigDecimal from a NUMBER column) yields its int value. Null and other
	 * types return defaultValue.
	 */
	private int toInt(Object o,int defaultValue){
		try{
			return ((Number)o).intValue();
		}catch(Throwable e){
			return defaultValue;
		}
	}
	
	/**
	 * A value of any other type fails the cast and yields defaultValue, so a column that is not a
	 * date is read as the default.
	 */
	private Date toDate(Object o,Date defaultValue){
		try{
			return (Date)o;
		}catch(Throwable e){
			return defaultValue;
		}
	}
	
	
}
