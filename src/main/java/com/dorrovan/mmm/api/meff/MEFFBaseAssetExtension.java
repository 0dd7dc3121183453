/*
 * Holds the MEFF symbols and product codes of each supported base asset and builds static lookups
 * between them when the class loads. Each asset's option, future and spread symbols and products
 * are registered by type, giving symbol to asset, product to asset, and asset to symbol maps keyed
 * by TradableType. The has methods read which symbols are set, so a null symbol means that kind of
 * instrument is not offered for the asset. The maps are filled once in the static block and read
 * directly by other code.
 */
package com.dorrovan.mmm.api.meff;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

public class MEFFBaseAssetExtension implements BaseAssetExt {
	
	public static Map<BaseAsset, MEFFBaseAssetExtension> MEFFExtensions = new HashMap<BaseAsset, MEFFBaseAssetExtension>();
	public static Map<String, Map<TradableType, BaseAsset>> symbolToBaseAsset = new HashMap<String, Map<TradableType,BaseAsset>>();
	public static Map<String, Map<TradableType, BaseAsset>> productToBaseAsset = new HashMap<String, Map<TradableType,BaseAsset>>();
	public static Map<BaseAsset, Map<TradableType, String>> baseAssetToSymbolMap = new HashMap<BaseAsset, Map<TradableType,String>>();
	
	static {
		// IBEX35MINI spreads are switched off whenever IBEX35DIV's id is among the configured base
		// assets.
		boolean useIBEX35MINISpreads = true;
		for (int i: GlobalProperties.getInstance().getBaseAssets()){
			if (i == TABaseAsset.IBEX35DIV.getPegasusId()){
				useIBEX35MINISpreads = false;
				break;
			}
		}
		// Argument order is option symbol, future symbol, spread symbol, option product, future
		// product, spread product and, in the longer constructor, a style symbol.
		MEFFExtensions.put(TABaseAsset.IBEX35, new MEFFBaseAssetExtension("FIEM", "FIE", "FIE", "OIBXM", "FIBX", "TIBX"));
		MEFFExtensions.put(TABaseAsset.IBEX35MINI, new MEFFBaseAssetExtension(null, "FIEM", useIBEX35MINISpreads?"FIEM":null, null, "FIBXM", useIBEX35MINISpreads?"TIBXM":null));
		MEFFExtensions.put(TABaseAsset.IBEX35DIV, new MEFFBaseAssetExtension(null, "IBH", null, null, "FIBXD", null));
		MEFFExtensions.put(TABaseAsset.SAN, new MEFFBaseAssetExtension("SAN", null, null, "OSTCK", null, null, "AM"));
		MEFFExtensions.put(TABaseAsset.BBVA, new MEFFBaseAssetExtension("BBVA", null, null, "OSTCK", null, null, "AM"));
		MEFFExtensions.put(TABaseAsset.TEF, new MEFFBaseAssetExtension("TEF", null, null, "OSTCK", null, null, "AM"));
		MEFFExtensions.put(TABaseAsset.CABK, new MEFFBaseAssetExtension("CABK", null, null, "OSTCK", null, null, "AM"));
		
		// Shared symbols end up in one inner map: FIEM holds option for IBEX35 and future and
		// multiLeg for IBEX35MINI, and FIE holds future and multiLeg for IBEX35.
		for (BaseAsset ba: MEFFExtensions.keySet()){
			MEFFBaseAssetExtension ext = MEFFExtensions.get(ba);
			put(ext.getOptionSymbol(), ext.optionProduct, TradableType.option, ba);
			put(ext.getFutureSymbol(), ext.futureProduct, TradableType.future, ba);
			put(ext.getSpreadSymbol(), ext.spreadProduct, TradableType.multiLeg, ba);
		}
	}
	
	/**
	 * Null symbols and products are stored under the HashMap null key, so all assets lacking a
	 * symbol of one type share one entry and only the last one put survives. The same holds for
	 * OSTCK, which four stock assets share as their option product.
	 */
	private static void put(String symbol, String product, TradableType type, BaseAsset ba){
		Map<TradableType, BaseAsset> map = symbolToBaseAsset.get(symbol);
		if (map == null){
			map = new HashMap<TradableType, BaseAsset>();
			symbolToBaseAsset.put(symbol, map);
		}
		map.put(type, ba);
		Map<TradableType, String> map1 = baseAssetToSymbolMap.get(ba);
		if (map1 == null){
			map1 = new HashMap<TradableType, String>();
			baseAssetToSymbolMap.put(ba, map1);
		}
		map1.put(type, symbol);
		Map<TradableType, BaseAsset> map2 = productToBaseAsset.get(product);
		if (map2 == null){
			map2 = new HashMap<TradableType, BaseAsset>();
			productToBaseAsset.put(product, map2);
		}
		map2.put(type, ba);
	}
	
	private final String optionSymbol;
	private final String futureSymbol;
	private final String spreadSymbol;
	private final String styleSymbol;
	public final String optionProduct;
	public final String futureProduct;
	public final String spreadProduct;

	public MEFFBaseAssetExtension(String optionSymbol, String futureSymbol, String spreadSymbol, String optionProduct, String futureProduct, String spreadProduct) {
		this(optionSymbol, futureSymbol, spreadSymbol, optionProduct, futureProduct, spreadProduct, null);
	}
	
	public MEFFBaseAssetExtension(String optionSymbol, String futureSymbol, String spreadSymbol, String optionProduct, String futureProduct, String spreadProduct, String styleSymbol) {
		this.optionSymbol = optionSymbol;
		this.futureSymbol = futureSymbol;
		this.spreadSymbol = spreadSymbol;
		this.optionProduct = optionProduct;
		this.futureProduct = futureProduct;
		this.spreadProduct = spreadProduct;
		this.styleSymbol = styleSymbol;
	}
	
	public String getOptionSymbol() {
		return optionSymbol;
	}

	public String getFutureSymbol() {
		return futureSymbol;
	}
	
	public String getSpreadSymbol() {
		return spreadSymbol;
	}
	
	public String getOptionStyleSymbol() {
		return styleSymbol;
	}
	
	@Override
	public boolean hasFutures() {
		return futureSymbol != null;
	}

	@Override
	public boolean hasOptions() {
		return optionSymbol != null;
	}

	@Override
	public boolean hasStocks() {
		// Always false, so no asset here offers stocks.
		return false; // meff doesnt trade stocks
	}
	
	@Override
	public boolean hasMultiLegs(){
		return spreadSymbol != null;
	}

}
