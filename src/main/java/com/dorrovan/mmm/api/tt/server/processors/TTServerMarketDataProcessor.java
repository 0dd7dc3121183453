/*
 * Routes server-side feed messages to the TTSubscriptionServer: full snapshots, incremental
 * refreshes and security statuses are keyed by a TTInstrument built from security ID, exchange and
 * symbol, and rejects are passed straight on. subscribeForMarketData does nothing, so only
 * messages that arrive are handled, and server must be assigned before the first one.
 */
package com.dorrovan.mmm.api.tt.server.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.tt.model.TTInstrument;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServer;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.Symbol;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataRequestReject;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityStatus;

public class TTServerMarketDataProcessor extends AbstractMarketDataProcessor {

	private static final Logger log = Logger.getLogger(TTServerMarketDataProcessor.class);
	
	public TTSubscriptionServer server = null;

	//===========================================================================
	// Overridden
	//===========================================================================

	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		// Don't handle the subscription request from anyone
	}

	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
		// Each getter throws FieldNotFound if its tag is absent; the snapshot itself is forwarded
		// unchanged.
		String securityId = message.getSecurityID().getValue();
		String exchange = message.getSecurityExchange().getValue();
		String symbol = message.getSymbol().getValue();
		server.sendMarketFullRefreshToClients(new TTInstrument(securityId, exchange, symbol), message);
	}

	@Override
	public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound {
		// Empty group instance that getGroup fills in with the first entry's fields.
		MarketDataIncrementalRefresh.NoMDEntries group = new MarketDataIncrementalRefresh.NoMDEntries();
		int groupsNum = message.getNoMDEntries().getValue();
		// With no entries there is no instrument to route by, so the message is dropped.
		if (groupsNum == 0) {
			return;
		}

		// Group indexes start at 1; the whole message is routed by the first entry's instrument,
		// and any entries for other instruments travel with it.
		message.getGroup(1, group);
		String securityId = group.getSecurityID().getValue();
		String exchange = group.getSecurityExchange().getValue();
		String symbol = group.getSymbol().getValue();
		server.sendMarketIncrementalRefreshToClients(new TTInstrument(securityId, exchange, symbol), message);
	}

	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
		// isSetField checks keep a missing tag from throwing FieldNotFound and turn it into null.
		String securityId = message.isSetField(SecurityID.FIELD) ? message.getSecurityID().getValue() : null;
		String exchange = message.isSetField(SecurityExchange.FIELD) ? message.getSecurityExchange().getValue() : null;
		String symbol = message.isSetField(Symbol.FIELD) ? message.getSymbol().getValue() : null;
		// The warning does not stop the message: it is still forwarded with a key that may hold
		// nulls.
		if (securityId == null || exchange == null || symbol == null) {
			log.warn("Received security status with missing details: " + message);
		}

		server.sendSecurityStatusToClients(new TTInstrument(securityId, exchange, symbol), message);
	}

	@Override
	public void parseMarketDataRequestReject(MarketDataRequestReject message) throws FieldNotFound {
		server.handleMarketDataRequestReject(message);
	}

}
