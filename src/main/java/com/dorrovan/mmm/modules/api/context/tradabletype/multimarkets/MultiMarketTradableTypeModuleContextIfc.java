/*
 * Lookup of the feed handler and OMS by tradable type, implemented by the multi-market stock,
 * option and future contexts.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;

public interface MultiMarketTradableTypeModuleContextIfc {

	public FeedHandler getFeedHandler(TradableType tType);

	public OMS getOMS(TradableType tType);

}
