/*
 * Acts as a pass-through type: conversion returns its input untouched, the default object is null,
 * the reported class is Object, and the type is flagged complex, unlike its parent's default.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;

/**
 *
 * @ClassName: OtherType
 * @Function: Other data type; values are passed through unchanged
 *
 */
public class OtherType extends OriginalPrimitive {
    @Override
    public Object convertValue(Object value) {
        return value;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return null;
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    public OtherType() {
        this.type = "other";
    }

    @Override
    public Class getTypeClass() {
        return Object.class;
    }

}
