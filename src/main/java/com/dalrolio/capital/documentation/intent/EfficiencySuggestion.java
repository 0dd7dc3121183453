/*
 * Marker annotation that carries a text note; SOURCE retention drops it before class files are
 * produced.
 */
package com.dalrolio.capital.documentation.intent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface EfficiencySuggestion
{
    String value();
}
