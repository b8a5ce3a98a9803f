/*
 * Marker type that ServiceLoader discovers to supply lifecycle listeners for event servers.
 */
package com.icbc.ctp.engine.event.server.api;

import com.icbc.ctp.framework.container.ILifeCycle;

public interface IEventServerListener extends ILifeCycle.Listener {
	
}
