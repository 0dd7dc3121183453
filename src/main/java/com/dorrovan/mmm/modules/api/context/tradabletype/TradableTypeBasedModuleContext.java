/*
 * Caches, per tradable type, the OMS account to trade with, and returns that account's orders
 * executor or order registry. Account names come from a configuration map keyed by OMS type; the
 * first lookup of an uncached type resolves every configured name for the given OMS and stores the
 * results.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

public class TradableTypeBasedModuleContext {

    /**
     * Read once when the class loads, and shared by all instances: OMS type, then tradable type,
     * then account name.
     */
    private static final Map<OMSType, Map<TradableType, String>> accountByTradableTypeFromGP = GlobalProperties.getInstance().getAccountByTradableType();

    private Map<TradableType, OMSAccount> accountByTradableType = new HashMap<TradableType, OMSAccount>();

    public OrdersExecutor getOrdersExecutor(TradableType tradableType, OMS oms) {
        return getOMSAccount(tradableType, oms).getOrdersExecutor();
    }

    public OrderRegistry getOrderRegistry(TradableType tradableType, OMS oms) {
        return getOMSAccount(tradableType, oms).getOrderRegistry();
    }

    /**
     * Entries are keyed by tradable type alone, so once a type is cached it keeps the account from
     * the OMS that filled it, even if a later call passes a different OMS.
     */
    public OMSAccount getOMSAccount(TradableType tradableType, OMS oms) {
        if (!accountByTradableType.containsKey(tradableType)) {
            initMap(oms);
        }
        return accountByTradableType.get(tradableType);
    }

    // Resolves the configured account name of each tradable type to the OMS account of the given OMS
    private void initMap(OMS oms) {
        Map<TradableType, String> accountPerTradableType = accountByTradableTypeFromGP.get(oms.getOMSType());
        for(TradableType tradableType : accountPerTradableType.keySet()) {
            accountByTradableType.put(tradableType, oms.getAccount(accountPerTradableType.get(tradableType)));
        }
    }
}
