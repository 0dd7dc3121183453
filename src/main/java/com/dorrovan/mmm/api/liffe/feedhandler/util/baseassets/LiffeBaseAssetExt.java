/*
 * Attaches Liffe futures and options settings, an exchange and a security-id flag to a base asset.
 * It reports which tradable types the asset supports according to which settings are present.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class LiffeBaseAssetExt implements BaseAssetExt {

	public final LiffeFuturesExt futuresExt;
	public final LiffeOptionsExt optionsExt;
	public final LiffeExchange exchange;
	public final boolean useSecurityID;

	/**
	 * The shorter constructors leave optionsExt null, which means no options, and default
	 * useSecurityID to true.
	 */
	public LiffeBaseAssetExt(LiffeFuturesExt futuresExt, LiffeExchange exchange) {
		this(futuresExt,null,exchange,true);
	}

	public LiffeBaseAssetExt(LiffeFuturesExt futuresExt, LiffeOptionsExt optionsExt, LiffeExchange exchange) {
		this(futuresExt,optionsExt,exchange,true);
	}

	public LiffeBaseAssetExt(LiffeFuturesExt futuresExt, LiffeExchange exchange, boolean useSecurityID) {
		this(futuresExt,null,exchange,useSecurityID);
	}

	public LiffeBaseAssetExt(LiffeFuturesExt futuresExt, LiffeOptionsExt optionsExt, LiffeExchange exchange, boolean useSecurityID) {
		this.futuresExt = futuresExt;
		this.optionsExt = optionsExt;
		this.exchange = exchange;
		this.useSecurityID = useSecurityID;
	}

	@Override
	public boolean hasFutures() {
		return futuresExt != null;
	}

	@Override
	public boolean hasOptions() {
		return optionsExt != null;
	}

	@Override
	public boolean hasStocks() {
		return false;
	}

	@Override
	public boolean hasMultiLegs() {
		// Multi-leg support follows futures, because spreads are built from the futures settings.
		return futuresExt != null;
	}

	public boolean has(TradableType tradableType) {
		switch(tradableType){

		case future: {
			return hasFutures();
		}
		case option: {
			return hasOptions();
		}
		case stock: {
			return hasStocks();
		}

		case multiLeg: {
			return hasMultiLegs();
		}
		}
		// Reached for any other TradableType value.
		return false;
	}

	/**
	 * Returns only the futures settings, for future and multiLeg. Options and every other type
	 * give null, so option handling reads optionsExt directly.
	 */
	public LiffeFuturesExt get(TradableType tradableType) {
		switch(tradableType){

		case future: 
		case multiLeg: {
			return futuresExt;
		}
		}
		return null;
	}
}
