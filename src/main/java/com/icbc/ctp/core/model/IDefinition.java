/*
 * Root of all definitions; it redeclares toString, which every object already has.
 */
package com.icbc.ctp.core.model;

/**
 * 所有定义对象的接口
 * 
 */
public interface IDefinition
{

    public String toString();

}
