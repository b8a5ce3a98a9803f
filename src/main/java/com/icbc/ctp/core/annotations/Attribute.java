/*
 * Field annotation carrying a required name, retained at runtime so the name can be read
 * reflectively while the program runs.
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
public @interface Attribute {

	public String name();
}
