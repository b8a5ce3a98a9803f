/*
 * Configuration holder for an event server. It adds nothing to the inherited service-container
 * metadata except a fixed serialization ID.
 */
package com.icbc.ctp.engine.event.server.api;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;

/**
 * EventServer的配置。
 *
 */
public class EventServerMetadata extends ServiceContainerMetadata {
	
	private static final long serialVersionUID = 7101158513505854327L;
	
}
