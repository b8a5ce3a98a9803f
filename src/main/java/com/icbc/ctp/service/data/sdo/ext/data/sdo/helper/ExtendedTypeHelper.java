package com.icbc.ctp.service.data.sdo.ext.data.sdo.helper;

import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tuscany.sdo.helper.SDOExtendedMetaDataImpl;
import org.apache.tuscany.sdo.helper.TypeHelperImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Type lookup by a single name over the default SDO helper context. The platform's own types
 * (datatype.xsd, namespace {@value #DATATYPE_URI}) are defined there when the class loads; types
 * an application defines through commonj.sdo.helper.XSDHelper.INSTANCE are found as well.
 */
public class ExtendedTypeHelper {

	/** Namespace of the platform's built-in types, e.g. AnyType. */
	public static final String DATATYPE_URI = "com.icbc.ctp.das.datatype";

	public static final ExtendedTypeHelper eINSTANCE = new ExtendedTypeHelper();

	private final HelperContext helperContext;

	private ExtendedTypeHelper() {
		helperContext = HelperProvider.getDefaultContext();
		if (helperContext.getTypeHelper().getType(DATATYPE_URI, "AnyType") == null) {
			InputStream in = ExtendedTypeHelper.class.getResourceAsStream("datatype.xsd");
			if (in == null) {
				throw new IllegalStateException("datatype.xsd not found beside " + ExtendedTypeHelper.class.getName());
			}
			// the default context keeps one registry per context class loader (visible to its
			// children): define the types for the loader of this class
			Thread thread = Thread.currentThread();
			ClassLoader previous = thread.getContextClassLoader();
			thread.setContextClassLoader(ExtendedTypeHelper.class.getClassLoader());
			try {
				helperContext.getXSDHelper().define(in, null);
			} finally {
				thread.setContextClassLoader(previous);
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The helper context the types live in. */
	HelperContext getHelperContext() {
		return helperContext;
	}

	public Type getType(String uri, String name) {
		return helperContext.getTypeHelper().getType(uri, name);
	}

	/**
	 * Finds a type by "uri#name", "{uri}name" or a bare name. A bare name is looked up in the
	 * platform namespace first, then in every namespace known to the helper context. Returns null
	 * when no type matches.
	 */
	public Type getType(String name) {
		if (name == null) {
			return null;
		}
		name = name.trim();
		int hash = name.lastIndexOf('#');
		if (hash != -1) {
			return getType(name.substring(0, hash), name.substring(hash + 1));
		}
		if (name.startsWith("{") && name.indexOf('}') != -1) {
			return getType(name.substring(1, name.indexOf('}')), name.substring(name.indexOf('}') + 1));
		}
		Type type = getType(DATATYPE_URI, name);
		if (type != null) {
			return type;
		}
		TypeHelper typeHelper = helperContext.getTypeHelper();
		ExtendedMetaData metaData = typeHelper instanceof TypeHelperImpl ? ((TypeHelperImpl) typeHelper)
				.getExtendedMetaData() : null;
		if (metaData instanceof SDOExtendedMetaDataImpl) {
			List<Object> uris = new ArrayList<Object>(((SDOExtendedMetaDataImpl) metaData).getRegistry().keySet());
			for (Object uri : uris) {
				type = getType((String) uri, name);
				if (type != null) {
					return type;
				}
			}
		}
		return null;
	}
}
