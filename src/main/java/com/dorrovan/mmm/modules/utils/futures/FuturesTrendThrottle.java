/*
 * Extends the noise throttle with a market trend. Each ticker that has an aggressor side adds its
 * amount times the side's multiplier to a running total. Each tradable change drops tickers older
 * than the throttle's oldest active event, subtracting their share. The listener hears every
 * ticker-driven change and each change caused by pruning.
 */
package com.dorrovan.mmm.modules.utils.futures;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

public class FuturesTrendThrottle extends FuturesNoiseThrottle {
	private ValueChangeListener<Integer> marketTrendChangedListener;
	private Header<Ticker> tickerHeader;
	private int trend = 0;
	
	public FuturesTrendThrottle(BaseAsset baseAsset, ValueChangeListener<Integer> trendChangedListener, BaseAsset... addBAs) {
		// Passes a time listener that ignores every value, so only trend changes are reported.
		this(baseAsset, new ValueChangeListener<Long>() {
			@Override
			public void valueChanged(Long timeDiffInMillis) {}	
		}, trendChangedListener, addBAs);
	}

	public FuturesTrendThrottle(BaseAsset baseAsset, ValueChangeListener<Long> timeChangedListener, ValueChangeListener<Integer> trendChangedListener, BaseAsset... addBAs) {
		super(baseAsset, timeChangedListener, addBAs);
		setListener(trendChangedListener);
		tickerHeader = new Header<>();
	}

	public void setListener(ValueChangeListener<Integer> listener) {
		this.marketTrendChangedListener = listener;
	}

	@Override
	public void tradableChanged() {
		super.tradableChanged();
		updateTickers();
	}

	public void tickerChanged(Ticker ticker) {
		// Tickers without an aggressor side are neither stored nor counted, so the pruning loop
		// can use aggSide without a null check.
		if (ticker.aggSide != null) {
			tickerHeader.addLast(ticker);
			trend+= ticker.getAmount()*ticker.aggSide.getMult();
			marketTrendChangedListener.valueChanged(this.trend);
		}
	}

	private void updateTickers() {
		long oldestActiveEvent = throttle.getOldestActiveEntry();
		int oldTrend = this.trend;
		// Drop tickers older than the oldest event still inside the throttle window
		for (Node<Ticker> node = this.tickerHeader.next(); node.isNotHeader(); node = node.next()) {
			Ticker ticker = node.value;
			// Tickers are appended in arrival order, so the first one not older than the cutoff
			// ends the walk. For example, amounts 3 and 2 with multipliers 1 and -1 give a trend
			// of 1, and pruning the first leaves -2.
			if (ticker.getTimeInMillis() < oldestActiveEvent) {
				this.trend -= ticker.getAmount()*ticker.aggSide.getMult();
				node.remove();
			} else {
				break;
			}
		}
		if (oldTrend != this.trend) {
			this.marketTrendChangedListener.valueChanged(this.trend);
		}
	}

	/**
	 * @return the market trend
	 */
	public int getTrend() {
		return trend;
	}
	
	/* -  - - -- - --- - To be used for debug */
	@SuppressWarnings("unused")
	private boolean validateCalculation() {
		// Recomputes the sum from the stored tickers; a mismatch means the incremental trend has
		// drifted from them.
		return checkTrend() == this.trend; 
	}

	private int checkTrend() {
		int trendChk = 0;
		
		for (Node<Ticker> node = this.tickerHeader.next(); node.isNotHeader(); node = node.next()) {
			Ticker ticker = node.value;
			if (ticker.aggSide != null) {
				trendChk+= ticker.getAmount()*ticker.aggSide.getMult();
			}
		}
		return trendChk;
	}
}
