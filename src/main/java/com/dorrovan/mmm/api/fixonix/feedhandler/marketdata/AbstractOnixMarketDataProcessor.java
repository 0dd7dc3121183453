/*
 * Gives every parse callback of OnixMarketDataProcessor an empty body, so a concrete processor
 * overrides only the message types it handles and still has to supply subscribeForMarketData
 * itself. The one callback with behaviour is the market data request reject, which is written to
 * the error log with the whole message.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.marketdata;

import biz.onixs.fix.parser.Message;

import org.apache.log4j.Logger;

public abstract class AbstractOnixMarketDataProcessor implements OnixMarketDataProcessor {

	private static final Logger log = Logger.getLogger(AbstractOnixMarketDataProcessor.class);

	@Override
	public void parseMarketDataSnapshotFullRefresh(Message message) {
	}

	@Override
	public void parseMarketDataIncrementalRefresh(Message message) {
	}

	@Override
	public void parseSecurityStatus(Message message) {
	}

	@Override
	public void parseQuote(Message message) {
	}

	@Override
	public void parseQuoteCancel(Message message) {
	}

	@Override
	public void parseTradingSessionStatus(Message message) {
	}

	@Override
	public void parseApplicationMessageRequestAcq(Message message) {
	}

	@Override
	public void parseIOIMessage(Message message) {
	}

	@Override
	public void parseMarketDataRequestReject(Message message) {
		// A reject is only logged here, with no retry or resubscription, so a subclass that must
		// react to a refused subscription has to override this method.
		log.error("Received MarketDataRequestReject message: " + message);
	}

	@Override
	public void parseMarketDataRequest(Message message) {
	}

	@Override
	public void parseNews(Message message) {
	}

	@Override
	public void parseNetworkCounterpartySystemStatusResponse(Message message) {
	}
}
