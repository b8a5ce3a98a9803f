/*
 * Names a service type; its equals takes an IServiceType and overloads, not overrides,
 * Object.equals.
 */
package com.icbc.ctp.engine.event.api.core;

import java.io.Serializable;

public interface IServiceType extends Serializable {

	public String getName();

	public boolean equals(IServiceType serviceType);
}
