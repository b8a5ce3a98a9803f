package com.icbc.ctp.service.data.sdo.ext.data.sdo.helper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

/**
 * Creates data objects of the types known to {@link ExtendedTypeHelper}, whose helper context it
 * shares, so the platform's built-in types are always defined.
 */
public class ExtendedDataFactory {

	public static final ExtendedDataFactory eINSTANCE = new ExtendedDataFactory();

	private ExtendedDataFactory() {
	}

	/**
	 * Creates an instance of the type uri#typeName; fails with IllegalArgumentException when the
	 * type is unknown.
	 */
	public DataObject create(String uri, String typeName) {
		Type type = ExtendedTypeHelper.eINSTANCE.getType(uri, typeName);
		if (type == null) {
			throw new IllegalArgumentException("SDO type " + uri + "#" + typeName + " is not defined");
		}
		return create(type);
	}

	public DataObject create(Type type) {
		if (type == null) {
			throw new IllegalArgumentException("SDO type is null");
		}
		return ExtendedTypeHelper.eINSTANCE.getHelperContext().getDataFactory().create(type);
	}
}
