/*
 * Measures how fast changes arrive for one asset's futures. Each change is stamped with market
 * time and added to a throttle window sized by the asset's configured event count. Whenever the
 * window holds exactly that many events, its reported time span goes to a listener, skipping
 * repeats. Futures of extra assets count only when their month index matches the value recorded
 * for that asset at construction.
 */
package com.dorrovan.mmm.modules.utils.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.throttle.TimeForEventsNumThrottleData;
import com.dorrovan.mmm.modules.utils.throttle.TimeForEventsNumThrottleEntry;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashMap;
import java.util.Map;

public class FuturesNoiseThrottle {
	/**
	 * Read once when the class loads; the constructor looks up each asset's event count here.
	 */
	private static final Map<BaseAsset, Integer> tcNum = GlobalProperties.getInstance().getTCNumForThrottle();
	
	protected final BaseAsset mainBaseAsset;
	protected final ValueChangeListener<Long> throttleTimeChangedListener;
	protected final Map<BaseAsset, Integer> additionalBaseAssets;
	protected final TimeForEventsNumThrottleData<TimeForEventsNumThrottleEntry> throttle;
	protected final int tcNumForAsset;
	/**
	 * Starts at -1, so the first time span is sent unless it is itself -1.
	 */
	private long lastTimeDiffSent = -1;
	
	public FuturesNoiseThrottle(BaseAsset baseAsset, ValueChangeListener<Long> throttleTimeChangedListener, BaseAsset... addBAs) {
		mainBaseAsset = baseAsset;
		this.throttleTimeChangedListener = throttleTimeChangedListener;
		additionalBaseAssets = new HashMap<>();
		for(BaseAsset ba:addBAs) {
			// Stores, per extra asset, the value Future.getFutureForMarket returns; isInterested
			// compares a future's month index against it.
			additionalBaseAssets.put(ba, Future.getFutureForMarket(ba));
		}
		// Validation:
		Integer tcNumForAssetInt = tcNum.get(baseAsset);
		// With no configured count the error is reported and -1 is used, so isInterested returns
		// false for every tradable.
		if (tcNumForAssetInt == null) {
			PlatformUIUtils.reportErrorMsg("Please insert  to global properties value for parameter TCNumForThrottle for asset "+baseAsset.getName());
			tcNumForAssetInt = -1;
		}
		tcNumForAsset = tcNumForAssetInt;
		throttle = new TimeForEventsNumThrottleData<>(tcNumForAsset);
	}
	
	
    public boolean isInterested(Tradable tradable) {
    	return tcNumForAsset > 0 && tradable.isFuture() && (((Future)tradable).getBaseAsset() == mainBaseAsset || (additionalBaseAssets.containsKey(((Future)tradable).getBaseAsset()) && ((Future)tradable).getMonthSettings().getIndex()==additionalBaseAssets.get(((Future)tradable).getBaseAsset()).intValue()));
    }


	public void tradableChanged() {
		throttle.addEvent(new TimeForEventsNumThrottleEntry(MarketTimeManager.instance.getMarketTime()));

		// Equality, not at-least: notifications happen only while the throttle reports exactly the
		// configured count.
		if (throttle.getCurrentEventsNum() == tcNumForAsset) {
			long timeDiffInMillis = throttle.getTimeDiffInMillis();
			if (timeDiffInMillis != lastTimeDiffSent) {
				throttleTimeChangedListener.valueChanged(timeDiffInMillis);
				lastTimeDiffSent = timeDiffInMillis;
			}
		}
	}
}
