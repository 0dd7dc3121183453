/*
 * Shared stateless extractor that fetches the InteractiveData extension of a contract's base asset
 * and returns the tradable extension held for futures, options or spreads. Each method casts that
 * extension to IDBaseAssetExt. A base asset carrying another extension type under the
 * InteractiveData key fails with ClassCastException.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;

public class IDTradableExtExtractor implements TradableExtExtractor
{
	/**
	 * The constructor is private, so this field is the only instance.
	 */
	public static final IDTradableExtExtractor extractor = new IDTradableExtExtractor();

	private IDTradableExtExtractor()
	{
	}

	@Override
	public TradableExt extractFutExt(Contract contract)
	{
		return ((IDBaseAssetExt) contract.baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData)).futuresExt.tradableExt;
	}

	@Override
	public TradableExt extractOptExt(Contract contract)
	{
		return ((IDBaseAssetExt) contract.baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData)).optionsExt.tradableExt;
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract)
	{
		return ((IDBaseAssetExt) contract.baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData)).spreadExt.tradableExt;
	}
}
