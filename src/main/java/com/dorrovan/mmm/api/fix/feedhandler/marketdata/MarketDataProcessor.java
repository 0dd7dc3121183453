/*
 * Contract for the component that receives decoded market-data messages from the FIX 4.2, 4.4 and
 * 5.0 feed-handler crackers. Overloads with the same name are told apart by the QuickFIX package
 * of their parameter, so each cracker binds at compile time to the overload for its own version's
 * message class. subscribeForMarketData starts the flow through a FIX resource, with a filter over
 * tradables. Every parse method may throw FieldNotFound, which the crackers' onMessage methods let
 * propagate.
 */
package com.dorrovan.mmm.api.fix.feedhandler.marketdata;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;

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

public interface MarketDataProcessor {

	/**
	 * The only method that AbstractMarketDataProcessor leaves without a default; it takes the
	 * resource to work through together with a predicate over tradables.
	 */
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> subscriptionFilter);

	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound;

	public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound;

	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound;

	public void parseQuote(Quote message) throws FieldNotFound;	

	public void parseQuoteCancel(QuoteCancel message) throws FieldNotFound;		

	public void parseSecurityStatus(quickfix.fix50.SecurityStatus message) throws FieldNotFound;

	public void parseMarketData(quickfix.fix44.MarketDataSnapshotFullRefresh message) throws FieldNotFound;

	public void parseMarketData(quickfix.fix50.MarketDataSnapshotFullRefresh message) throws FieldNotFound;

	public void parseMarketData(quickfix.fix44.MarketDataIncrementalRefresh message) throws FieldNotFound;	

	public void parseMarketData(quickfix.fix50.MarketDataIncrementalRefresh message) throws FieldNotFound;

	public void parseTradingSessionStatus(TradingSessionStatus message) throws FieldNotFound;

	/**
	 * Fed by the FIX 5.0 cracker for messages whose MsgType is BX, which that cracker routes by
	 * hand in crack50 rather than by message class.
	 */
	public void parseApplicationMessageRequestAcq(Message message) throws FieldNotFound;

	public void parseIOIMessage(IOI message) throws FieldNotFound;

	public void parseMarketDataRequestReject(MarketDataRequestReject message) throws FieldNotFound;

	public void parseMarketDataRequestReject(quickfix.fix44.MarketDataRequestReject message) throws FieldNotFound;

	public void parseMarketDataRequestReject(quickfix.fix50.MarketDataRequestReject message) throws FieldNotFound;

	public void parseMarketDataRequest(MarketDataRequest message) throws FieldNotFound;

	public void parseMarketData(News message) throws FieldNotFound;

	public void parseQuote(quickfix.fix44.Quote message) throws FieldNotFound;

	public void parseNetworkCounterpartySystemStatusResponse(NetworkCounterpartySystemStatusResponse message) throws FieldNotFound;

}
