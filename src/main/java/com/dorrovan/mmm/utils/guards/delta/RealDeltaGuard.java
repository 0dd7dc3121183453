/*
 * Rejects an order when the base asset's total money exposure would exceed a configured limit in
 * absolute value. The exposure is the sum of current stock positions, the stock outstanding amount
 * on the order's side, current future positions and outstanding futures. connected() must run
 * before checkOrder, because it resolves the index and markets from the trading connection's feed
 * handlers, and checkOrder reads index without a null check. On a violation, checkOrder first
 * hands the order's outstanding contribution back to the matching outstanding-position guard, then
 * reports through gwKeeper. Deals and two-sided quotes always pass, and isQualified accepts every
 * tradable type.
 */
package com.dorrovan.mmm.utils.guards.delta;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;
import com.dorrovan.mmm.utils.guards.outstanding.FuturesOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.OptionOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.StockOutStandingPositionGuard;

public class RealDeltaGuard extends Guard {
	/**
	 * Read once from the settings in the constructor and compared against the absolute summed
	 * exposure.
	 */
	private float maxRealDeltaInMoney;
	private final OptionOutStandingPositionGuard optionOutStandingPositionGuard;
	private final StockOutStandingPositionGuard stockOutStandingPositionGuard;
	private final FuturesOutStandingPositionGuard futuresOutStandingPositionGuard;
	/**
	 * Resolved once when the class loads, from the global base-asset property, and shared by every
	 * instance.
	 */
	private static final BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(GlobalProperties.getInstance().getBaseAssetForAll());
	/**
	 * These three stay null until connected() looks them up by feed handler type: stock for the
	 * index, future and option for the markets.
	 */
	private Index index = null;
	private FutureMarket futureMarket = null;
	private OptionsMarket optionsMarket = null;

	// -------------
	// c'tor
	// -------------
	public RealDeltaGuard(GWKeeper gwKeeper_,//
			AllTypesLowLevelSettings allTypesLowLevelSettings_,//
			OptionOutStandingPositionGuard optionOutStandingPositionGuard_,
			StockOutStandingPositionGuard stockOutStandingPositionGuard_,
			FuturesOutStandingPositionGuard futuresOutStandingPositionGuard_) {
		super(gwKeeper_);
		optionOutStandingPositionGuard  			= optionOutStandingPositionGuard_;
		stockOutStandingPositionGuard  				= stockOutStandingPositionGuard_;
		futuresOutStandingPositionGuard  			= futuresOutStandingPositionGuard_;
		maxRealDeltaInMoney 	= allTypesLowLevelSettings_.getMaxRealDeltaInMoney();
	}

	@Override
	public void connected(TheOnlyTradingConnection tradingConnection) {
		FeedHandlerType stockFHT = FeedHandler.getFeedHandlerType(TradableType.stock, baseAsset,baseAsset.getIndexExchange());
		index = tradingConnection.getFeedHandlerByType(stockFHT).getIndicesAndWeights().getIndex(baseAsset);
		FeedHandlerType futureFHT = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());
		futureMarket = tradingConnection.getFeedHandlerByType(futureFHT).getMarketsManager().getFutureMarket(baseAsset);
		FeedHandlerType optionFHT = FeedHandler.getFeedHandlerType(TradableType.option, baseAsset,baseAsset.getExchange());
		optionsMarket = tradingConnection.getFeedHandlerByType(optionFHT).getMarketsManager().getOptionsMarket(baseAsset);
	}

	@Override
	public boolean checkDeal(Deal deal_) {
		return true;
	}

	@Override
	public boolean checkOrder(Order order_) {
		// Index value per futures money multiplier, used as the per-unit price of every future.
		// With an index of 1500 and a multiplier of 100 this is 15.
		float currentCalculated = index.getCurrentCalculated()/
								  baseAsset.getFuturesMoneyMultiplier();
		float stockPositionValueInMoney = 0.0f;
		// Each stock adds total amount times last price by phase times its own money multiplier,
		// so short amounts subtract.
		for (Stock stock:index.getTradables()){					
			stockPositionValueInMoney = stockPositionValueInMoney+
					 stock.getPosition().getTotalAmount()*
					 stock.getLastPriceByPhase()*
					 stock.getMoneyMultiplier();
		}
		// Only the order's side counts: a buy adds the long outstanding amount, and a sell
		// subtracts the short outstanding amount.
		float stockOutstandingValueInMoney = 
				order_.getBuySell().isBuy()?
						stockOutStandingPositionGuard.getLongOutStandingPositionForStock(TradableType.stock):
						-stockOutStandingPositionGuard.getShortOutStandingPositionForStock(TradableType.stock);
		float futurePositionValueInMoney = 0.0f;
		float futureOutstandingValueInMoney = 0.0f;		
		// Without a future market both future terms stay 0.
		if (futureMarket != null){
			for (Future future:futureMarket.getFutures()){
				// Futures are valued at currentCalculated rather than at their own price.
				futurePositionValueInMoney = futurePositionValueInMoney+ future.getPosition().getTotalAmount()*
							 currentCalculated*
							 future.getMoneyMultiplier();
			}
			int totalOutstandingPosition = FuturesOutStandingPositionGuard.getTotalOutstandingPosition(order_.getBuySell().isBuy(), baseAsset.getGuardsExt());
			// With 4 outstanding, a mult of 1, currentCalculated 15 and a futures multiplier of
			// 100, this gives 4 × 1 × 15 × 100 = 6000.
			futureOutstandingValueInMoney =  totalOutstandingPosition*
										 	 order_.getBuySell().getMult()*
											 currentCalculated * 
											 baseAsset.getFuturesMoneyMultiplier();
			
		}
		// The option terms are fixed at 0, so options never change the total.
		float optionPositionValueInMoney = 0.0f; 
		float optionOutstandingValueInMoney = 0.0f;
		float possiblePosition = stockPositionValueInMoney+
								   stockOutstandingValueInMoney+
								   futurePositionValueInMoney+
								   futureOutstandingValueInMoney+
								   optionPositionValueInMoney+
								   optionOutstandingValueInMoney;
		// The check is symmetric. With a limit of 1,000,000, stocks at 700,000, stock outstanding
		// at 200,000 and futures at 150,000, the sum of 1,050,000 is rejected; a sum of -1,050,000
		// is rejected as well.
		if (Math.abs(possiblePosition)>maxRealDeltaInMoney){
			//revert the update in the outstanding guard because the order will not be sent.			
			revertOutstandingGuardBeforeError(order_);
			gwKeeper.reportGuardViolation(true,"Real total delta exceeded  maximum allowed :\n" +
											   " in baseAsset: "+ baseAsset + 
											   " \n max delta allowed  is: "+ maxRealDeltaInMoney+
											   ", possible position="+possiblePosition+
											   ", stock position="+stockPositionValueInMoney+
											   ", stock outstanding="+stockOutstandingValueInMoney+
											   ", future position="+futurePositionValueInMoney+
											   ", future outstanding="+futureOutstandingValueInMoney+
											   ", order tradable: "+order_.getTradable().getName()+
											   ", order action: "+order_.getBuySell()+
											   ", order amount: "+order_.getAmount());
			return false;
		}
		return true;
	}

	
	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote_) {
		return true;	
	}

	/**
	 * Calls updateOutStandingPosition with the amount the order originally contributed
	 * (orgOSPAmountContrib) and an executed amount of -1. Stocks also pass the order price;
	 * futures do not; option orders leave every guard untouched.
	 */
	private void revertOutstandingGuardBeforeError(Order order_) {
		if (order_.getTradable().isStock()) {
			stockOutStandingPositionGuard.updateOutStandingPosition((Stock) order_.getTradable(),//
					order_.orgOSPAmountContrib,// orderAmount
					order_.getPrice(), // orderPrice
					-1, // totalAmountExecuted
					order_.getBuySell(), //
					false);
		} else if (order_.getTradable().isFuture()) {
			futuresOutStandingPositionGuard.updateOutStandingPosition((Future) order_.getTradable(),//
					order_.orgOSPAmountContrib,// orderAmount
					-1,// totalAmountExecuted
					order_.getBuySell(), //
					false);
		} else if (order_.getTradable().isOption()) {
		}
	}

	@Override
	public boolean isQualified(TradableType tradableType) {
		return true;
	}
}
