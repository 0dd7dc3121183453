package com.dalrolio.capital.persistence;

import com.dalrolio.capital.conversion.SimpleConverter;
import com.dalrolio.capital.conversion.converters.ToStringConverter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to mark parts of your model that you wish to save
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface StateProperty
{
    /**
     * If you don't provide a name, the field name will be used
     */
    String name() default "";
    // The default means the conversion service's converter for the field type; any other class is
    // obtained through Injection.
    Class<? extends SimpleConverter> converter() default ToStringConverter.class;


    // When true, loading writes the field directly even if a setter exists.
    boolean setViaField() default false;
}
