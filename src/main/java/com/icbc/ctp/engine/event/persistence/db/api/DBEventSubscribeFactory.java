/*
 * Database-backed EventSubscribeFactory: each factory object creates one DBEventSubscribe at
 * construction and returns that same instance from every getEventSubscribe call.
 */
package com.icbc.ctp.engine.event.persistence.db.api;

import com.icbc.ctp.engine.event.api.subscribe.EventSubscribeFactory;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.persistence.db.impl.DBEventSubscribe;

public class DBEventSubscribeFactory  extends EventSubscribeFactory {

	private DBEventSubscribe subscribe = new DBEventSubscribe();

	@Override
	public IEventSubscribe getEventSubscribe() {
		return subscribe;
	}
}
