/*
 * Receives messages that are not routed to a query-reply listener.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

public interface IDSubscribedDataParser {

	void parse(IDMessage reply);

}
