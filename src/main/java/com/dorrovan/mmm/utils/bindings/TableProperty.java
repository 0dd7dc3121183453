package com.dorrovan.mmm.utils.bindings;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation functions in a bindable class over a getter that should function as a table
 * property. The column argument defines the column to which the property is mapped, and the title
 * is the column's title in the table. Editable is an optional flag that defaults to false, and
 * defines whether the column is editable in the table.
 */
@Documented
@Target ({ElementType.FIELD, ElementType.METHOD})
@Retention (RetentionPolicy.RUNTIME)
public @interface TableProperty {

    /**
     * Defines the ordinal column number to which the property will be mapped in the table.
     */
    int column();

    /**
     * Defines the column's title.
     */
    String title();

    /**
     * Defines whether the column is editable, defaults to false.
     */
    boolean editable() default false;
    
    
    // Optional; the empty string means no group.
    String group() default "";
}
