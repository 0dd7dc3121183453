/*
 * Gives FixDataProcessor implementations do-nothing defaults for every message callback, so a
 * subclass overrides only the messages its venue sends. requestFixData stays abstract, so each
 * subclass must say how it loads its data.
 */
package com.dorrovan.mmm.api.fix.feedhandler.fixdata;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;

import org.apache.log4j.Logger;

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

public abstract class AbstractFixDataProcessor implements FixDataProcessor {

	private static final Logger log = Logger
			.getLogger(AbstractFixDataProcessor.class);
	
	/**
	 * Keeps no reference to the resource by default.
	 */
	@Override
	public void initWithFixResource(AbstractFixResource fixResource) {
		
	}
	

	@Override
	public void handleSecurityDefinitionMessage(SecurityDefinition securityDefinition) throws FieldNotFound {
	}
	@Override
	public void handleQuoteMessage(Quote quote) throws FieldNotFound {
	}
	@Override
	public void handleSecurityListMessage(SecurityList securityList) throws FieldNotFound {
	}
	@Override
	public void parseSecurityStatus(SecurityStatus msg) throws FieldNotFound {
		
	}
	@Override
	public void handleSecurityDefinitionMessage(
			quickfix.fix50.SecurityDefinition reportedSecurityDefinition)
			throws FieldNotFound {
		
	}
	@Override
	public void parseApplicationMessageRequestAcq(Message msg)
			throws FieldNotFound {
		
	}
	@Override
	public void parseTradingSessionList(TradingSessionList msg)
			throws FieldNotFound {
		
	}
	@Override
	public void parseSecurityDefinitionUpdateReport(
			SecurityDefinitionUpdateReport msg) throws FieldNotFound {
		
		
	}
	@Override
	public void parseMarketDefinition(Message msg) throws FieldNotFound {
		
		
	}
	@Override
	public void parseUserNotificationMessage(Message msg) throws FieldNotFound {
		
		
	}
	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh msg)
			throws FieldNotFound {
		
		
	}
	
	/**
	 * By default, data is not loaded from an external source.
	 */
	@Override
	public boolean shouldLoadFromExternalSource() {
		return false;
	}


	@Override
	public void parseSecurityListUpdateReport(SecurityListUpdateReport msg) throws FieldNotFound {
		// The only default with an effect: it logs the whole update report at info level and
		// changes nothing else.
		log.info("Received SecurityListUpdateReport: " + msg);
	}

	
	
	
	

}
