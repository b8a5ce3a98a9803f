/*
 * Adds only the two constructors; all formatting behaviour comes unchanged from StringFormat.
 */
package com.icbc.cte.formats;

import com.icbc.cte.base.StringFormat;

import java.io.IOException;

public class SecureStringFormat extends StringFormat {
	public SecureStringFormat() {
		super();
	}

	public SecureStringFormat(String name) throws IOException {
		super(name);
	}
	
}
