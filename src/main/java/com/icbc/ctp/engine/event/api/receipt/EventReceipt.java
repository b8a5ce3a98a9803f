/*
 * Marks an event as receipted through the event tracer, looking it up by the event serial number
 * in a ReceiptorInfo; only the serial number is read.
 */
package com.icbc.ctp.engine.event.api.receipt;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.trace.EventTracerFactory;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.utility.StringUtil;

/**
 * ClassName:EventReceipt
 *
 */
public class EventReceipt {
	private static Log log = LogFactory.getLog(EventReceipt.class);
	
	private IEventTracer tracer = EventTracerFactory.getInstance().getEventTracer();
	
	public void receipt(ReceiptorInfo info) {
		// A blank serial number is rejected with the same NullPointerException as a null info.
		if (info == null || StringUtil.isNullOrBlank(info.getEventSerialNo()))  {
			throw new NullPointerException("ReceiptorInfo is null!");
		}
		
		if (tracer == null) {
			throw new NullPointerException("EventTracer is null!");
		}
					
		// Unknown serial numbers are logged as a warning and skipped instead of failing.
		if (!tracer.isExist(info.getEventSerialNo())) {
			log.warn("Event[{0}] is not existed, cannot receipt!", new Object[]{info.getEventSerialNo()});
			return;
		} 
		
		tracer.receipt(info.getEventSerialNo());
	}
	
}
