/*
 * Attaches Liffe settings to a fixed set of TABaseAsset constants and builds a lookup from futures
 * symbol to base asset. decorate writes the shared liffeExt field of each constant, so it must run
 * before the extractor or anything else reads those fields. A global property chooses whether AEX
 * and CAC use the combined equity and index channel or their per-exchange index streams. The other
 * assets always use the fixed income or equity channel ids. The stream id sets and the map are
 * static and shared by all callers.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

public class LiffeBaseAssetsDecorator {

	/**
	 * The arguments are the fixed data, snapshot and high-low stream ids, in that order.
	 */
	public static LiffeStreamId equityAndIndexDerivativesStreamId = new LiffeStreamId(752,702,711);
	public static LiffeStreamId equityAndIndexDerivativesStreamIdOld = new LiffeStreamId(102,2,201);
	public static LiffeStreamId fixedIncomeStreamId = new LiffeStreamId(104,4,202);
	public static LiffeStreamId indexFuturesAmsterdam = new LiffeStreamId(772,722,711);
	public static LiffeStreamId indexOptionsAmsterdam = new LiffeStreamId(773,723,711);
	public static LiffeStreamId indexFuturesParis = new LiffeStreamId(779,729,711);
	public static LiffeStreamId indexOptionsParis = new LiffeStreamId(780,730,711);

	/**
	 * Keyed by futures symbol including its space padding, so "I  " maps to EURIBOR; filled only
	 * by decorate.
	 */
	public static Map<String, BaseAsset> symbolToBaseAssetMap = new HashMap<String, BaseAsset>();

	public static void decorate() {
		// Symbols are padded with spaces to three characters, and the float becomes the futures
		// liffeStep.
		TABaseAsset.EURIBOR.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("I  ", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.STERLING.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("L  ", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.GILTR.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("R  ", fixedIncomeStreamId, 0.01f), LiffeExchange.London);
		TABaseAsset.GILTG.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("G  ", fixedIncomeStreamId, 0.01f), LiffeExchange.London);
		TABaseAsset.GILTH.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("H  ", fixedIncomeStreamId, 0.01f), LiffeExchange.London);
		TABaseAsset.O.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("O  ", fixedIncomeStreamId, 0.01f), LiffeExchange.London);
		TABaseAsset.P.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("P  ", fixedIncomeStreamId, 0.01f), LiffeExchange.London);
		TABaseAsset.TWS.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("TWS", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.USO.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("USO", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.USP.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("USP", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.USW.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("USW", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.GBW.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("GBW", fixedIncomeStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.GBO.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("GBO", fixedIncomeStreamId, 0.01f), LiffeExchange.London);
		TABaseAsset.GBP.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("GBP", fixedIncomeStreamId, 0.01f), LiffeExchange.London);

		// Read once per decorate call, so the channel choice holds until decorate runs again.
		boolean useLiffeEquityChannel = GlobalProperties.getInstance().useLiffeEquityChannel();
		if(useLiffeEquityChannel){
			// AEX options also get the weekly products AX1, AX2, AX4 and AX5.
			TABaseAsset.AEX.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("FTI", equityAndIndexDerivativesStreamId, 0.01f),
					new LiffeOptionsExt("AEX", equityAndIndexDerivativesStreamId, 0.01f, 0.1f, "AX", new Integer[] {1,2,4,5}),
					LiffeExchange.Amsterdam);
			// CAC is the only asset here built with useSecurityID false.
			TABaseAsset.CAC.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("FCE", equityAndIndexDerivativesStreamId, 0.1f), 
					new LiffeOptionsExt("PXA", equityAndIndexDerivativesStreamId, 0.01f, 1f), LiffeExchange.Paris, false);
		}
		else{
			TABaseAsset.AEX.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("FTI", indexFuturesAmsterdam, 0.01f),
					new LiffeOptionsExt("AEX", indexOptionsAmsterdam, 0.01f, 0.1f, "AX", new Integer[] {1,2,4,5}),
					LiffeExchange.Amsterdam);
			TABaseAsset.CAC.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("FCE", indexFuturesParis, 0.1f), 
					new LiffeOptionsExt("PXA", indexOptionsParis, 0.01f, 1f), LiffeExchange.Paris, false);
		}
		TABaseAsset.MSCI_EUROPE_LIFFE.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("MPE", equityAndIndexDerivativesStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.MSCI_WORLD_LIFFE.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("MCN", equityAndIndexDerivativesStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.MSCI_EMERGING_LIFFE.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("MCQ", equityAndIndexDerivativesStreamId, 0.001f), LiffeExchange.London);
		TABaseAsset.FTSE.liffeExt = new LiffeBaseAssetExt(new LiffeFuturesExt("Z  ", equityAndIndexDerivativesStreamId, 0.1f), LiffeExchange.London);

		// Every constant with a Liffe extension is indexed, including any set outside this method.
		// A later constant with the same futures symbol replaces an earlier one, and calling
		// decorate again overwrites entries without clearing the map.
		for (TABaseAsset baseAsset : TABaseAsset.values()) {
			if(baseAsset.liffeExt != null) {
				symbolToBaseAssetMap.put(((LiffeBaseAssetExt)baseAsset.liffeExt).futuresExt.symbol, baseAsset);
			}
		}
	}
}
