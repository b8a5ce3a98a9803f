/*
 * Type annotation describing inputs as parallel arrays indexed like name, which is the only
 * required element.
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
public @interface Input {

    String[] name();

    // Each default has exactly one element, so when several names are given, readers must cope
    // with arrays shorter than name.
    String[] type() default {"String"};

    String[] description() default {""};

    boolean[] mustInput() default {false};

    boolean[] isVariable() default {true};

    boolean[] isArray() default {false};
}
