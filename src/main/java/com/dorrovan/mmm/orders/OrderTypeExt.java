package com.dorrovan.mmm.orders;

/**
 * A marker interface for executor specific order type information.
 */
public interface OrderTypeExt
{
}
