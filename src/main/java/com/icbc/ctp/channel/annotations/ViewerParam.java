/*
 * Runtime-visible field annotation giving a type name (default "String"), a flag for whether the
 * field is variable (default true) and a default value string.
 */
package com.icbc.ctp.channel.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ViewerParam { 
	
	String type() default "String";
	boolean isVariable() default true;
	String defaultValue() default "";
	
	
}
