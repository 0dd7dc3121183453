/*
 * Passes order requests from the order-management layer to a SivronAgent, tagging each with the
 * OMS account that setOMSAccount stored. setOMSAccount must be called before getAccount or any
 * order call, because those read omsAccount. New orders and updates use the order's own account
 * number when it has one, and otherwise the account number given at construction. Sweep cancels
 * are offered only when a global property enables them, and only for stocks, or for options
 * limited to one base asset.
 */
package com.dorrovan.mmm.api.sivron.oms.oe;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.jniwrapper.AnsiString;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.apache.log4j.Logger;

public class SivronOrdersExecutor extends AbstractRealOrdersExecutor {
    private static final Logger log = Logger.getLogger(SivronOrdersExecutor.class);
    /**
     * Read once when the class loads, so later changes to the property do not affect instances.
     */
    private static final boolean supportSweepCancel = GlobalProperties.getInstance().sivronSweepCancel();

    private OMSAccount omsAccount;
    private final AnsiString accountNumber;
    private final SivronAgent sivronAgent;

    public SivronOrdersExecutor(SivronAgent sivronAgent, Account account) {
        this.sivronAgent = sivronAgent;
        // Fallback account number for orders that carry no account of their own.
        accountNumber = new AnsiString(account.getAccountNumber());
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
        // The order's own account takes priority over the constructor's account number.
        String accountToUse = order.getAccount() != null ? order.getAccount().getAccountNumber() : accountNumber.getValue(); //todo:I need to figure how to use SIVRON_T0\T1 per order

        return sivronAgent.newOrderNew(order, omsAccount, true, order.getTradableId(), order.getBuySell(), accountToUse, order.getAmount(), order.getPrice(),
                order.getExecutionType(), order.getUserReference(), order.getOrderType());
    }

    @Override
    public boolean deleteOrder(Order order) {
        return sivronAgent.deleteOrder(order, order.getId(), omsAccount);
    }

    @Override
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        // Both conditions are needed, because deleteAllOpenOrders throws for every non-stock type.
        return supportSweepCancel && tradableType.isStock();
    }

    @Override
    public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
        String accountNumberToUse = omsAccount.getAccount().getAccountNumber();
        if (tradableType.isStock()) {
            return sivronAgent.sendSweepCancelRequest(accountNumberToUse, "");
        } else { // not supporting options,futures
            // Throws instead of returning false, so callers are expected to check
            // isDeleteAllOpenOrdersSupported first.
            throw new UnsupportedOperationException("Sivron can not delete all open orders for tradable type " + tradableType);
        }
    }

    @Override
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        // Unlike the plain sweep, options are accepted here because the request can be limited to
        // one base asset.
        return supportSweepCancel && (tradableType.isOption() || tradableType.isStock());
    }

    @Override
    public boolean deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType tradableType, BaseAsset baseAsset) {
        String accountNumberToUse = omsAccount.getAccount().getAccountNumber();
        if (tradableType.isStock()) {
            // Stocks send the same request as deleteAllOpenOrders, and baseAsset is not used.
            return sivronAgent.sendSweepCancelRequest(accountNumberToUse, "");
        } else { // not supporting options,futures, but only for this base,
            int pegasusId = baseAsset.getPegasusId();
            // Pads the id to at least two digits, so 7 becomes "07" and 12 stays "12".
            String assetType = pegasusId < 10 ? "0" + pegasusId : String.valueOf(pegasusId);
            return sivronAgent.sendSweepCancelRequest(accountNumberToUse, assetType);
        }
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        // The sent amount is the new remaining amount plus what has already filled; for example,
        // 30 filled and an updated amount of 50 sends 80.
        int newFixedAmount = updatedOrder.getAmount() + order.getFillAmount();
        log.info("Requesting update of a SIVRON order:" + order.getId() + " with fixed amount: " + newFixedAmount + //todo>what do I send here?
                " oldPrice:" + order.getPrice() + " newPrice:" + updatedOrder.getPrice());
        String accountToUse = order.getAccount() != null ? order.getAccount().getAccountNumber() : accountNumber.getValue(); //todo:I need to figure how to use SIVRON_T0\T1 per order

        // Price and user reference come from updatedOrder, while id, side, order type and
        // execution type come from the original order.
        return sivronAgent.updateOrderNew(updatedOrder, omsAccount, true, order.getId(), order.getBuySell(),
                accountToUse, newFixedAmount, updatedOrder.getPrice(), order.getOrderType(), order.getExecutionType(),
                updatedOrder.getUserReference());
    }

    public boolean cleanBatch() {
        return sivronAgent.cleanBatch();
    }

    public boolean sendOrdersInBatch() {
        return sivronAgent.sendOrdersInBatch();
    }
}
