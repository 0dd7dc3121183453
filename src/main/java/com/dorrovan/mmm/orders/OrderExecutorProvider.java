/*
 * Single-method interface that hands out an OrdersExecutor.
 */
package com.dorrovan.mmm.orders;

public interface OrderExecutorProvider
{
    OrdersExecutor getOrderExecutor();
}
