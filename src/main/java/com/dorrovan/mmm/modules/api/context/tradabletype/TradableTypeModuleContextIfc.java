/*
 * Module contexts that implement this return the orders executor, order registry and OMS account
 * for a chosen tradable type, rather than one per context.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

public interface TradableTypeModuleContextIfc {
    OrdersExecutor getOrdersExecutor(TradableType tradableType);

    OrderRegistry getOrderRegistry(TradableType tradableType);

    OMSAccount getOMSAccount(TradableType tradableType);
}
