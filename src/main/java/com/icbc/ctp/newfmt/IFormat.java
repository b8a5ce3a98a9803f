/*
 * Contract for rendering a named definition from a context; F is a shared Format instance.
 */
package com.icbc.ctp.newfmt;

import com.icbc.ctp.core.IContext;

public interface IFormat {
	IFormat F = new Format();

	String format(String id, IContext context);
}
