/*
 * Minimal view of an order: the tradable it targets and its portfolio.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Tradable;

public interface IOrder
{
    Tradable getTradable();

    String getPortfolio();
}
