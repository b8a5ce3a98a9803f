/*
 * Represents SDO types, whose values pass through conversion unchanged and always count as
 * complex. newTypeObject builds a DataObject, or an array of them, from the type registry.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedDataFactory;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedTypeHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.lang.reflect.Array;

/**
 * SDO类型，运行时表现为DataObject或DataObject数组
 *
 *
 */
public class SDOParameterType extends ParameterType {

	public Object convertValue(Object value) throws TypeConvertException {
		return value;
	}

	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return this.createSDOInstance(this.getType());
	}

	/**
	 * A "[]" marks an array, so "pkg.Order[]" looks up "pkg.Order" and fills an array of arraySize
	 * separately created objects. The element class is taken from a sample instance. An unknown
	 * type raises CTPRuntimeException CORE_00097.
	 */
	private Object createSDOInstance(String typeName) {
		boolean isArray = false;
		if (typeName.contains("[]")) {
			typeName = typeName.replace("[]", "");
			isArray = true;
		}
		Type type = ExtendedTypeHelper.eINSTANCE.getType(typeName);
		if (type == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00097,
					"SDO Type [" + typeName + "] not found.",
					new Object[] { typeName });
		}
		if (!isArray) {
			return ExtendedDataFactory.eINSTANCE.create(type);
		} else {
			Object o = ExtendedDataFactory.eINSTANCE.create(type);
			Object array = Array.newInstance(o.getClass(), arraySize);
			for (int i = 0; i < arraySize; i++) {
				Array.set(array, i, ExtendedDataFactory.eINSTANCE.create(type));
			}
			return array;
		}
	}

	public Class getTypeClass() {
		// Array detection here requires "[]" to appear after the first character.
		if (this.type.indexOf("[]") > 0) {
			return DataObject[].class;
		}
		return DataObject.class;
	}
}
