/*
 * Marker subtype of container metadata that identifies Java container entries; it adds no fields.
 */
package com.icbc.ctp.core.javacontainer;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;

public class JavaContainerMetadata extends ServiceContainerMetadata {

	private static final long serialVersionUID = -6953831250198114549L;

}
