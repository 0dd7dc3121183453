/*
 * Guice binding annotation, kept at runtime, so injection points marked Stocks get their own
 * separately bound instance.
 */
package com.dorrovan.mmm.annotation.bindings;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation public @interface Stocks {}
