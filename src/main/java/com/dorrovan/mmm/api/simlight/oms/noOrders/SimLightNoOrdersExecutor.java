/*
 * Keeps only the OMS account passed to setOMSAccount, and getAccount reads through it.
 */
package com.dorrovan.mmm.api.simlight.oms.noOrders;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;

/**
 * Executor of the simulation OMS that trades nothing: every order request is refused and nothing
 * is sent anywhere.
 */
public class SimLightNoOrdersExecutor extends AbstractRealOrdersExecutor {

    /**
     * Null until setOMSAccount is called; getAccount before then throws a NullPointerException.
     */
    private OMSAccount omsAccount;

    @Override
    public Account getAccount() {
        return omsAccount.getAccount();
    }

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
    }

    @Override
    public boolean newOrder(Order order) {
        // Returning false reports the refusal; the order is neither stored nor changed here.
        return false;
    }

    @Override
    public boolean deleteOrder(Order orderToDelete) {
        return false;
    }

    @Override
    public boolean updateOrder(Order orderToUpdate, Order orderToUpdateWith) {
        return false;
    }
}
