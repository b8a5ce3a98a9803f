package com.icbc.ctp.service.data.xpath.ext;

import java.util.regex.Pattern;

/**
 * Tells whether an expression is a path that {@link com.icbc.ctp.service.data.xpath.XPathLocator}
 * understands: steps separated by "/", an optional leading "/", each step a name or "@name" with
 * at most one 1-based index, e.g. "order/items[2]/@price".
 */
public class XPathValidator {

	private static final String STEP = "@?[\\p{L}_][\\p{L}\\p{N}_\\-]*(\\[[1-9][0-9]*\\])?";

	private static final Pattern PATH = Pattern.compile("/?" + STEP + "(/" + STEP + ")*");

	public static boolean validate(String expr) {
		return expr != null && PATH.matcher(expr.trim()).matches();
	}
}
