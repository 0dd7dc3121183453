/*
 * A deprecated account connection that links an account to a Sivron trading connection through the
 * base class. Its executor factory method returns null, so it provides no real orders executor.
 */
package com.dorrovan.mmm.api.sivron;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.AbstractAccountConnection;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

@Deprecated
public class SivronAccountConnection extends AbstractAccountConnection<SivronTradingConnection> {


    public SivronAccountConnection(Account account, SivronTradingConnection tradingConnection) {
        super(account, tradingConnection);
    }

    @Override
    protected RealOrdersExecutor createRealExecutor(Account account, SivronTradingConnection tradingConnection) {
        return null;
    }
}
