/*
 * Callback contract through which instrument data, public trades, order book depth, single quote
 * changes, agent messages, faults and session state changes reach an implementer. The interface
 * itself sets no calling order or thread.
 */
package com.dorrovan.mmm.api.ukraine.listeners;

import com.dorrovan.mmm.api.ukraine.model.TradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UADataInfo;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAQuoteInfo;
import com.dorrovan.mmm.api.ukraine.model.UASessionState;

import java.util.List;
import java.util.Map;

public interface UAInstrumentChangeListener {

	void instrumentInfo(UAInstrumentInfo instrument, boolean isNew);

	void allTrades(TradeInfo tradeInfo);

	void dataUpdateInstrument(UADataInfo dataInfo);
	
	/**
	 * Depth arrives as whole bid and ask lists plus a long update time and extra string pairs,
	 * while quoteChanged carries a single quote for one instrument id.
	 */
	void marketDepthInfo(String instrumentID, List<UAQuoteInfo> bids, List<UAQuoteInfo> asks, long lastUpdateTime, Map<String,String> additionData);

	void quoteChanged(String instrumentID, UAQuoteInfo quote);

	void agentMessage(String msg);

	void faulted(String msg);
	
	void sessionStateChanged(UASessionState status);	
}
