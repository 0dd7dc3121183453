/*
 * Deprecated account connection bound to an IBTradingConnection. Its one addition to the base
 * class is an order executor that sends orders through that connection's IBAgent.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.AbstractAccountConnection;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

@Deprecated
public class IBAccountConnection extends AbstractAccountConnection<IBTradingConnection> {

    @Override
	protected RealOrdersExecutor createRealExecutor(Account account, IBTradingConnection tradingConnection) {
        // All account connections of one trading connection share that connection's single agent.
        RealOrdersExecutor executor = new IBOrderExecuter(tradingConnection.getIbAgent());

        return executor;
    }

    public IBAccountConnection(Account account, IBTradingConnection ibTradingConnection) {
        super(account, ibTradingConnection);
    }
}
