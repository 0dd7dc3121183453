/*
 * Sends new, cancel and replace requests for futures through the feed taken from a JPMOms. Each of
 * the three order methods works the same way. It rejects a non-future tradable with a UI error and
 * false. It then casts the future's jpmExt to JPMFutureExt to get the message object for that
 * request. Any IOException from the feed is rethrown as PlatformException. setOMSAccount must run
 * before getAccount or deleteOrder, because both dereference omsAccount.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.oe;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.JPMOms;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMFeed;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMFutureExt;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

public class JPMOrdersExecutor extends AbstractRealOrdersExecutor{
    private final JPMOms oms;
    /**
     * Copied from oms.feed once, in the constructor, so all three order methods send through this
     * same feed reference.
     */
    private final JPMFeed feed;

    /**
     * Null until setOMSAccount is called.
     */
    private OMSAccount omsAccount;

    public JPMOrdersExecutor(final JPMOms oms) {
        this.oms=oms;
        this.feed = oms.feed;
        
    }

    @Override
    public Account getAccount() {
        return this.omsAccount.getAccount();
    }

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
    }

    @Override
    public boolean newOrder(Order order) {
        Tradable tradable=order.getTradable();
        // An unsupported instrument is reported and returns false, while an IO failure below
        // throws instead.
        if (!tradable.isFuture()) {
            PlatformUIUtils.reportErrorMsg("Only trading in futures is supported by JPM fast fix layer (Tried newOrder)");
            return false;
        }
        Future future=(Future)tradable;
        // Assumes every Future reaching here carries a JPMFutureExt in jpmExt; anything else
        // throws ClassCastException.
        JPMFutureExt ext=(JPMFutureExt)future.jpmExt;
        try {
            feed.sendNewOrder(ext.newOrder, order);
        } catch (IOException ex) {
            throw new PlatformException("JPM Error : error in IO while trying to send NewOrder "+order,ex);
        }
        return true;
    }

    @Override
    public boolean deleteOrder(Order order) {
        Tradable tradable=order.getTradable();
        if (!tradable.isFuture()) {
            PlatformUIUtils.reportErrorMsg("Only trading in futures is supported by JPM fast fix layer (Tried deleteOrder)");
            return false;
        }
        Future future=(Future)tradable;
        JPMFutureExt ext=(JPMFutureExt)future.jpmExt;
        try {
            // The cancel's user reference comes from the account's own orders executor through
            // getNextUserRef, not from the order being cancelled.
            feed.sendCancelOrder(ext.cancelOrder, this.omsAccount.getOrdersExecutor().getNextUserRef(),order);
        } catch (IOException ex) {
            throw new PlatformException("JPM Error : error in IO while trying to send NewOrder "+order,ex);
        }
        return true;
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        Tradable tradable=order.getTradable();
        if (!tradable.isFuture()) {
            PlatformUIUtils.reportErrorMsg("Only trading in futures is supported by JPM fast fix layer (Tried deleteOrder)");
            return false;
        }
        Future future=(Future)tradable;
        JPMFutureExt ext=(JPMFutureExt)future.jpmExt;
        // Only updateOrder registers the original order with the oms, and it does so before
        // sending. The parser's Approved branch later takes a replaced order back out with
        // oms.removeOrder.
        oms.registerOrder(order);
        try {
            // Only the user reference, amount and price are taken from updatedOrder; its other
            // fields are not sent.
            feed.sendUpdateOrder(ext.updateOrder, order, updatedOrder.getUserReference(), updatedOrder.getAmount(), updatedOrder.getPrice());
        } catch (IOException ex) {
            throw new PlatformException("JPM Error : error in IO while trying to send NewOrder "+order,ex);
        }
        return true;
    }
}
