/*
 * Describes a multi-leg tradable whose legs may come from different base assets, with one asset
 * per month index at the same position. It reuses the parent's markets-manager routing and the
 * first asset's multi-leg market. It then asks that market for the inter-commodity combination of
 * all assets and months.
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

import java.util.HashSet;
import java.util.Set;

public class InterCommodityMultiLegDescription extends MultiLegDescription {

	public BaseAsset[] baseAssets;

	public InterCommodityMultiLegDescription(BaseAsset[] baseAssets_, int[] monthIndexes_) {
		// The first asset becomes the inherited base asset, used for routing, the market lookup
		// and the feed handler type; an empty array throws here.
		super(baseAssets_[0], MultiLegType.InterCommodity, monthIndexes_);
		this.baseAssets = baseAssets_;
	}

	@Override
	public TradableDescription clone() {
		// The month array is copied, but the asset array is shared between the copy and this
		// instance.
		return new InterCommodityMultiLegDescription(baseAssets, monthIndexes.clone());
	}
	
	@Override
	public MultiLeg getTradable(TheOnlyTradingConnection tradingConnection_) {
		tradable = null; // nullify the last value, we will try to find a new one
		MarketsManager mm = getMarketsManager(tradingConnection_);
		MultiLegMarket sm = mm.getMultiLegMarket(baseAsset);
		if (null == sm) {
			return null;
		}
		tradable = sm.getInterCommodityMultiLeg(baseAssets, monthIndexes);
		
		return tradable;
	}

	@Override
	public boolean isParallel(Tradable refTradable) {
		return false;
	}
	
	@Override
	public Tradable getParallelTradable(TheOnlyTradingConnection tradingConnection_, Tradable origTradable_) {
		tradable = null;
		return null;
	}

	@Override
	public Set<TradableGroup> getTradableGroups() {
		Set<TradableGroup> res = new HashSet<>();
		
		// Computed once from the first asset and applied to every leg's group.
		FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());
		
		// Walks by the asset count, so the month array needs at least as many entries as the asset
		// array.
		for (int i = 0; i < baseAssets.length; i++) {
			BaseAsset baseAsset = baseAssets[i];
			int monthIndex = monthIndexes[i];
			FutureGroup group = new FutureGroup(baseAsset, new MonthSettingsImpl(monthIndex));
			group.setFeedHandlerType(futureFeedHandlerType);
			res.add(group);
		}
		return res;
	}
	
	/**
	 * Example: assets A and B with months 1 and 2 give MLT-A-1 B-2. The inherited getShortName
	 * calls this method, so short names take the same form.
	 */
	@Override
	public String getDisplayName() {
		StringBuffer name = new StringBuffer("MLT-");
		for (int i = 0; i < baseAssets.length; i++) {
			BaseAsset baseAsset = baseAssets[i];
			int monthIndex = monthIndexes[i];
			name.append(baseAsset.getName()).append("-").append(monthIndex);
			if (i < baseAssets.length - 1) {
				name.append(" ");
			}
		}
		return name.toString();
	}
	
	@Override
	public TradableType getType() {
		return TradableType.multiLeg;
	}

}
