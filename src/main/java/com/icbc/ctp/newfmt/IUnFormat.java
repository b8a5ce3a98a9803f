/*
 * Contract for reading XML back into a context for a named definition.
 */
package com.icbc.ctp.newfmt;

import com.icbc.ctp.core.IContext;

public interface IUnFormat {
	IContext unformat(String id, String xml);
}
