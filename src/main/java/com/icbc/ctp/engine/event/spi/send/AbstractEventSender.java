/*
 * Base class for event senders. send rejects a null subscriber or a null event, then hands both to
 * the subclass's doSend. toMessageData builds the text a subclass transmits: an XML envelope
 * carrying the subscriber id, event id and serial number, with the event payload inside a CDATA
 * section. How the payload is written depends on its runtime type, which selects one of three
 * forms.
 */
package com.icbc.ctp.engine.event.spi.send;

import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.send.IEventSender;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.infra.xsd.ext.xmlser.XMLSerializer;
import com.icbc.ctp.utility.ClassUtil;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;

import javax.xml.namespace.QName;

/**
 * 事件发送对象基类。
 * 
 */
public abstract class AbstractEventSender implements IEventSender
{
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.send.IEventSender#send(com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo, com.icbc.ctp.engine.event.api.IEvent)
	 */
	public void send(ISubscriberDetailInfo detailInfo, IEvent event)
			throws Exception
	{
		if (detailInfo == null)
		{
			throw new IllegalArgumentException("SubscriberDetailInfo is null!");
		}
		if (event == null)
		{
			throw new IllegalArgumentException("Event is null!");
		}
		
		doSend(detailInfo, event);
	}
	
	/**
	 * 发送 事件数据。
	 * 
	 */
	protected abstract void doSend(ISubscriberDetailInfo detailInfo, IEvent event) throws Exception;

	
	/**
	 * 把 订阅事件的实际数据，转换成消息内容。
	 * @param event
	 * @return
	 */
	protected String toMessageData(IEvent event)
	{
		// A null event, or an event whose data is null, is rejected with IllegalArgumentException
		// before anything is built.
		if (event == null || event.getEventData() == null) 
		{
			throw new IllegalArgumentException("EventData is null!");
		}
		
		StringBuilder buf = new StringBuilder();

		buf.append("<message>");
		// The ids and the serial number are appended as their string form, so a null value appears
		// as the text 'null'.
		buf.append("<event-subscriber-id>").append(event.getSubscriberId()).append("</event-subscriber-id>");
		buf.append("<event-id>").append(event.getEventId()).append("</event-id>");
		buf.append("<event-serial-no>").append(event.getSerialNO()).append("</event-serial-no>");
		
		buf.append("<event-data><![CDATA[");
		// Primitive wrappers and Strings go in as their text; for example, Integer 42 gives
		// <![CDATA[42]]>. DataObjects become XML using their type's URI and name for both QNames.
		// Anything else goes through Java serialization, its bytes as Base64 text.
		if (ClassUtil.isPrimitiveOrWrapper(event.getEventData().getClass()) || 
				event.getEventData() instanceof String) 
		{
			buf.append(event.getEventData());
		} else if (event.getEventData() instanceof DataObject)
		{
			DataObject data = (DataObject)event.getEventData();
			// The element QName and the type QName are the same, so the root element is named
			// after the DataObject's type.
			String dataString = new XMLSerializer().marshal(data, 
					new QName(data.getType().getURI(), data.getType().getName()), 
					new QName(data.getType().getURI(), data.getType().getName()));
			buf.append(dataString);
		} else
		{
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ObjectOutputStream outData = new ObjectOutputStream(out);
				outData.writeObject(event.getEventData());
				outData.flush();
				// The stream is flushed before toByteArray because ObjectOutputStream buffers its
				// output, and unflushed bytes would be missing. A payload that is not Serializable
				// raises NotSerializableException, which is an IOException and is reported here as
				// IllegalArgumentException.
				buf.append(Base64.getEncoder().encodeToString(out.toByteArray()));
			} catch (IOException e)
			{
				throw new IllegalArgumentException("EventData cannot serialize!", e);
			}
		}
		buf.append("]]></event-data>");
		buf.append("</message>");
		return buf.toString();
	}
}
