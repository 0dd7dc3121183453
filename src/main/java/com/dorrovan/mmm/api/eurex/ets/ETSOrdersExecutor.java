/*
 * Turns order entry, cancel and modify into ETS requests. Each method takes the next request
 * sequence number under feed.mutex and records the order in the OMS's requests ring. It then fills
 * the contract's reusable request template and sends its buffer. A failed send throws
 * PlatformException after the lock is released. setOMSAccount must be called before getAccount,
 * newOrder or updateOrder, because they read omsAccount.
 */
package com.dorrovan.mmm.api.eurex.ets;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.ets.feed.ETSFeed;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_DeleteOrder;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_EnterOrder;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_ModifyOrder;
import com.dorrovan.mmm.api.eurex.ets.util.ETSContractExt;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

public class ETSOrdersExecutor extends AbstractRealOrdersExecutor {
	private final ETSOMS oms;
	private final ETSFeed feed;
	/**
	 * Null until setOMSAccount runs; getAccount dereferences it directly.
	 */
	private OMSAccount omsAccount;

	public ETSOrdersExecutor(ETSOMS oms) {
		this.oms = oms;
		this.feed = oms.feed;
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
	public boolean newOrder(Order order) {
		BuySell orderAction;
		ETSAM_REQ_EnterOrder enterOrder;

		Tradable tradable = order.getTradable();
		// The tradable's etsExt must be an ETSContractExt. Its request templates are single
		// objects shared per contract, so they are only filled and sent inside the mutex.
		ETSContractExt ext = (ETSContractExt) tradable.etsExt;

		boolean success;

        // The lock makes incrementing reqSeq, storing the slot, filling the template and sending
        // one atomic step. Without it, two threads could share a sequence number or overwrite a
        // template buffer before it is sent.
        synchronized (feed.mutex) {
            int seqNo = feed.reqSeq++;
            // Slot is sequence modulo 10000, e.g. sequence 12345 goes to slot 2345, replacing
            // whatever was there.
            oms.requests[seqNo % ETSOMS.MAX_CONCURRENT_ORDERS] = order;
            order.orderExt = omsAccount;

            orderAction = order.getBuySell();

            int pos = tradable.getPosition().getOnlinePosition().getTotalAmount();

            // the order reduces the current position
            boolean close = pos > 0 && orderAction.isSell() || pos < 0 && orderAction.isBuy();
            // MARKET is checked before IOC, so a market order marked IOC still uses the market
            // template.
            if (order.getOrderType() == OrderType.MARKET)
                enterOrder = ext.enterMKTOrder;
            else if (order.getExecutionType() == ExecutionType.IOC)
                enterOrder = ext.enterIOCOrder;
            else
                enterOrder = ext.enterRegOrder;

            enterOrder.prepareToSend(
                    seqNo,
                    orderAction,
                    order.getUserReference(), // clOrdID
                    order.getAmount(),
                    order.getPrice(),
                    !close);

            // Sends the template buffer up to its limit; false means the feed could not send.
            success = feed.sendMessage(enterOrder.bb.buff, enterOrder.bb.limit);
        }

        // By this point the sequence number and ring slot are already consumed even though nothing
        // was sent.
        if (!success) {
            throw new PlatformException(
            		"etsoe_newOrder - Error trying to send order to Eurex. Feed Disconnected.",
            		ExceptionSeverity.error);
        }
		
		return true;
	}

	@Override
	public boolean deleteOrder(Order order) {
		BuySell orderAction;
		ETSAM_REQ_DeleteOrder deleteOrder;

		Tradable tradable = order.getTradable();
		ETSContractExt ext = (ETSContractExt) tradable.etsExt;

		boolean success;

        synchronized (feed.mutex) {
            int seqNo = feed.reqSeq++;
            // The original order is stored, so replies for this sequence resolve to it.
            oms.requests[seqNo % ETSOMS.MAX_CONCURRENT_ORDERS] = order;

            orderAction = order.getBuySell();
            // A delete carries only sequence, side and clOrdID, with no quantity or price.
            deleteOrder = ext.deleteOrder;

            deleteOrder.prepareToSend(
            		seqNo,
            		orderAction,
            		order.getUserReference() // clOrdID
            );

            success = feed.sendMessage(deleteOrder.bb.buff, deleteOrder.bb.limit);
        }

        if (!success) {
            throw new PlatformException(
            		"etsoe_deleteOrder - Error trying to send deleteOrder to Eurex. Feed Disconnected.",
            		ExceptionSeverity.error);
        }
		
		return true;
	}

	@Override
	public boolean updateOrder(Order order, Order updatedOrder) {
		BuySell orderAction;
		ETSAM_REQ_ModifyOrder modifyOrder;

		Tradable tradable = order.getTradable();
		ETSContractExt ext = (ETSContractExt) tradable.etsExt;

		boolean success;

        synchronized (feed.mutex) {
            int seqNo = feed.reqSeq++;
            // Unlike delete, the replacement order takes the slot, so later replies for this
            // sequence update it.
            oms.requests[seqNo % ETSOMS.MAX_CONCURRENT_ORDERS] = updatedOrder;
            updatedOrder.orderExt = omsAccount;

            // Carries the original's fill state over so the replacement continues from the same
            // fills.
            updatedOrder.setFillAmount(order.getFillAmount());
            updatedOrder.setAverageFillPrice(order.getAverageFillPrice());
            orderAction = order.getBuySell();

            int pos = tradable.getPosition().getOnlinePosition().getTotalAmount();

            boolean close = pos > 0 && orderAction.isSell() || pos < 0 && orderAction.isBuy();

            // The total sent is the new amount plus what already filled. For example, 3 filled and
            // an updated amount of 7 sends 10.
            int newTotalQty = updatedOrder.getAmount() + order.getFillAmount();

            modifyOrder = ext.modifyOrder;

            modifyOrder.prepareToSend(
            		seqNo,
            		orderAction,
            		order.getUserReference(), // clOrdID
            		newTotalQty,
            		updatedOrder.getPrice(),
            		!close);

            success = feed.sendMessage(modifyOrder.bb.buff, modifyOrder.bb.limit);
        }

        if (!success) {
            throw new PlatformException(
            		"etsoe_updateOrder - Error trying to send modifyOrder to Eurex. Feed Disconnected.",
            		ExceptionSeverity.error);
        }

		return true;
	}

}
