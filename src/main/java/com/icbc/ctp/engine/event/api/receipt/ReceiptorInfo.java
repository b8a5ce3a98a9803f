package com.icbc.ctp.engine.event.api.receipt;

import java.io.Serializable;

/**
 * ClassName:ReceiptorInfo
 *
 */
public class ReceiptorInfo implements Serializable {

	/**
	 * Keep this value fixed so that already serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -9030813235428884092L;
    
	/**
     * 事件ID,如 ncc2bps
     */
	private String eventId;
	
	/**
	 * 事件流水号
	 */
	private String eventSerialNo;
	
	/**
	 * 订阅者ID
	 */
	private String subscriberId;

	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}

	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * @return the eventSerialNo
	 */
	public String getEventSerialNo() {
		// EventReceipt only accepts a non-blank serial number. It looks the event up by this value
		// alone, so eventId and subscriberId do not affect the lookup.
		return eventSerialNo;
	}

	/**
	 * @param eventSerialNo the eventSerialNo to set
	 */
	public void setEventSerialNo(String eventSerialNo) {
		this.eventSerialNo = eventSerialNo;
	}

	/**
	 * @return the subscriberId
	 */
	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * @param subscriberId the subscriberId to set
	 */
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	
	
}
