/*
 * Empty interface; Future holds an instance in its jpmExt field.
 */
package com.dalrolio.capital.model.entity;

public interface FutureExt
{

}
