/*
 * Defines how a FIX resource's reference and market data is loaded and parsed, across QuickFIX/J
 * message types for FIX 4.2, 4.4 and 5.0. Each handler may let FieldNotFound escape when a message
 * lacks a required field.
 */
package com.dorrovan.mmm.api.fix.feedhandler.fixdata;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import quickfix.FieldNotFound;
import quickfix.fix42.Quote;
import quickfix.fix42.SecurityDefinition;
import quickfix.fix44.MarketDataSnapshotFullRefresh;
import quickfix.fix50.Message;
import quickfix.fix50.SecurityDefinitionUpdateReport;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityListUpdateReport;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionList;

public interface FixDataProcessor {
	/**
	 * Binds the processor to the resource it serves.
	 */
	public void initWithFixResource(AbstractFixResource fixResource);
	

	/**
	 * Starts the data load for the resource and reports completion to the listener. The predicate
	 * picks which tradable groups are included in security status requests.
	 */
	void requestFixData(AbstractFixResource fixResource, FixDataProcessListener fixDataProcessListener,Predicate<TradableGroup> includeInSecurityStatusRequest) throws Exception;

	void handleSecurityDefinitionMessage(final SecurityDefinition securityDefinition) throws FieldNotFound;
	void handleQuoteMessage(final Quote quote) throws FieldNotFound;
	void handleSecurityListMessage(final SecurityList securityList) throws FieldNotFound;
	void parseSecurityStatus(SecurityStatus msg) throws FieldNotFound;
	void handleSecurityDefinitionMessage(
			quickfix.fix50.SecurityDefinition reportedSecurityDefinition)
			throws FieldNotFound;
	
	void parseApplicationMessageRequestAcq(Message msg) throws FieldNotFound;
	void parseTradingSessionList(TradingSessionList msg) throws FieldNotFound;
	void parseSecurityDefinitionUpdateReport(
			SecurityDefinitionUpdateReport msg) throws FieldNotFound;
	void parseMarketDefinition(Message msg) throws FieldNotFound;
	void parseUserNotificationMessage(Message msg) throws FieldNotFound;
	void parseMarketData(MarketDataSnapshotFullRefresh reportedMarketData)
			throws FieldNotFound;
	void parseSecurityListUpdateReport(SecurityListUpdateReport msg)throws FieldNotFound;
	/**
	 * Tells whether data should come from an external source.
	 */
	boolean shouldLoadFromExternalSource();
}
