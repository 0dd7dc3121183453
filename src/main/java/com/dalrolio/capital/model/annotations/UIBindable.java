/*
 * Runtime marker annotation for methods and types; it has no members, so readers can only test
 * whether it is present.
 */
package com.dalrolio.capital.model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.TYPE } )
public @interface UIBindable { }
