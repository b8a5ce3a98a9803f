/*
 * Type annotation describing outputs as parallel arrays: a required name list plus type,
 * description and array flags.
 */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Output {

	String[] name();

	// Defaults hold a single element, so with two names these arrays are shorter than name.
	String[] type() default { "String" };

	String[] description() default { "" };

	boolean[] isArray() default { false };
}
