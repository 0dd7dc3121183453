/*
 * Turns platform order actions into calls on the Ukrainian feed, which it takes from the owning
 * OMS on each call. New orders map buy or sell and the order type to feed values and send the
 * tradable's code, account string, price, amount and user reference. Cancels and updates address
 * the order by its exchange id. Cancelling all open orders is supported only for futures and
 * options and is done as one buy-side and one sell-side cancel. getAccount relies on setOMSAccount
 * having been called first.
 */
package com.dorrovan.mmm.api.ukraine.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.ukraine.feed.UkraineFeed;
import com.dorrovan.mmm.api.ukraine.feed.UkraineTradableExt;
import com.dorrovan.mmm.api.ukraine.model.UAOrderDirectionsInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderTypeInfo;
import com.dorrovan.mmm.api.ukraine.model.UASecurityTypeInfo;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;

import org.apache.log4j.Logger;

public class UkraineOrdersExecutor extends AbstractRealOrdersExecutor {

    private OMSAccount omsAccount;
    private final UkraineOMS ukraineOMS;
    private static final Logger log = Logger.getLogger(UkraineOrdersExecutor.class);

    public UkraineOrdersExecutor(UkraineOMS ukraineOMS) {
        this.ukraineOMS = ukraineOMS;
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
        UkraineFeed feed = ukraineOMS.getFeed();
        UAOrderDirectionsInfo action = order.isBuy() ? UAOrderDirectionsInfo.Buy: UAOrderDirectionsInfo.Sell;
        // A ClassCastException is thrown if the tradable's ext is not a UkraineTradableExt.
        String tradableCode = ((UkraineTradableExt) order.getTradable().ext).code;


        UAOrderTypeInfo orderType;
        // Only MARKET maps to a market order; every other order type is sent as a limit order.
        switch (order.getOrderType()) {
            case MARKET:
                orderType = UAOrderTypeInfo.Market;
                break;
            default:
                orderType = UAOrderTypeInfo.Limit;
        }

        return feed.sendOrder(tradableCode, order.getAccountString(),  order.getPrice(), order.getAmount(), action,
                orderType, order.getUserReference());
    }

    @Override
    public boolean deleteOrder(Order order) {
        UkraineFeed feed = ukraineOMS.getFeed();

                // Cancels by the order's exchange id, not by its user reference.
                return feed.cancelOrder(order.getId());

    }

    @Override
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        // Must agree with the type checks in deleteAllOpenOrders, which throws for anything else.
        return tradableType.isFuture() || tradableType.isOption();
    }

    @Override
    public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {

        UkraineFeed feed = ukraineOMS.getFeed();

        UASecurityTypeInfo type;

        if (tradableType.isFuture()) {
            type = UASecurityTypeInfo.Future;
        } else if (tradableType.isOption()) {
            type = UASecurityTypeInfo.Option;
        } else {
            // Throws instead of returning false, so callers should check
            // isDeleteAllOpenOrdersSupported first.
            throw new UnsupportedOperationException("Can not cancel all orders for type " + tradableType);
        }

        boolean returnVal;

        // Uses the account passed in, not the field set through setOMSAccount.
        String accountNumber = omsAccount.getAccount().getAccountNumber();
        returnVal = feed.cancelAllOrders(accountNumber, UAOrderDirectionsInfo.Buy, type);
        // The sell-side cancel is placed before the && so it runs even if the buy-side cancel
        // failed. The result is true only if both succeed.
        returnVal = feed.cancelAllOrders(accountNumber, UAOrderDirectionsInfo.Sell, type) && returnVal;
        return returnVal;
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        UkraineFeed feed = ukraineOMS.getFeed();
        // Addresses the existing order by its id and takes the new price, amount and user
        // reference from updatedOrder.
        return feed.updateOrder(order.getId(), updatedOrder.getPrice(), updatedOrder.getAmount(), updatedOrder.getUserReference());
    }

    @Override
    public boolean generateNewUserRefForUpdate() {
        return false;
    }


}
