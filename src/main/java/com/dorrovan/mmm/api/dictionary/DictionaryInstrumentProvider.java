/*
 * Collects the instruments to follow and turns them into market registrations and resolved
 * tradables. register records future and option base assets with an integer index, while stock
 * identifiers are added directly to the public stocks list. createRegistration builds a set of
 * tradable groups from these lists on each call. retrieveTradableA resolves the same lists into
 * Tradable objects through a MarketsManager and keeps the result once it is non-empty, so
 * registrations made after the first successful retrieval are not reflected.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.Pair;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DictionaryInstrumentProvider {

	/**
	 * Identifiers looked up by retrieveTradableByIsin: stocks match on ISIN, other tradables on
	 * id.
	 */
	public final List<String> stocks = new ArrayList<String>();
	private List<Pair<BaseAsset, Integer>> optionsAssets = new ArrayList<>();
	private List<Pair<BaseAsset, Integer>> futuresAssets = new ArrayList<>();
	private List<Tradable> tradables = new ArrayList<>();
	
	public Set<TradableGroup> createRegistration() {
		ImmutableSet.Builder<TradableGroup> builder = ImmutableSet.builder();
		final ArrayList<String> xetras = Lists.newArrayList(this.stocks.iterator());
		final String[] tradableIdsArray = xetras.toArray(new String[xetras.size()]);
		// The stock group is added only when at least one identifier is listed.
		if(tradableIdsArray.length > 0) {
			builder.add(new CustomStocksIdGroup(tradableIdsArray));
		}
		
		//add futures
		List<Pair<BaseAsset, Integer>> futures = Lists.newArrayList(this.futuresAssets.iterator());
		for (final Pair<BaseAsset, Integer> pair : futures) {
			builder.add(new FutureGroup(pair.getFirst(), new MonthSettingsImpl(pair.getSecond())));
		}
		
		List<Pair<BaseAsset, Integer>> options = Lists.newArrayList(this.optionsAssets.iterator());
		for (final Pair<BaseAsset, Integer> pair : options) {
			// The third argument is true only for a positive index, so index 0 passes false.
			builder.add(new OptionsGroup(pair.getFirst(), new MonthSettingsImpl(pair.getSecond()), pair.getSecond() > 0));
		}	
		return builder.build();
	}
	
	public List<Tradable> retrieveTradableA(final MarketsManager marketsManager) {
		// The cache fills only when empty; with nothing registered, each call rebuilds and returns
		// the same empty list.
		if(this.tradables.size() == 0) {
			
			for (final Pair<BaseAsset, Integer> pair : this.futuresAssets) {
				
				// Order in the result is futures, then stocks, then options.
				this.tradables.add(marketsManager.getFutureMarket(pair.getFirst()).getFuture(pair.getSecond()));
			}
			
			for(final String isin : this.stocks){
				this.tradables.add(retrieveTradableByIsin(marketsManager, isin));
			}
			
			for (final Pair<BaseAsset, Integer> pair : this.optionsAssets) {
				// Options add every tradable of the base asset's options market; the stored index
				// is not used here.
				this.tradables.addAll(marketsManager.getOptionsMarket(pair.getFirst()).getAllTradables());
			}
		}
		
		return this.tradables;
	}

	
	/**
	 * Linear scan of every tradable; the first match wins, and no match throws a fatal
	 * PlatformException.
	 */
	private Tradable retrieveTradableByIsin(MarketsManager marketsManager, String tradableId) {
		
		Collection<Tradable> allTradables = marketsManager.getMasterOfTradables().getAllTradables();
		
		for(Tradable tradable : allTradables){
			if (tradable instanceof Stock) {
				if (tradableId.equals(((Stock) tradable).getIsin())) {
					return tradable;
				}
			} else if (tradableId.equals(tradable.getId())) {
				return tradable;
			}
		}
		
		throw new PlatformException("Error in Asset configuration", ExceptionSeverity.fatal);
	}

	/**
	 * Same scan as retrieveTradableByIsin, except stocks match on their id rather than their ISIN.
	 */
	private Tradable retrieveTradableById(MarketsManager marketsManager, String tradableId) {
		
		Collection<Tradable> allTradables = marketsManager.getMasterOfTradables().getAllTradables();
		
		for(Tradable tradable : allTradables){
			if (tradable instanceof Stock) {
				if (tradableId.equals(((Stock) tradable).getId())) {
					return tradable;
				}
			} else if (tradableId.equals(tradable.getId())) {
				return tradable;
			}
		}
		
		throw new PlatformException("Error in Asset configuration", ExceptionSeverity.fatal);
	}

	/**
	 * Only future and option types are recorded; every other type falls to the empty default and
	 * is dropped, and tradableId is not stored.
	 */
	public void register(final TradableType type, final TABaseAsset baseAsset, final String tradableId, final int index) {
		switch (type) {
			case future:
				
				this.futuresAssets.add(new Pair<BaseAsset, Integer>(baseAsset, index));
				break;
			case option:
				this.optionsAssets .add(new Pair<BaseAsset, Integer>(baseAsset, index));
				break;
			default : 
		}
		
	}

	/**
	 * Returns the live list, so a caller's changes affect later registration and retrieval.
	 */
	public List<Pair<BaseAsset, Integer>> getOptionsAssets() {
		return this.optionsAssets;
	}

	public List<Pair<BaseAsset, Integer>> getFuturesAssets() {
		return this.futuresAssets;
	}



}
