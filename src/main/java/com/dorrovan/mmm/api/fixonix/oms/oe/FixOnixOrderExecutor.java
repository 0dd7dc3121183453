/*
 * Turns trading requests into FIX messages through a FixOnixProtocol and sends each one on a
 * single OnixS session, recording every message that was sent with the OnixOms. Most methods
 * follow one pattern: ask the protocol for a message, skip the send when it returns null, and
 * otherwise send through sendMessage, which logs failures and reports them as false. Some methods
 * return sendMessage's result and others discard it, and methods that receive several messages
 * send them in collection order. The OMS account used by getAccount and by order cancels is set
 * separately, after construction.
 */
package com.dorrovan.mmm.api.fixonix.oms.oe;

import biz.onixs.fix.engine.Session;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fixonix.FixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class FixOnixOrderExecutor extends AbstractRealOrdersExecutor {
    private final static Logger log = Logger.getLogger(FixOnixOrderExecutor.class);

    /**
     * Builds every outgoing message; it is protected, so subclasses can reach it.
     */
    protected final FixOnixProtocol fixProtocol;
    private final Session activeSession;
    protected final OnixOms oms;
    /**
     * Null until setOMSAccount is called; getAccount dereferences it, so it must be set first.
     */
    private OMSAccount omsAccount;

    public FixOnixOrderExecutor(FixOnixProtocol fixProtocol, Session activeSession, OnixOms oms) {
        this.fixProtocol = fixProtocol;
        this.activeSession = activeSession;
        this.oms = oms;

        // Runs after the three fields are assigned, and hands the protocol this executor along
        // with the OMS.
        fixProtocol.init(oms, this);
    }

    @Override
    public Account getAccount() {
        return omsAccount.getAccount();
    }

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
    }

    /**
     * Sends the message on the active session and logs it with the OMS. Any failure is logged, not thrown,
     * and reported by returning false.
     */
    protected boolean sendMessage(Message message) {
        try {
            activeSession.send(message);
            // The debug check avoids building the message string when debug logging is off.
            if (log.isDebugEnabled()) {
              log.debug(this.getClass().getSimpleName() + " sent: " + message);
            }

            // Reached only when send returns normally, so the OMS records only messages that were
            // handed to the session.
            oms.logMessage(message);
        } catch (Exception e) {
            log.error("FIX session was not found.", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean newOrder(Order order) {
        Message message = fixProtocol.newOrder(order);
        // A null from the protocol means no message was built, and the method returns false
        // without touching the session.
        if (null == message) return false;

        // A send failure inside sendMessage is logged there and returned as false.
        return sendMessage(message);
    }

    @Override
    public boolean deleteOrder(Order order) {
        // The cancel is built with the account given to setOMSAccount, which is null if none was
        // set.
        Message message = fixProtocol.cancel(order, omsAccount);
        if (null != message) {
            return sendMessage(message);
        }

        return false;
    }

    @Override
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        return fixProtocol.isDeleteAllOpenOrdersSupported(tradableType);
    }

    @Override
    public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
        Message message = fixProtocol.deleteAllOpenOrders(omsAccount, tradableType);
        if (message != null) {
            sendMessage(message);
        }

        return false;
    }

    @Override
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        return fixProtocol.isDeleteAllOpenOrdersForBaseAssetSupported(tradableType);
    }

    @Override
    public boolean deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType tradableType,
            BaseAsset baseAsset) {
        List<Message> messages = fixProtocol.deleteAllOpenOrdersForBaseAsset(omsAccount, tradableType, baseAsset);
        if (messages != null) {
            // Each message is sent in list order; a failed send is logged by sendMessage and the
            // loop carries on with the next one.
            for (Message message : messages) {
                sendMessage(message);
            }
        }

        return false;
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        // Register the original order with the OMS before requesting the replace
        oms.registerOrder(order);

        // Only price, amount and user reference are taken from updatedOrder; its other fields are
        // not used in the replace.
        OrderUpdateDetails details = new OrderUpdateDetails(updatedOrder.getPrice(), updatedOrder.getAmount(),
                updatedOrder.getUserReference());

        // The order has already been registered above even when this returns null and the method
        // returns false.
        Message message = fixProtocol.replace(order, details);
        if (null != message) {
            return sendMessage(message);
        }

        return false;
    }

    @Override
    public boolean isTwoSideQuoteSupported() {
        return fixProtocol.isTwoSideQuoteSupported();
    }

    @Override
    public boolean newTwoSidedQuote(TwoSidedQuote quote) {
        Message message = fixProtocol.newTwoSidedQuote(quote);
        if (message != null) {
            return sendMessage(message);
        }

        return false;
    }

    @Override
    public boolean modifyTwoSidedQuote(TwoSidedQuote quote, TwoSidedQuote newQuote) {
        Message message = fixProtocol.modifyTwoSidedQuote(quote, newQuote);
        if (message != null) {
            sendMessage(message);
        }

        return false;
    }

    @Override
    public boolean cancelTwoSidedQuote(TwoSidedQuote quote) {
        Message message = fixProtocol.cancelTwoSidedQuote(quote);
        if (message != null) {
            sendMessage(message);
        }

        return false;
    }

    @Override
    public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount,
            float newSellPrice, int newSellAmount) {
        // Delegates entirely to the protocol; no message is sent.
        return fixProtocol.generateNewUserRefForTwoSidedQuoteModify(quote, newBuyPrice, newBuyAmount, newSellPrice,
                newSellAmount);
    }

    @Override
    public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice,
            int newSellAmount) {
        return fixProtocol.canModifyTwoSidedQuote(quote, newBuyPrice, newBuyAmount, newSellPrice, newSellAmount);
    }

    public void getPosition(OMSAccount omsAccount) {
        // Every message from the protocol is sent in collection order, and a failed send does not
        // stop the loop; the two methods below work the same way.
        Collection<Message> positionMessages = fixProtocol.getPosition(omsAccount);
        if (positionMessages != null) {
            for (Message message : positionMessages) {
                sendMessage(message);
            }
        }
    }

    public void getOpenOrders(OMSAccount omsAccount) {
        Collection<Message> positionMessages = fixProtocol.getOpenOrders(omsAccount);
        if (positionMessages != null) {
            for (Message message : positionMessages) {
                sendMessage(message);
            }
        }
    }

    public void registerForAccountData(OMSAccount omsAccount) {
        Collection<Message> positionMessages = fixProtocol.registerForAccountData(omsAccount);
        if (positionMessages != null) {
            for (Message message : positionMessages) {
                sendMessage(message);
            }
        }
    }

    public void requestNetworkStatus() {
        Message message = fixProtocol.networkSystemStatusRequest();
        if (message != null) {
            sendMessage(message);
        }
    }

    public void newRegistrationInstructions(OMSAccount omsAccount, BaseAsset baseAsset, TradableType tradableType) {
        Message message = null;
        try {
            // The call is inside the try, so an exception from the protocol, or from reading the
            // account number, is logged and nothing is sent.
            message = fixProtocol.newRegistrationInstructions(omsAccount.getAccount().getAccountNumber(), baseAsset,
                tradableType);
        } catch (Exception e) {
            log.error("Could not create newRegistrationInstructions message", e);
        }

        if (message != null) {
            sendMessage(message);
        }
    }

    public void quoteRequest(Tradable tradable, int amount) {
        Message message = null;
        try {
            // An exception from the protocol is logged and leaves message null, so nothing is
            // sent; readyToTrade below works the same way.
            message = fixProtocol.quoteRequest(tradable, amount);
        } catch (Exception e) {
            log.error("Could not create quoteRequest message", e);
        }

        if (message != null) {
            sendMessage(message);
        }
    }

    public void readyToTrade(boolean ready) {
        Message message = null;
        try {
            message = fixProtocol.readyToTrade(ready);
        } catch (Exception e) {
            log.error("Could not create readyToTrade message", e);
        }

        if (message != null) {
            sendMessage(message);
        }
    }

    /**
     * Sends a swap request.
     *
     * @param leadCurrency
     * @param baseCurrency
     * @param date1
     * @param date2
     * @param amount
     * @return the sent request, or null if none was created.
     */
    public Message sendSwapRequest(Currency leadCurrency, Currency baseCurrency, Date date1, Date date2, int amount) {
        // The built message is returned whether or not the send succeeded.
        Message message = fixProtocol.swapRequest(leadCurrency, baseCurrency, date1, date2, amount);
        if (message != null) {
            sendMessage(message);
        }
        return message;
    }

    public void executeSwap(Currency leadCurrency, Currency baseCurrency, Date date1, Date date2, int amount,
        String price1, String price2, BuySell leadAction, String quoteId, String quoteClientId) {
        // All ten arguments go to the protocol unchanged; this method adds only the null check and
        // the send.
        Message executeSwap = fixProtocol.executeSwap(leadCurrency, baseCurrency, date1, date2, amount, price1, price2,
            leadAction, quoteId, quoteClientId);
        if (executeSwap != null) {
            sendMessage(executeSwap);
        }
    }

    public void traderLogin(boolean fromGateway) {
        // fromGateway is passed to the protocol unchanged; a null message means nothing is sent.
        Message message = fixProtocol.traderLogin(fromGateway);
        if(message != null) {
            sendMessage(message);
        }
    }

    public void traderLogout() {
        Message message = fixProtocol.traderLogout();
        if(message != null) {
            sendMessage(message);
        }
    }
}
