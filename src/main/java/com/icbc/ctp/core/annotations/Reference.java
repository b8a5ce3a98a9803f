/*
 * Field annotation with a required name plus an optional default module id and description.
 */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Reference {
	public String name();
	
	// Both optional elements default to empty strings, so a caller cannot distinguish an omitted
	// value from one explicitly set empty.
	public String defaultModuleId() default "";
	
	public String description() default "";
}
