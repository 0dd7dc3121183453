/*
 * Describes a currency pair, optionally tied to one exchange, and resolves it to a tradable from
 * the FX market of the chosen MarketsManager. The pair's two currencies come from splitting the
 * base asset name after its third character. That split is done both when looking up the tradable
 * and when building its tradable group. No lookup result is kept, and the parallel-lookup methods
 * return false or null.
 */
package com.dalrolio.capital.model.entity.tradabledescription;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.FxTradableGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.multi.MultiFeedAndOMSFuturesModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeBasedModuleContext;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashSet;
import java.util.Set;

public class FxPairDescription implements TradableDescription {

	protected BaseAsset baseAsset;
	/**
	 * May be null; the one-argument constructor leaves it null, and that null is passed on to the
	 * FX market lookup and to the tradable group.
	 */
	protected Exchange exchange;

	public FxPairDescription(BaseAsset baseAsset_) {
		this(baseAsset_, null);
	}

	public FxPairDescription(BaseAsset baseAsset_, Exchange exchange_) {
		this.baseAsset = baseAsset_;
		this.exchange = exchange_;
	}

	@Override
	public TradableDescription clone() {
		return new FxPairDescription(baseAsset, exchange);
	}

	@Override
	public BaseAsset getBaseAsset() {
		return baseAsset;
	}
	
	@Override
	public void setBaseAsset(BaseAsset ba) {
		this.baseAsset = ba;
	}
	
	@Override
	public Tradable getTradable(TheOnlyTradingConnection tradingConnection_) {
		// Example: a name of EURUSD yields EUR as the lead currency and USD as the base currency;
		// a name shorter than three characters makes substring throw.
		Currency leadCur = Currency.fromBloombergName(baseAsset.getName().substring(0, 3));
		Currency baseCur = Currency.fromBloombergName(baseAsset.getName().substring(3));
		MarketsManager mm; 
		// Same routing as the futures description, but by the forex tradable type. In the
		// per-asset branch, the context is built with whatever feed handler type the properties
		// hold for the asset, including none.
		if (1 < tradingConnection_.getFeedHandlers().size()) {
			if (GlobalProperties.getInstance().separateFeedAndOMSByTradableType()) {
				mm = new MultiMarketTradableTypeBasedModuleContext(tradingConnection_).getFeedHandler(TradableType.forex).getMarketsManager();
			} else if (GlobalProperties.getInstance().separateFeedAndOMSByExchange()) {
				mm = new ExchangeBasedModuleContext(tradingConnection_).getFeedHandler(baseAsset.getExchange()).getMarketsManager();
			} else {
				FeedHandlerType feedHandlerType = GlobalProperties.getInstance().getFeedHandlerTypes().get(baseAsset);
				MultiFeedAndOMSFuturesModuleContext mc = new MultiFeedAndOMSFuturesModuleContext(tradingConnection_, null, baseAsset, feedHandlerType, null);
				mm = mc.getFeedHandler().getMarketsManager();
			}
			
			
		} else {
			mm = tradingConnection_.getMarketsManager();
		}
		return mm.getFxMarket().getByCurrency(leadCur, baseCur, exchange);
	}

	@Override
	public boolean isParallel(Tradable origTradable_) {
		return false;
	}

	@Override
	public Tradable getParallelTradable(TheOnlyTradingConnection tradingConnection_, Tradable tradableDescription_) {
		return null;
	}

	@Override
	public Set<TradableGroup> getTradableGroups() {
		Currency leadCur = Currency.fromBloombergName(baseAsset.getName().substring(0, 3));
		Currency baseCur = Currency.fromBloombergName(baseAsset.getName().substring(3));
		Set<TradableGroup> res = new HashSet<>();
		
		FxTradableGroup fxTradableGroup = new FxTradableGroup(leadCur, baseCur, exchange);
		
		// The feed handler type comes from the base asset's own exchange, which may differ from
		// the exchange field used for the group itself.
		FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.forex, baseAsset, baseAsset.getExchange());
		fxTradableGroup.setFeedHandlerType(futureFeedHandlerType);
		
		res.add(fxTradableGroup);
		return res;
	}

	public Exchange getExchange() {
		return exchange;	
	}
	
	@Override
	public String getDisplayName() {
		// The exchange part is left out when the description was built without one; the same
		// holds for getShortName.
		return "FX-" + baseAsset.getName() + (exchange == null ? "" : "-" + exchange.getDisplayName());
	}

	@Override
	public String getShortName() {
		return getDisplayName();
	}
	
	@Override
	public TradableType getType() {
		return TradableType.forex;
	}

	/**
	 * Returns false for every tradable, whatever its type.
	 */
	@Override
	public boolean matchesDescription(Tradable tradable) {
		return false;
	}

}
