/*
 * A SivronFeedHandler variant that hands all of its constructor arguments to the parent unchanged
 * and differs only in reporting the SivronTest feed handler type.
 */
package com.dorrovan.mmm.api.sivron.feedhandler;

import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;

public class SivronTestFeedHandler extends com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler
{
	public SivronTestFeedHandler(TheOnlyTradingConnection tradingConnection,
			ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, SivronAgent sivronAgent) {
		super(tradingConnection, moduleManager, tradableGroups, sivronAgent);
	}

	/**
	 * This is the only override, so all behaviour apart from the reported type is inherited.
	 */
	@Override
	public FeedHandlerType getFeedHandlerType()
	{
		return FeedHandlerType.FeedHandlerTypeEnum.SivronTest;
	}

}
