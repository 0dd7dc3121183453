/*
 * Documented marker annotation, kept at runtime, for methods and types; it has no members, so only
 * its presence matters.
 */
package com.dalrolio.capital.model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.TYPE } )
public @interface NoEvents { }
