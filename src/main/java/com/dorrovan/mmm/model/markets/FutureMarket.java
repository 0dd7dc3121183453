/*
 * Keeps the futures of one base asset on top of the generic tradable registry, indexed by month
 * index beside per-index month settings. register stores each future in the parent registry and in
 * the index map, and tracks the highest index. initialize then chains the futures into prev/next
 * links in index order, so futures registered afterwards stay unlinked. Lookups work by index, by
 * month name and year, or through the month definitions.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.gen.util.feed.ImpliedCalculator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FutureMarket extends TradableRegistryImpl<Future> {

	private final BaseAsset baseAsset;
	private final MarketsManager marketsManager;
	private final Map<Integer, Future> futuresMapping = new HashMap<>();
	private final Map<Integer, MonthSettingsImpl> monthMapping = new HashMap<>();
	/**
	 * Highest month index registered so far; at -1 the loop in initialize does not run.
	 */
	private int maxIndex = -1;
	public ImpliedCalculator impliedCalculator = null;

	public FutureMarket(TradableRegistry<Tradable> masterOfTradables, BaseAsset baseAsset, MarketsManager marketsManager) {
		super(masterOfTradables);
		this.baseAsset = baseAsset;
		this.marketsManager = marketsManager;
	}

	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	public void addMonthDefinition(MonthSettingsImpl monthSettings) {
		monthMapping.put(monthSettings.getIndex(), monthSettings);
	}

	public Future getFuture(int index) {
		return futuresMapping.get(Integer.valueOf(index));
	}

	public MonthSettingsImpl getMonthSettings(int index) {
		return monthMapping.get(Integer.valueOf(index));
	}

	public boolean containsFutureForMonth(int index) {
		// Answers from the month definitions, not from registered futures, so it can be true
		// before any future exists for that index.
		return monthMapping.containsKey(index);
	}

	public Collection<Future> getFutures() {
		// The returned collection is a live view of the index map.
		return futuresMapping.values();
	}

	private boolean initialized = false;

	/**
	 * Links the registered futures to their neighbours in month index order.
	 */
	public void initialize() {

		Future prevFuture = null;
		// Indices without a future are skipped, so futures at 0, 2 and 3 link 0 with 2, then 2
		// with 3; the first gets no previous link and the last no next link.
		for (int i = 0; i <= maxIndex; i++) {
			Future future = futuresMapping.get(Integer.valueOf(i));
			if (future != null) {
				future.prevFut = prevFuture;
				if (prevFuture != null) {
					prevFuture.nextFut = future;
				}
				prevFuture = future;
			}
		}
		this.initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void register(String id, Future future) {
		super.register(id, future);
		addFuture(future);
	}

	private void addFuture(Future future) {
		// A future whose index is already mapped replaces the earlier one in this map.
		futuresMapping.put(future.getMonthSettings().getIndex(), future);
		if (future.getMonthSettings().getIndex() > maxIndex) {
			maxIndex = future.getMonthSettings().getIndex();
		}
	}

	public int getFuturesCount() {
		return futuresMapping.size();
	}

	public Future getFutureForMonthAndYear(String month, int year) {
		// Linear scan that returns the first match in map order, or null.
		for (Future future : getFutures()) {
			if (future.getMonthSettings().getMonth().equals(month) && (future.getYear() == year)) {
				return future;
			}
		}
		return null;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	public MarketsManager getMarketsManager() {
		return marketsManager;
	}
}
