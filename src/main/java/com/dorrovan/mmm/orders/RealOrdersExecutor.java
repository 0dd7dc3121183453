/*
 * Declares the operations an order executor offers: single orders, bulk deletes by tradable type
 * or base asset, two-sided quotes and mass quotes. Each operation returns a boolean, and query
 * methods such as isTwoSideQuoteSupported or isIcebergSupported sit beside them.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

public interface RealOrdersExecutor {
    Account getAccount();

    void setOMSAccount(OMSAccount omsAccount);

    boolean newOrder(Order order);

    boolean deleteOrder(Order orderToDelete);

    boolean isDeleteAllOpenOrdersSupported(TradableType tradableType);

    /**
     * Scoped by OMSAccount and TradableType; the base-asset variant below adds a BaseAsset.
     */
    boolean deleteAllOpenOrders(OMSAccount account, TradableType tradableType);

    boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType);

    boolean deleteAllOpenOrdersForBaseAsset(OMSAccount account, TradableType tradableType, BaseAsset baseAsset);

    /**
     * Takes both the live order and the order carrying the new values.
     */
    boolean updateOrder(Order orderToUpdate, Order orderToUpdateWith);

    boolean generateNewUserRefForUpdate();


    boolean isTwoSideQuoteSupported();

    boolean newTwoSidedQuote(TwoSidedQuote twoSidedQuote);

    boolean modifyTwoSidedQuote(TwoSidedQuote twoSidedQuote, TwoSidedQuote twoSidedQuoteToModifiedWith);

    boolean cancelTwoSidedQuote(TwoSidedQuote twoSidedQuote);

    /**
     * Has the same parameters as canModifyTwoSidedQuote: the quote being replaced plus the new bid
     * and ask prices and amounts.
     */
    boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote oldQuote, float newBidPrice, int newBidAmount, float newAskPrice, int newAskAmount);

    boolean canModifyTwoSidedQuote(TwoSidedQuote oldQuote, float newBidPrice, int newBidAmount, float newAskPrice, int newAskAmount);

    boolean isMassQuoteSupported();

    boolean executeMassQuote(MassQuote massQuote);


    boolean canAddQuoteToMassQuote(MassQuote massQuote, TwoSidedQuote twoSidedQuote);

    boolean shouldUseSameUserRefInsideMassQuote();

    boolean shouldUseNewUserRefForTwoSidedQuoteCancel();

    boolean storeMassQuotes();

    boolean isMassQuoteDelete(MassQuote massQuote);

    boolean isIcebergSupported();
}
