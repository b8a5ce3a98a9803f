package com.icbc.ctp.core.impl.proxy.cglib;

public class CglibUtil {
	/**
	 * generate sub context class name.
	 *
	 * @param opName op name
	 * @return sub context class name
	 */
	public static String generateSubContextName(String opName) {
		if (opName.contains(".")) {
			// Dots become '$', e.g. "a.b.op" gives "a$b$op", leaving no package separators.
			opName = opName.replace(".", "$");
		}
		return opName;
	}

	public static String getContextName(String opType) {
		return opType + "Ctx";
	}
}
