/*
 * Callbacks run when a hammer order for a tradable is added or removed.
 */
package com.dorrovan.mmm.modules.utils.special;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.orders.Order;

public interface HammerOrderListener {
    void hammerOrderAdded(Tradable tradable, Order order);

    void hammerOrderRemoved(Tradable tradable, Order order);
}
