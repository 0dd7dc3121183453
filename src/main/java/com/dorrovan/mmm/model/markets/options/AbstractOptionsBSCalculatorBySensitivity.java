/*
 * On each tradable change, passes the event to a static listener set shared by all instances. Once
 * the options market is initialized, it also queues a recalculation over every non-null strike
 * group on one background thread. Subclasses supply the calculation for a single strike group.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractOptionsBSCalculatorBySensitivity implements TradableChangeListener {

	/**
	 * Static, so events from every calculator instance reach the same listeners.
	 */
	public static final TradableChangeListeners tradableChangeListeners = new TradableChangeListeners();
	
	/**
	 * Public, static and non-final: read from properties once at class load, but it can be
	 * reassigned at run time.
	 */
	public static float BSSensitivityValue = GlobalProperties.getInstance().calcBSSensitivityValue();

	/**
	 * One thread per instance, so passes for a market run one at a time in submission order; each
	 * change queues a full pass, and passes are not merged.
	 */
	private final ExecutorService calcExecutor = Executors.newFixedThreadPool(1);
	
	protected final OptionsMarket optionsMarket;
	
	public AbstractOptionsBSCalculatorBySensitivity(OptionsMarket optionsMarket) {
		this.optionsMarket = optionsMarket;
	}
	
	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		tradableChangeListeners.tradableChanged(tradable, bidAskChange, timestamp);
		if (optionsMarket.isInitialized()) {
			// The returned Future is not kept, so an exception from calcOptionsBS ends that pass
			// without reaching the caller.
			calcExecutor.submit(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (StrikeGroup strikeGroup : optionsMarket.getStrikeGroups()) {
						if (strikeGroup != null) {
							calcOptionsBS(strikeGroup);
						}
					}
					return null;
				}
			});
		}
	}
	
	protected abstract void calcOptionsBS(StrikeGroup strikeGroup); 
}
