/*
 * Names cglib-generated subclasses after their operation instead of after the superclass's
 * package.
 */
package com.icbc.ctp.core.impl.proxy.cglib;

import net.sf.cglib.core.DefaultNamingPolicy;
import net.sf.cglib.core.Predicate;

public class OpgContextNamingPolicy extends DefaultNamingPolicy {

	private String opName;

	public OpgContextNamingPolicy(String opName) {
		super();
		this.opName = opName;
	}

	@Override
	public String getClassName(String prefix, String source, Object key, Predicate names) {
		String defaultName = super.getClassName(prefix, source, key, names);
		// Keeps only the simple part of cglib's default name, then prefixes the op name with dots
		// turned into $, so op "pay.query" and default "a.b.Ctx$$X" give "pay$query$Ctx$$X", a
		// class name with no package.
		defaultName = defaultName.substring(defaultName.lastIndexOf(".") + 1);
		return CglibUtil.generateSubContextName(opName) + "$" + defaultName;
	}
}
