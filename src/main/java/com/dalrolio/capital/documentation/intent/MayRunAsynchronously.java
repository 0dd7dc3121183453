package com.dalrolio.capital.documentation.intent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This is used to tell the reader of the code that this method may run on a background thread.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface MayRunAsynchronously
{

}
