/*
 * Builds the Liffe per-contract extension for futures, options and spreads from the Liffe settings
 * attached to each contract's base asset. Each contract gets a new LiffeTradableExt whose product
 * id is the snapshot stream id of the futures or options settings. The base assets must therefore
 * be decorated before any extraction, or the casts and field reads fail.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class LiffeTradableExtExtractor implements TradableExtExtractor {

	/**
	 * Shared stateless instance; the constructor is private.
	 */
	public static final LiffeTradableExtExtractor extractor = new LiffeTradableExtExtractor();

	private LiffeTradableExtExtractor() {
	}

	@Override
	public TradableExt extractFutExt(Contract future) {
		LiffeBaseAssetExt baseAssetExt = (LiffeBaseAssetExt) ((TABaseAsset) future.baseAsset).liffeExt;
		return new LiffeTradableExt(getProductId(baseAssetExt, TradableType.future), baseAssetExt);
	}

	@Override
	public TradableExt extractOptExt(Contract option) {
		LiffeBaseAssetExt baseAssetExt = (LiffeBaseAssetExt) ((TABaseAsset) option.baseAsset).liffeExt;
		return new LiffeTradableExt(getProductId(baseAssetExt, TradableType.option), baseAssetExt);
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract spread) {
		// Spreads use the futures stream, so their product id matches that of the outright futures
		// on the same base asset.
		LiffeBaseAssetExt baseAssetExt = (LiffeBaseAssetExt) ((TABaseAsset) spread.baseAsset).liffeExt;
		return new LiffeTradableExt(getProductId(baseAssetExt, TradableType.future), baseAssetExt);
	}


	/**
	 * For example, a EURIBOR future reads fixedIncomeStreamId, whose snapshot id is 4. Types that
	 * are neither future nor option give 0.
	 */
	private int getProductId(LiffeBaseAssetExt baseAssetExt, TradableType tradableType) {
		int productId = 0;
		if(tradableType.isFuture()) {
			productId = baseAssetExt.futuresExt.streamId.snapshotStreamId;
		}
		else if(tradableType.isOption()) {
			productId = baseAssetExt.optionsExt.streamId.snapshotStreamId;
		}
		return productId;
	}
}
