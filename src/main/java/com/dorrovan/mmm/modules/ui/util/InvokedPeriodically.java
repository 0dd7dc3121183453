/*
 * A method annotation carrying an interval and an initial delay, defaulting to 500 and 100.
 */
package com.dorrovan.mmm.modules.ui.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InvokedPeriodically {
    int interval() default 500;
    int delay() default 100;
}
