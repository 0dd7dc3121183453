/*
 * Describes a multi-leg tradable of one base asset as a leg type plus one month index per leg, and
 * resolves it through a MarketsManager chosen from the connection and global properties.
 * getTradable asks the asset's multi-leg market for the month indexes. getParallelTradable instead
 * scans that market for a combination whose legs share the original's month-and-year keys. Both
 * lookups clear the tradable field and then store their result there; isParallel reads that field,
 * so one of them must have succeeded first. The inter-commodity subclass overrides lookup and
 * naming but reuses the routing.
 */
package com.dalrolio.capital.model.entity.tradabledescription;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.multi.MultiFeedAndOMSFuturesModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeBasedModuleContext;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates a Description of Multi Leg in the connected Market
 */
public class MultiLegDescription implements TradableDescription {

	protected BaseAsset baseAsset;
	private final MultiLegType multiLegType;
	/**
	 * One entry per leg, in leg order; it is public and getMonthIndexes returns it as is, so
	 * outside changes alter this description.
	 */
	public int[] monthIndexes;
	
	/**
	 * Result of the latest lookup; null before any lookup and after a failed one.
	 */
	protected MultiLeg tradable;

	public MultiLegDescription(BaseAsset baseAsset_, MultiLegType multiLegType_, int[] monthIndexes_) {
		this.baseAsset = baseAsset_;
		this.multiLegType = multiLegType_;
		this.monthIndexes = monthIndexes_;
	}

	@Override
	public TradableDescription clone() {
		return new MultiLegDescription(baseAsset, multiLegType, monthIndexes.clone());
	}

	@Override
	public BaseAsset getBaseAsset() {
		return baseAsset;
	}
	
	@Override
	public void setBaseAsset(BaseAsset ba) {
		this.baseAsset = ba;
	}
	
	public int getMonthIndex(int index) {
		return monthIndexes[index];
	}
	
	public int[] getMonthIndexes() {
		return monthIndexes;
	}
	
	public MultiLegType getMultiLegType() {
		return multiLegType;
	}
	
	@Override
	public MultiLeg getTradable(TheOnlyTradingConnection tradingConnection_) {
		tradable = null; // nullify the last value, we will try to find a new one
		MarketsManager mm = getMarketsManager(tradingConnection_);
		MultiLegMarket sm = mm.getMultiLegMarket(baseAsset);
		if (null == sm) {
			return null;
		}
		tradable = sm.getMultiLeg(monthIndexes);
		
		return tradable;
	}

	/**
	 * With two or more feed handlers, routes by the multi-leg tradable type, by the base asset's
	 * exchange, or by the asset's configured feed handler type. Otherwise it uses the connection's
	 * own manager.
	 */
	protected MarketsManager getMarketsManager(TheOnlyTradingConnection tradingConnection_) {
		MarketsManager mm;
		if (1 < tradingConnection_.getFeedHandlers().size()) {
			if (GlobalProperties.getInstance().separateFeedAndOMSByTradableType()) {
				mm = new MultiMarketTradableTypeBasedModuleContext(tradingConnection_).getFeedHandler(TradableType.multiLeg).getMarketsManager();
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
		return mm;
	}

	@Override
	public boolean isParallel(Tradable refTradable) {
		// Needs a cached tradable and the same leg count. Then every leg's month-and-year key must
		// equal the reference leg's key at the same position.
		if (null != tradable && refTradable.isMultiLeg()) {
			MultiLeg refMultiLeg = (MultiLeg)refTradable;
			if (monthIndexes.length == refMultiLeg.getNumberOfLegs()) {
				boolean ret = true;
				for (int i = 0 ;i < monthIndexes.length; i++) {
					if (!tradable.getMonthSettings(i).getMonthAndYearKey().equals(refMultiLeg.getMonthSettings(i).getMonthAndYearKey()))
						ret = false;
					}
				return ret;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public Tradable getParallelTradable(TheOnlyTradingConnection tradingConnection_, Tradable origTradable_) {
		tradable = null;
		
		if (!origTradable_.isMultiLeg()) {
			return null;
		}
		
		MultiLeg origMLeg = (MultiLeg)origTradable_;
		MarketsManager mm = getMarketsManager(tradingConnection_);
		
		MultiLegMarket sm = mm.getMultiLegMarket(baseAsset);
		if (null == sm) {
			return null;
		}
		
		// Reads one key per month index from the original's legs, so the original needs at least
		// that many legs.
		String []desiredMonths = new String [monthIndexes.length];
		for (int i = 0; i < desiredMonths.length; i++) {
			desiredMonths[i] = origMLeg.getMonthSettings(i).getMonthAndYearKey();
		}
		
		// Returns the first multi-leg, in the market's collection order, whose leg count and keys
		// match position by position; leg type and month indexes are not compared here.
		Collection<MultiLeg> multiLegs = sm.getMultiLegs();
		for (MultiLeg multiLeg : multiLegs) {
			boolean matches = multiLeg.getNumberOfLegs() == desiredMonths.length; 
			if (matches) {
				for (int i = 0; i < desiredMonths.length; i++) {
					if (multiLeg.getMonthSettings(i).getMonthAndYearKey().equals(desiredMonths[i])) {
						continue;
					} else {
						matches = false;
						break;
					}
				}
				if (matches) {
					tradable = multiLeg;
					return tradable;
				}
			}

		}

		return null;
	}
	
	@Override
	public Set<TradableGroup> getTradableGroups() {
		Set<TradableGroup> res = new HashSet<>();
		
		// One group per month index, all tagged with the future feed handler type for the asset's
		// exchange.
		FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());
		
		for (int monthIndex : monthIndexes) {
			FutureGroup group = new FutureGroup(baseAsset, new MonthSettingsImpl(monthIndex));
			group.setFeedHandlerType(futureFeedHandlerType);
			res.add(group);
		}
		return res;
	}
	
	@Override
	public String getDisplayName() {
		// Example: asset X with month indexes 0 and 1 gives MLT-X-0-1.
		StringBuffer name = new StringBuffer("MLT-" + baseAsset.getName());
		for (int monthIndex : monthIndexes) {
			name.append("-" + monthIndex);
		}
		return name.toString();
	}

	@Override
	public String getShortName() {
		return getDisplayName();
	}

	@Override
	public TradableType getType() {
		return TradableType.multiLeg;
	}
	
	/**
	 * Unlike the parallel lookup, this compares base asset, leg type, leg count and each leg's
	 * month settings index.
	 */
	@Override
	public boolean matchesDescription(Tradable tradable) {
		if (!tradable.isMultiLeg()) {
			return false;
		}
		MultiLeg multiLeg = (MultiLeg) tradable;
		if (multiLeg.getBaseAsset().equals(baseAsset) &&
			multiLeg.getMultiLegType().equals(multiLegType) &&
			multiLeg.getNumberOfLegs() == monthIndexes.length) {
			
			boolean matchingMonths = true;
			for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
				matchingMonths &= monthIndexes[i] == multiLeg.getLegs()[i].getMonthSettings().getIndex();
			}
			return matchingMonths;
		} else {
			return false;
		}
	}

}
