package com.dorrovan.mmm.api.clientserver.oms.oe;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;

import org.apache.log4j.Logger;

/**
 * Executor of the CS client OMS. The CS protocol only carries the server's order events to the
 * client (PrivateData topic); it has no command to send orders, so every order request fails here.
 */
public class CSRealOrdersExecutor extends AbstractRealOrdersExecutor {

	private static final Logger log = Logger.getLogger(CSRealOrdersExecutor.class);

	private OMSAccount omsAccount;

	@Override
	public Account getAccount() {
		// Throws NullPointerException until setOMSAccount has been called.
		return omsAccount.getAccount();
	}

	@Override
	public void setOMSAccount(OMSAccount omsAccount) {
		this.omsAccount = omsAccount;
	}

	@Override
	public boolean newOrder(Order order) {
		// All three requests only warn and return false, so callers always see the order as not
		// sent.
		log.warn("CS client cannot send orders, new order not sent: " + order);
		return false;
	}

	@Override
	public boolean deleteOrder(Order orderToDelete) {
		log.warn("CS client cannot send orders, delete not sent: " + orderToDelete);
		return false;
	}

	@Override
	public boolean updateOrder(Order orderToUpdate, Order orderToUpdateWith) {
		log.warn("CS client cannot send orders, update not sent: " + orderToUpdate);
		return false;
	}
}
