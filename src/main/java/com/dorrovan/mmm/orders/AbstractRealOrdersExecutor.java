package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

/**
 * A {@link RealOrdersExecutor} that returns false for most of the functions it offers.<br>
 * Useful for simulators and OrderProxys that do not want to support all of the functionality of {@link RealOrdersExecutor}.
 * !!! Do not use this class unless you know what you are doing !!!<br>
 */
public abstract class AbstractRealOrdersExecutor implements RealOrdersExecutor {

	/**
	 * Returns false to indicate that this {@link RealOrdersExecutor} does not know how to delete all open orders.
	 * The generic open-order deletion methods in this class return false so that it won't 
	 * look like an order was deleted when really it wasn't deleted!
	 * @see com.dorrovan.mmm.orders.RealOrdersExecutor#isDeleteAllOpenOrdersSupported(com.dalrolio.capital.model.enums.TradableType)
	 */
	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType type) {
		return false;
	}	

	/**
	 * Returns false to indicate that this {@link RealOrdersExecutor} does not know how to delete all open orders.
	 * The generic open-order deletion methods in this class return false so that it won't 
	 * look like an order was deleted when really it wasn't deleted!
	 * @see com.dorrovan.mmm.orders.RealOrdersExecutor#deleteAllOpenOrders(com.dorrovan.mmm.api.gen.oms.OMSAccount, com.dalrolio.capital.model.enums.TradableType)
	 */
	@Override
	public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType type) {
		return false;
	}

	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType type) {
		// False keeps callers from relying on deletion per base asset.
		return false;
	}

	@Override
	public boolean deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType type, BaseAsset baseAsset) {
		// Returning false reports that nothing was deleted.
		return false;
	}	

	@Override
	public boolean generateNewUserRefForUpdate() {
		// By default every update gets a fresh user reference.
		return true;
	}

	@Override
	public boolean isTwoSideQuoteSupported() {
		// While this is false, callers must not use the two-sided quote methods below, which all
		// report failure.
		return false;
	}

	@Override
	public boolean newTwoSidedQuote(TwoSidedQuote quote) {
		return false;
	}

	@Override
	public boolean modifyTwoSidedQuote(TwoSidedQuote quote, TwoSidedQuote newQuote) {
		return false;
	}

	@Override
	public boolean cancelTwoSidedQuote(TwoSidedQuote quote) {
		return false;
	}

	@Override
	public boolean isMassQuoteSupported() {
		// The mass-quote methods below likewise report failure or no support.
		return false;
	}

	@Override
	public boolean storeMassQuotes() {
		return false;
	}

	@Override
	public boolean isMassQuoteDelete(MassQuote massQuote) {
		return false;
	}

	@Override
	public boolean executeMassQuote(MassQuote quote) {
		return false;
	}

	@Override
	public boolean canAddQuoteToMassQuote(MassQuote value, TwoSidedQuote quote) {
		return false;
	}

	@Override
	public boolean shouldUseSameUserRefInsideMassQuote() {
		return false;
	}

	@Override
	public boolean shouldUseNewUserRefForTwoSidedQuoteCancel() {
		return false;
	}

	@Override
	public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount,
			float newSellPrice, int newSellAmount) {		
		// True by default, matching generateNewUserRefForUpdate.
		return true;
	}

	@Override
	public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice,
			int newSellAmount) {
		// Modification is allowed by default even though modifyTwoSidedQuote itself returns false;
		// a subclass that enables two-sided quotes should override both.
		return true;
	}

	@Override
	public boolean isIcebergSupported() {
		// Iceberg orders are unsupported by default.
		return false;
	}
}
