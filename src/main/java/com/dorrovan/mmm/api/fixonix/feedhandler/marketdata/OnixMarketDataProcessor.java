/*
 * Contract between the message cracker and a market data handler: subscribeForMarketData starts
 * subscriptions on a resource using a predicate over tradables, and each parse method receives one
 * inbound message that the cracker has already routed by its type.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.marketdata;

import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.AbstractOnixResource;

import quickfix.FieldNotFound;

public interface OnixMarketDataProcessor{

		void subscribeForMarketData(AbstractOnixResource fixResource, Predicate<Tradable> predicate);
		
		void parseMarketDataSnapshotFullRefresh(Message message);
		
		void parseMarketDataIncrementalRefresh(Message message);
		
		void parseSecurityStatus(Message message);
		
		void parseQuote(Message message);
		
		void parseQuoteCancel(Message message);

		void parseTradingSessionStatus(Message message);
		
		void parseApplicationMessageRequestAcq(Message message);
		
		void parseIOIMessage(Message message);
		
		void parseMarketDataRequestReject(Message message);

		void parseMarketDataRequest(Message message);
		
		/**
		 * Only this method declares the QuickFIX FieldNotFound checked exception even though it
		 * takes an OnixS message; the abstract base implementation leaves the throws clause off.
		 */
		void parseNews(Message message) throws FieldNotFound;
		
		void parseNetworkCounterpartySystemStatusResponse(Message message);

}
