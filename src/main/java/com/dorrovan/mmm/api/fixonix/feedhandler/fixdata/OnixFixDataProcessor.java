/*
 * Defines the callbacks a per-resource processor implements: one call binds it to its Onix
 * resource, one requests the reference data, and the rest handle or parse individual incoming FIX
 * message kinds. A single query reports whether data should come from an external source.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.fixdata;

import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.AbstractOnixResource;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

public interface OnixFixDataProcessor
{
	void initWithFixResource(AbstractOnixResource fixResource_);

	/**
	 * Given a resource, a listener to notify on completion and a filter over tradable groups; this
	 * is the only method AbstractOnixFixDataProcessor leaves without a default, and it may throw
	 * any checked exception.
	 */
	void requestFixData(AbstractOnixResource fixResource_, FixDataProcessListener loadDataListener_, Predicate<TradableGroup> predicate_) throws Exception;

	void handleSecurityDefinitionMessage(Message message);

	void handleQuoteMessage(Message message);

	void handleSecurityListMessage(Message message);

	void parseSecurityStatus(Message message_);

	void parseApplicationMessageRequestAcq(Message message_);

	void parseTradingSessionList(Message message_);

	void parseSecurityDefinitionUpdateReport(Message message_);

	void parseMarketDefinition(Message message);

	void parseUserNotificationMessage(Message message);

	void parseMarketData(Message message);

	void parseSecurityListUpdateReport(Message message);

    /**
     * The only non-void method in the interface.
     */
    boolean shouldLoadFromExternalSource();
}
