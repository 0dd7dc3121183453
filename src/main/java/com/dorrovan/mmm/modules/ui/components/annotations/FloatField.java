package com.dorrovan.mmm.modules.ui.components.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Marks a field or method as holding a float value shown with the given number format.</p>
 * 
 *
 */
@Documented
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface FloatField {

	/**
	 * <p>The number format.</p>
	 * 
	 * @return the format
	 */
	String value() default "###,###,###.##";

}
