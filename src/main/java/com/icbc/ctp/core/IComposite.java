/*
 * Component that collects child components registered under string ids and must be closed, which
 * can fail with not-found or invalid-request exceptions.
 */
package com.icbc.ctp.core;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;

public interface IComposite extends IComponent {
	
	public void addComponent(String componentId, IComponent component);

	public void close() throws CTEObjectNotFoundException, CTEInvalidRequestException;

}
