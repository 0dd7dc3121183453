/*
 * Gives MarketDataProcessor implementations a do-nothing default for each parse callback, so a
 * subclass overrides only the message types its feed sends. Messages routed here by the
 * feed-handler crackers are dropped unless a subclass overrides the matching method. The one
 * exception is the FIX 5.0 market-data request reject, which is logged as an error.
 * subscribeForMarketData is not implemented here, so concrete subclasses must provide it. The
 * protected QuotesManagerData instance belongs to each processor and is left for subclasses to
 * fill.
 */
package com.dorrovan.mmm.api.fix.feedhandler.marketdata;

import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManagerData;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataRequestReject;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.Quote;
import quickfix.fix42.QuoteCancel;
import quickfix.fix42.SecurityStatus;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.News;
import quickfix.fix50.IOI;
import quickfix.fix50.Message;
import quickfix.fix50.NetworkCounterpartySystemStatusResponse;
import quickfix.fix50.TradingSessionStatus;

public abstract class AbstractMarketDataProcessor implements MarketDataProcessor {

	/**
	 * Created once per processor instance at construction; nothing in this class reads or writes
	 * it, so it is state for subclasses.
	 */
	protected QuotesManagerData qmd = new QuotesManagerData();

	private static final Logger log = Logger.getLogger(AbstractMarketDataProcessor.class);

	/**
	 * Empty default: a FIX 4.2 snapshot reaching a subclass that does not override this is
	 * discarded without any trace.
	 */
	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound { }

	@Override
	public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound { }

	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound { }

	@Override
	public void parseQuote(Quote message) throws FieldNotFound { }

	@Override
	public void parseQuoteCancel(QuoteCancel message) throws FieldNotFound { }

	@Override
	public void parseSecurityStatus(quickfix.fix50.SecurityStatus message) throws FieldNotFound { }

	@Override
	public void parseMarketData(quickfix.fix44.MarketDataSnapshotFullRefresh message) throws FieldNotFound { }

	@Override
	public void parseMarketData(quickfix.fix50.MarketDataSnapshotFullRefresh message) throws FieldNotFound { }

	@Override
	public void parseMarketData(quickfix.fix44.MarketDataIncrementalRefresh message) throws FieldNotFound { }

	@Override
	public void parseMarketData(quickfix.fix50.MarketDataIncrementalRefresh message) throws FieldNotFound { }

	@Override
	public void parseTradingSessionStatus(TradingSessionStatus message) throws FieldNotFound { }

	@Override
	public void parseApplicationMessageRequestAcq(Message message) throws FieldNotFound { }

	@Override
	public void parseIOIMessage(IOI message) throws FieldNotFound { }

	@Override
	public void parseMarketDataRequestReject(MarketDataRequestReject message) throws FieldNotFound { }

	@Override
	public void parseMarketDataRequestReject(quickfix.fix44.MarketDataRequestReject message) throws FieldNotFound { }

	/**
	 * Only default with a side effect; the FIX 4.2 and 4.4 reject overloads above drop the
	 * message, whereas this one logs it in full at error level.
	 */
	@Override
	public void parseMarketDataRequestReject(quickfix.fix50.MarketDataRequestReject message) throws FieldNotFound {
		log.error("Received MarketDataRequestReject message: " + message);
	}

	@Override
	public void parseMarketDataRequest(MarketDataRequest message) throws FieldNotFound { }

	@Override
	public void parseMarketData(News message) throws FieldNotFound { }

	@Override	
	public void parseQuote(quickfix.fix44.Quote message) throws FieldNotFound { }

	@Override
	public void parseNetworkCounterpartySystemStatusResponse(NetworkCounterpartySystemStatusResponse message) throws FieldNotFound { }

}
