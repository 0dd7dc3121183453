/*
 * Describes one futures contract as a base asset plus a month index, and resolves it to a live
 * Future through a trading connection. Each lookup first chooses a MarketsManager, then asks that
 * manager's FutureMarket for the contract. The MarketsManager is the connection's own one, or one
 * chosen from global properties when the connection has several feed handlers. Each lookup clears
 * the tradable field and then stores its result there. isParallel reads that field, so it only
 * returns true after a successful getTradable or getParallelTradable call on the same instance.
 */
package com.dalrolio.capital.model.entity.tradabledescription;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.multi.MultiFeedAndOMSFuturesModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeBasedModuleContext;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashSet;
import java.util.Set;

public class FutureDescription implements TradableDescription {

	protected BaseAsset baseAsset;
	protected int month;

	/**
	 * Result of the latest lookup; set to null at the start of every lookup and left null when the
	 * markets manager or future market is missing.
	 */
	protected Future tradable;

	public FutureDescription(BaseAsset baseAsset, int monthIndex) {
		this.baseAsset = baseAsset;
		this.month = monthIndex;
	}

	/**
	 * Copies only the asset and month; the cached tradable is not carried over, so the copy needs
	 * its own lookup before isParallel can return true.
	 */
	@Override
	public FutureDescription clone() {
		return new FutureDescription(baseAsset, month);
	}

	@Override
	public BaseAsset getBaseAsset() {
		return baseAsset;
	}
	
	@Override
	public void setBaseAsset(BaseAsset ba) {
		this.baseAsset = ba;
	}
	
	public int getMonthIndex() {
		return month;
	}

	public void setMonthIndex(int month) {
		this.month = month;
	}

	@Override
	public Future getTradable(TheOnlyTradingConnection tradingConnection) {
		tradable = null; // nullify the last value, we will try to find a new one
		MarketsManager mm = getMarketsManager(tradingConnection);
		if (null == mm) {
			return null;
		}
		FutureMarket fm = mm.getFutureMarket(baseAsset);
		if (null == fm) {
			return null;
		}
		tradable = fm.getFuture(month);
		
		return tradable;
	}

	private MarketsManager getMarketsManager(TheOnlyTradingConnection tradingConnection_) {
		return getMarketsManager(baseAsset, tradingConnection_);
	}

	/**
	 * With two or more feed handlers, the global properties decide the route: by tradable type
	 * (future), by the asset's exchange, or by the feed handler type configured for this asset.
	 * With one feed handler or none, the connection's own manager is used. Returns null when there
	 * are several feed handlers, neither separation flag is set and no feed handler type is
	 * configured for the asset.
	 */
	public static MarketsManager getMarketsManager(BaseAsset baseAsset_, TheOnlyTradingConnection tradingConnection_) {
		MarketsManager mm = null;
		if (1 < tradingConnection_.getFeedHandlers().size()) {
			if (GlobalProperties.getInstance().separateFeedAndOMSByTradableType()) {
				mm = new MultiMarketTradableTypeBasedModuleContext(tradingConnection_).getFeedHandler(TradableType.future).getMarketsManager();
			} else if (GlobalProperties.getInstance().separateFeedAndOMSByExchange()) {
				mm = new ExchangeBasedModuleContext(tradingConnection_).getFeedHandler(baseAsset_.getExchange()).getMarketsManager();
			} else {
				FeedHandlerType feedHandlerType = GlobalProperties.getInstance().getFeedHandlerTypes().get(baseAsset_);
				if (null != feedHandlerType) {
					MultiFeedAndOMSFuturesModuleContext mc = new MultiFeedAndOMSFuturesModuleContext(tradingConnection_, null, baseAsset_, feedHandlerType, null);
					mm = mc.getFeedHandler().getMarketsManager();
				}
			}
		} else {
			mm = tradingConnection_.getMarketsManager();
		}
		return mm;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof FutureDescription)) {
			return false;
		}
		FutureDescription future = (FutureDescription) other;
		return (baseAsset.equals(future.getBaseAsset()) && month == future.month);
	}

	/**
	 * Uses the same two fields that equals compares, so equal descriptions hash alike; the cached
	 * tradable takes no part in either.
	 */
	@Override
	public int hashCode() {
		return 31 * baseAsset.hashCode() + month;
	}

	/**
	 * True only when a prior lookup left a cached future, the given tradable is a future, and both
	 * share the same month-and-year key.
	 */
	@Override
	public boolean isParallel(Tradable origTradable) {
		if (null != tradable && origTradable.isFuture() && (tradable.getMonthSettings().getMonthAndYearKey().equals(((Future) origTradable).getMonthSettings().getMonthAndYearKey()))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Future getParallelTradable(TheOnlyTradingConnection tradingConnection, Tradable origTradable) {
		tradable = null; // nullify the last value, we will try to find a new one
		
		if (!origTradable.isFuture()) {
			return null;
		}
		
		Future origFuture = (Future) origTradable;
		
		MarketsManager mm = getMarketsManager(tradingConnection);
		if (null == mm) {
			return null;
		}
		FutureMarket fm = mm.getFutureMarket(baseAsset);
		if (null == fm) {
			return null;
		}
		// Matches by the original's calendar month and year, not by this description's month
		// index, so the result can be a different contract than getTradable would return.
		tradable = fm.getFutureForMonthAndYear(origFuture.getMonthSettings().getMonth(), origFuture.getYear());
		
		return tradable;
	}

	@Override
	public Set<TradableGroup> getTradableGroups() {
		Set<TradableGroup> res = new HashSet<>();
		
		// A single group for this asset and month index, tagged with the future feed handler type
		// for the asset's exchange.
		FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(month));
		
		FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());
		futureGroup.setFeedHandlerType(futureFeedHandlerType);
		
		res.add(futureGroup);
		return res;
	}
	
	@Override
	public String getDisplayName() {
		return "FUT-" + baseAsset.getName() + "-" + month;
	}

	@Override
	public String getShortName() {
		// Example: asset name FTSE100_X with month 3 gives FTSE100_X-3, shortened to F_X-3.
		// String.replace substitutes every occurrence of the prefix text, not only the leading
		// one.
		String s = baseAsset.getName() + "-" + month;
		if (s.startsWith("RUSSELL_1000_")) {
			s = s.replace("RUSSELL_1000_", "R_");
		} else if (s.startsWith("FTSE100_")) {
			s = s.replace("FTSE100_", "F_");
		} else if (s.startsWith("FTSE_")) {
			s = s.replace("FTSE_", "F_");
		}
		return s;
	}
	
	@Override
	public TradableType getType() {
		return TradableType.future;
	}

	@Override
	public String toString() {
		return "FutureDescription: " + getDisplayName();
	}
	
	/**
	 * Matches on base asset and the month settings index, unlike getParallelTradable, which
	 * matches on month and year.
	 */
	@Override
	public boolean matchesDescription(Tradable tradable) {
		if (!tradable.isFuture()) {
			return false;
		}
		Future future = (Future) tradable;
		return future.getBaseAsset().equals(baseAsset) && future.getMonthSettings().getIndex() == month; 
	}

}
