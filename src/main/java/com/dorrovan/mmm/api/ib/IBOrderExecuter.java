/*
 * Order executor that sends new orders and cancellations to an IBAgent and rejects updates.
 * setOMSAccount must be called before getAccount or newOrder, because the account comes from that
 * OMSAccount.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;

public class IBOrderExecuter extends AbstractRealOrdersExecutor {
    private OMSAccount omsAccount;
    private final IBAgent ibAgent;

    public IBOrderExecuter(IBAgent ibAgent) {
        this.ibAgent = ibAgent;
    }

    @Override
    public boolean newOrder(Order order) {
        // The order is sent by its tradable identifier's id. getAccount() runs first, so a missing
        // OMSAccount throws NullPointerException before the agent is called.
        return ibAgent.newOrder(order.getTradable().getTradableIdentifier().getId(), order.getBuySell(), order.getAccount(this.getAccount()), order.getAmount(), order.getPrice(), order.getExecutionType(), order.getUserReference(), order.getOrderType());
    }

	@Override
	public Account getAccount() {
		return omsAccount.getAccount();
	}

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
    }

    @Override
    public boolean deleteOrder(Order order) {
        // The order id must be a decimal integer string, otherwise Integer.valueOf throws
        // NumberFormatException.
        return ibAgent.cancelOrder(Integer.valueOf(order.getId()));
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        throw new UnsupportedOperationException("the update Order operation is not supported");
    }
}
