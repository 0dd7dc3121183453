/*
 * Runtime annotation for types, fields and methods that carries UI presentation metadata: a label,
 * a short name, a hide flag, a beansbinding Converter class and an editable flag.
 */
package com.dalrolio.capital.model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface Display {
	public abstract java.lang.String value() default "";
	public abstract java.lang.String shortName() default "";
	public abstract boolean hide() default false;

	@SuppressWarnings("unchecked")
	public abstract java.lang.Class<? extends org.jdesktop.beansbinding.Converter> converter() default org.jdesktop.beansbinding.Converter.class;
	public abstract boolean editable() default true;
}
