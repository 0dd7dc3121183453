package org.boris.xlloop.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for XLLoop's XLFunction: names a Java method as a spreadsheet function and describes it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XLFunction {

	String name() default "";

	String help() default "";

	String[] args() default {};

	String[] argHelp() default {};

	String category() default "";
}
