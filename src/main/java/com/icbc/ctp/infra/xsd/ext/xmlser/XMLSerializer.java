package com.icbc.ctp.infra.xsd.ext.xmlser;

import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedTypeHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.impl.HelperProvider;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.namespace.QName;

/**
 * Writes SDO data objects as XML documents of their schema types.
 */
public class XMLSerializer {

	/**
	 * Returns the data object as the element elem, without XML declaration. The type QName names
	 * the element's schema type: the data object must be of that type or of a type derived from
	 * it; when the element is not declared for the data object's own type it carries an xsi:type.
	 */
	public String marshal(DataObject data, QName elem, QName type) {
		HelperContext helperContext = HelperProvider.getDefaultContext();
		if (type != null) {
			Type schemaType = ExtendedTypeHelper.eINSTANCE.getType(type.getNamespaceURI(), type.getLocalPart());
			if (schemaType == null || !isOfType(data.getType(), schemaType)) {
				throw new IllegalArgumentException("Data object of type " + data.getType().getURI() + "#"
						+ data.getType().getName() + " is not of type " + type);
			}
		}
		XMLDocument document = helperContext.getXMLHelper().createDocument(data, elem.getNamespaceURI(),
				elem.getLocalPart());
		document.setXMLDeclaration(false);
		StringWriter writer = new StringWriter();
		try {
			helperContext.getXMLHelper().save(document, writer, null);
		} catch (IOException e) {
			throw new IllegalStateException("Can not write data object as " + elem, e);
		}
		return writer.toString();
	}

	private static boolean isOfType(Type actual, Type expected) {
		if (actual == expected) {
			return true;
		}
		for (Object base : actual.getBaseTypes()) {
			if (isOfType((Type) base, expected)) {
				return true;
			}
		}
		return false;
	}
}
