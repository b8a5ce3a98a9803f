/*
 * Marker annotation for methods, retained at runtime so reflective code can find them; it declares
 * no members.
 */
package com.icbc.ctp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CancelOperation {

}
