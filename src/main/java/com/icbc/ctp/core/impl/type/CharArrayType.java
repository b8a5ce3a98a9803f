/*
 * Converts comma-separated text, Character arrays or char arrays into Character[]; null yields a
 * one-element array holding char 0, and any other input raises TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

public class CharArrayType extends OriginalPrimitive {

	@Override
	public Character[] convertValue(Object value) throws TypeConvertException {
		if (value == null) {
			return new Character[] { (char) 0 };
		}
		if (value instanceof String) {
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Character[] newArray = new Character[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				// Only the first character of each token is kept, so "ab,c" gives ['a', 'c'];
				// StringTokenizer never returns empty tokens, so charAt(0) always has a character
				// to read.
				newArray[i++] = st.nextToken().charAt(0);
			}
			return newArray;
		} else if (value instanceof Character[]) {
			return (Character[]) value;
		} else if (value instanceof char[]) {
			// Primitive chars are boxed into a new array, while a Character[] input is returned as
			// the same instance.
			char c[] = (char[]) value;
			Character[] characters = new Character[c.length];
			for (int i = 0; i < c.length; i++) {
				characters[i] = c[i];
			}
			return characters;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to Character[]", new Object[] { value, "Character[]" });
		}
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Character[arraySize];
	}

	public CharArrayType() {
		type = "Character[]";
	}

	@Override
	public Class getTypeClass() {
		return Character[].class;
	}
}
