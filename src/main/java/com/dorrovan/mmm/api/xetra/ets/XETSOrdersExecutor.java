/*
 * Turns new, delete and modify calls into ETS requests. Each method takes the feed's mutex, draws
 * the next request sequence number, and records the order in the OMS requests table at that number
 * modulo the table size. It then fills a reusable template held on the instrument's ETS extension
 * and writes it. A failed write throws PlatformException after the lock is released. setOMSAccount
 * must be called first, since getAccount and the order stamping read omsAccount.
 */
package com.dorrovan.mmm.api.xetra.ets;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.xetra.ets.feed.XETSFeed;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_DeleteOrder;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_EnterOrder;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_ModifyOrder;
import com.dorrovan.mmm.api.xetra.ets.util.XETSInstrumentExt;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

public class XETSOrdersExecutor extends AbstractRealOrdersExecutor {

  // DATA
  private final XETSOMS oms;
  private final XETSFeed feed;
  private OMSAccount omsAccount;

  // FUNC
  public XETSOrdersExecutor(final XETSOMS oms) {
	this.oms=oms;
	this.feed=oms.feed;
  }

  // FUNCS
  // =====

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
	Tradable tradable = order.getTradable();
	XETSInstrumentExt etsInstrExt = (XETSInstrumentExt) tradable.etsExt;
	boolean success;
	// The lock keeps the sequence increment, the shared per-instrument template and the feed's
	// send buffer from interleaving with other senders such as heartbeats and logons.
	synchronized (feed.mutex) {
	  int seqNo = feed.reqSeq++;
	  oms.requests[seqNo % XETSOMS.MAX_CONCURRENT_ORDERS] = order;
	  order.orderExt = omsAccount;
	  BuySell orderAction = order.getBuySell();
	  XETSAM_REQ_EnterOrder enterOrder;
	  // Market orders always use the market template, even if also IOC; otherwise IOC orders use
	  // their own template and everything else uses the regular one.
	  if (order.getOrderType() == OrderType.MARKET) {
		enterOrder = etsInstrExt.enterMKTOrder;
	  } else if (order.getExecutionType() == ExecutionType.IOC) {
		enterOrder = etsInstrExt.enterIOCOrder;
	  } else {
		enterOrder = etsInstrExt.enterRegOrder;
	  }
	  enterOrder.prepareToSend(seqNo, orderAction, order.getUserReference(), order.getAmount(), order.getPrice(), 3);
	  success = feed.sendMessage (enterOrder.bb.buff, enterOrder.bb.limit);
	}
	// By this point the order is already in the requests table, even though nothing was sent.
	if (!success) throw new PlatformException("xetsoe_newOrder - Error trying to send order to Xetra. Feed Disconnected.", ExceptionSeverity.error);

	return true;
  }

  @Override
  public boolean deleteOrder(final Order order) {
	Tradable tradable = order.getTradable();
	XETSInstrumentExt etsInstrExt = (XETSInstrumentExt) tradable.etsExt;
	boolean success;
	synchronized (feed.mutex) {
	  int seqNo = feed.reqSeq++;
	  oms.requests[seqNo % XETSOMS.MAX_CONCURRENT_ORDERS] = order;
	  XETSAM_REQ_DeleteOrder deleteOrder = etsInstrExt.deleteOrder;
	  deleteOrder.prepareToSend(seqNo, order.getBuySell(), order.getUserReference());
	  success = feed.sendMessage(deleteOrder.bb.buff, deleteOrder.bb.limit);
	}
	if (!success) throw new PlatformException("xetsoe_deleteOrder - Error trying to send deleteOrder to Xetra. Feed Disconnected.", ExceptionSeverity.error);
	return true;
  }

  @Override
  public boolean updateOrder(final Order order, final Order updatedOrder) {
	Tradable tradable = order.getTradable();
	XETSInstrumentExt etsInstrExt = (XETSInstrumentExt) tradable.etsExt;
	boolean success;
	synchronized (feed.mutex) {
	  int seqNo = feed.reqSeq++;
	  // The slot holds the replacement order, not the original.
	  oms.requests[seqNo % XETSOMS.MAX_CONCURRENT_ORDERS] = updatedOrder;

	  updatedOrder.orderExt = omsAccount;
	  // Copies the fill state onto the replacement so it reflects what has already executed.
	  updatedOrder.setFillAmount(order.getFillAmount());
	  updatedOrder.setAverageFillPrice(order.getAverageFillPrice());

	  BuySell orderAction = order.getBuySell();
	  // The modify sends a total quantity: the new amount plus what has already filled, so an
	  // amount of 70 with 30 filled gives 100.
	  int newTotalQty = updatedOrder.getAmount() + order.getFillAmount();
	  XETSAM_REQ_ModifyOrder modifyOrder = etsInstrExt.modifyOrder;
	  // Side and user reference come from the original order; the price comes from the
	  // replacement.
	  modifyOrder.prepareToSend(seqNo, orderAction, order.getUserReference(), newTotalQty, updatedOrder.getPrice(), 3);
	  success = feed.sendMessage(modifyOrder.bb.buff, modifyOrder.bb.limit);
	}
	if (!success) throw new PlatformException("xetsoe_updateOrder - Error trying to send modifyOrder to Xetra. Feed Disconnected.", ExceptionSeverity.error);
	return true;
  }
}
