/*
 * Sends order actions for one account to the exchange by filling a reusable message object and
 * passing it to the OMS. setOMSAccount must run before getAccount or any send method, because it
 * stores the account and creates the message objects; until then they are null. Each message
 * object is refilled on every call, so all calls on one executor share the same instances. Every
 * send method returns true once the message is handed to the OMS; answers arrive later through the
 * OMS itself.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIParsersUtil;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextMassCancelRequest;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextMassQuote;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextMassStatusRequest;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextNewOrderSingle;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextOrderCancelRequest;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextOrderRevisionRequest;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.HashMap;
import java.util.Map;

public class EuronextOrdersExecutor extends AbstractRealOrdersExecutor {
    private final EuronextOMS oms;
    private OMSAccount omsAccount;

    /**
     * One instance per message kind, overwritten by fillMessage on each call rather than created
     * per order.
     */
    private EuronextNewOrderSingle newOrderMessage;
    private EuronextOrderRevisionRequest modifyOrderMessage;
    private EuronextOrderCancelRequest cancelOrderMessage;
    private EuronextMassCancelRequest massCancelRequest;
    private EuronextMassStatusRequest massStatusRequest;
    private EuronextMassQuote massQuote;

    public EuronextOrdersExecutor(EuronextOMS oms) {
        this.oms = oms;
    }

    @Override
    public Account getAccount() {
        return omsAccount.getAccount();
    }

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
        // The account number is fixed in the new-order message here, so switching accounts needs
        // another setOMSAccount call.
        newOrderMessage = new EuronextNewOrderSingle(omsAccount.getAccount().getAccountNumber());
        modifyOrderMessage = new EuronextOrderRevisionRequest();
        cancelOrderMessage = new EuronextOrderCancelRequest();
        massCancelRequest = new EuronextMassCancelRequest();
        massQuote = new EuronextMassQuote();
    }

    @Override
    public boolean newOrder(Order order) {
        newOrderMessage.fillMessage(order);
        oms.sendMessage(newOrderMessage);
        return true;
    }

    @Override
    public boolean deleteOrder(Order order) {
        cancelOrderMessage.fillMessage(order);
        oms.sendMessage(cancelOrderMessage);
        return true;
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        // Only the updated order fills the revision request; the first argument is not read.
        modifyOrderMessage.fillMessage(updatedOrder);
        oms.sendMessage(modifyOrderMessage);
        return true;
    }

    @Override
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        return true;
    }

    @Override
    public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
        // Mass cancellation is left to the base class behaviour.
        return super.deleteAllOpenOrders(omsAccount, tradableType);
    }

    @Override
    public boolean isMassQuoteSupported() {
        return true;
    }

    @Override
    public boolean executeMassQuote(MassQuote quote) {
        boolean status = true;
        Map<Integer, MassQuote> massQuotes = new HashMap<>();
        for (TwoSidedQuote twoSidedQuote : quote.getQuotes()) {
            int productNum = EMDIParsersUtil.getProductNum(twoSidedQuote.getTradable());
            MassQuote massQuote = massQuotes.get(productNum);
            if (null == massQuote) {
                massQuote = new MassQuote(quote.getQuoteId(), quote.getUserReference(), quote.getAccount());
                massQuotes.put(productNum, massQuote);
            }
            massQuote.addQuote(twoSidedQuote);
        }

        // The whole incoming quote, not the per-product groups, fills the single reusable
        // mass-quote message sent in one call.
        this.massQuote.fillMessage(quote);
        oms.sendMessage(this.massQuote);
        return status;
    }

}
