/*
 * Declares a directory scan whose results are reported as lists of added, updated and removed
 * class names.
 */
package com.icbc.ctp.classloader.resource;

import java.util.List;

public interface IDynClassDirScan {
	
	void scan();
	
	List<String> getAddedClasses();
	
	List<String> getUpdatedClasses();
	
	List<String> getRemovedClasses();
	
}
