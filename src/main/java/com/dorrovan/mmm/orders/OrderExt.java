/*
 * Empty interface; Order keeps one in its public orderExt field, null by default.
 */
package com.dorrovan.mmm.orders;

public interface OrderExt
{
}
