/*
 * Stores the Bloomberg lookup strings for one base asset, layered on the flags kept by
 * BaseAssetExtImpl. The constructors chain from seven arguments to five to four and then to super,
 * each step setting more fields. Every field except underlyingStockId is public and mutable, and
 * the map and list start empty for each instance. Callers may fill them after construction.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExtImpl;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloombergExtension extends BaseAssetExtImpl {

	/**
	 * The only final field. Callers pass null, an empty string or an "... Equity" identifier.
	 */
	public final String underlyingStockId;
	public String indexQuery;
	public String futureIndexQuery;
	/**
	 * Filled only by the seven-argument constructor.
	 */
	public Map<OptionPeriodType, String> weeklyOptionsIndexQuery = new HashMap<OptionPeriodType, String>();
	public List<String> swapNotesQueries = new ArrayList<String>();
	
	public BloombergExtension(String underlyingStockId, boolean hasOptions, boolean hasFutures, boolean hasStocks) {
		// None of the constructors lets a caller set the fourth base-class flag; it is always
		// passed as false.
		super(hasOptions, hasFutures, hasStocks, false);
		this.underlyingStockId = underlyingStockId;
	}
	
	public BloombergExtension(String underlyingStockId, String indexQuery, boolean hasOptions, boolean hasFutures, boolean hasStocks) {
		this(underlyingStockId, hasOptions, hasFutures, hasStocks);
		this.indexQuery = indexQuery;
	}
	
	public BloombergExtension(String underlyingStockId, String indexQuery, String futureIndexQuery, String[] weeklyOptionsQueries, boolean hasOptions, boolean hasFutures, boolean hasStocks) {
		this(underlyingStockId, indexQuery, hasOptions, hasFutures, hasStocks);
		this.futureIndexQuery = futureIndexQuery;
		// The n-th weekly query belongs to the option period type with index n + 1
		for (int i = 0; i < weeklyOptionsQueries.length; i++) {
			// weeklyOptionsQueries must not be null, since reading .length would throw a
			// NullPointerException. With {"A","B"}, the map gets getByIndex(1) → "A Index" and
			// getByIndex(2) → "B Index".
			weeklyOptionsIndexQuery.put(OptionPeriodType.getByIndex(i + 1), weeklyOptionsQueries[i] + " Index");
		}
	}
	
}
