/*
 * Registry contract that looks up resources by code and usability checkers by name, returns each
 * set as a map, and has init and clear lifecycle methods.
 */
package com.icbc.cte.mc;

import java.util.Map;

public interface IMonitorManager {
	public IResource getResource(String resourceCode);
	public Map<String, IResource> getResources();
	public IUsabilityChecker getChecker(String name);
	public Map<String, IUsabilityChecker> getCheckers();
	public void init();
	public void clear();
}
