/*
 * Maps six base assets to a two-letter symbol and a market label, and builds the reverse
 * symbol-to-asset map at class load. Every instance reports futures and multi-leg support, and
 * never options or stocks.
 */
package com.dorrovan.mmm.api.nlx;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

import java.util.HashMap;
import java.util.Map;

public class NLXBaseAssetExtension implements BaseAssetExt {
	
	/**
	 * Entries put into nlxExtensions after class load do not reach nlxSymbolToBaseAsset.
	 */
	public static Map<BaseAsset, NLXBaseAssetExtension> nlxExtensions = new HashMap<BaseAsset, NLXBaseAssetExtension>();
	public static Map<String, BaseAsset> nlxSymbolToBaseAsset = new HashMap<String, BaseAsset>();
	static {
		nlxExtensions.put(TABaseAsset.GBL_NLX,  new NLXBaseAssetExtension("NU", "EUR"));
		nlxExtensions.put(TABaseAsset.GBM_NLX,  new NLXBaseAssetExtension("NB", "EUR"));
		nlxExtensions.put(TABaseAsset.GBS_NLX,  new NLXBaseAssetExtension("NS", "EUR"));
		nlxExtensions.put(TABaseAsset.EURIBOR_NLX,  new NLXBaseAssetExtension("NI", "EUR"));
		nlxExtensions.put(TABaseAsset.STERLING_NLX, new NLXBaseAssetExtension("NL", "UK"));
		nlxExtensions.put(TABaseAsset.GILT_NLX,  new NLXBaseAssetExtension("NR", "UK"));

		// The reverse map is filled from the forward one, so symbols must be unique. With a
		// duplicate symbol, only the asset iterated last, in HashMap order, would be kept.
		for(BaseAsset baseAsset : nlxExtensions.keySet())
			nlxSymbolToBaseAsset.put(nlxExtensions.get(baseAsset).symbol, baseAsset);
	}
	
	public final String symbol;
	public final String market;

	public NLXBaseAssetExtension(String symbol, String market){
		this.symbol = symbol;
		this.market = market;
	}
	
	@Override
	public boolean hasFutures() {
		return true;
	}

	@Override
	public boolean hasOptions() {
		return false;
	}

	@Override
	public boolean hasStocks() {
		return false;
	}

	@Override
	public boolean hasMultiLegs() {
		return true;
	}
}
