/*
 * Type annotation naming a method, setContext unless overridden.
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
public @interface ContextAware {

	// The name is a plain string, so the compiler never checks that such a method exists.
	String method() default "setContext";
}
