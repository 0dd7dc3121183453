package com.dorrovan.mmm.modules.utils.machineLearning;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

/**
 * A predictor using a random forest.
 */
public interface RandomForestFuturePredictorIfc extends Predictor<Future, Double>{
	/**
	 * Returns the tradable this predictor tracks
	 *
	 * @return the tradable
	 */
	Tradable getTradable();
	void tradableChangedInner(Tradable t, BidAskChange bidAskChanged, BarakTimestamp timestamp);
	void tickerChangedInner(Ticker ticker);
	/**
	 * Limits the predictor supplies to callers; how they compare predictions against them is up to
	 * the caller.
	 */
	double getHuntThreshold();
	double getQuoteThreshold();
}
