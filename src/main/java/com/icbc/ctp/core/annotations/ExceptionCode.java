/*
 * Method annotation listing error codes alongside their descriptions.
 */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExceptionCode {

	String[] errorCode();

	// The default is one empty string, and the compiler does not force its length to match
	// errorCode.
	String[] description() default { "" };
}
