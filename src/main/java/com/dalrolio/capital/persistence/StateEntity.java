package com.dalrolio.capital.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Types with this annotation are mapped eagerly when a StateProperty field of that type is found.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * This annotation can be used to identify objects that will be stored on mongo as part
 * of a state object
 */
public @interface StateEntity {
}
