/*
 * Records an MX base asset's future and option symbols, exchange code and owning TABaseAsset. It
 * reports which product kinds exist from which symbols are non-null, and multi-legs are reported
 * exactly when futures are.
 */
package com.dorrovan.mmm.api.mx.feedHandler.util.baseasset;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class MXBaseAssetExtension implements BaseAssetExt {
	private TABaseAsset baseAsset;
	private final String optionSymbol, futureSymbol;
	private String exchange;
	
	/**
	 * Takes the option symbol first, the reverse of the four-argument form, and leaves exchange
	 * and baseAsset null.
	 */
	public MXBaseAssetExtension(String optionSymbol, String futureSymbol) {
		this.optionSymbol = optionSymbol;
		this.futureSymbol = futureSymbol;
	}
	
	/**
	 * Takes the future symbol first and swaps the two symbols when delegating.
	 */
	public MXBaseAssetExtension(String futureSymbol, String optionSymbol, String exchange, TABaseAsset baseAsset) {
		this(optionSymbol, futureSymbol);
		this.exchange = exchange;
		this.baseAsset = baseAsset;
	}
	
	public String getOptionSymbol() { return optionSymbol; }
	public String getFutureSymbol() { return futureSymbol; }
	
	public TABaseAsset getBaseAsset() { return baseAsset; };

	@Override
	public boolean hasFutures() { return futureSymbol != null; }

	@Override
	public boolean hasOptions() { return optionSymbol != null; }

	@Override
	public boolean hasStocks() { return false; }

	@Override
	public boolean hasMultiLegs() { return hasFutures(); }
}
