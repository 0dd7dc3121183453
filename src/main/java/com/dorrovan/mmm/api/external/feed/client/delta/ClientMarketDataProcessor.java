/*
 * Extends the FIX market-data processor and implements the monitorable-feed interface, so the
 * ConnectionMonitor singleton can hold it as a feed. Each instance registers itself with that
 * monitor while it is being constructed. The overridden status, ID, feed-type and subscription
 * methods return null or do nothing.
 */
package com.dorrovan.mmm.api.external.feed.client.delta;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;

public class ClientMarketDataProcessor extends AbstractMarketDataProcessor implements ConnectionMonitorableFeed {

	@Override
	public ConnectionStatus isValid() {
		// TODO implement
		return null;
	}
	
	@Override
	public String getID() {
		// TODO implement
		return null;
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		// TODO implement
		return null;
	}

	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		// TODO implement
	}

	
	/**
	 * Registration passes this during construction, before any subclass constructor body has run.
	 */
	public ClientMarketDataProcessor() {
		ConnectionMonitor.getInstance().addFeed(this);
	}
}
