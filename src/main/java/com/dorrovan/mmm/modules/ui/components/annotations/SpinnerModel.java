package com.dorrovan.mmm.modules.ui.components.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Spinner bounds and step size for the annotated field or method.</p>
 * 
 *
 */
@Documented
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface SpinnerModel {

	/**
	 * <p>The spinner min number</p>
	 * 
	 * @return min
	 */
	double min() default 0;
	
	/**
	 * <p>The spinner max number</p>
	 * 
	 * @return max
	 */
	double max() default 0;
	
	/**
	 * <p>The spinner step size</p>
	 * 
	 * @return stepSize
	 */
	double stepSize() default .1;
	
}
