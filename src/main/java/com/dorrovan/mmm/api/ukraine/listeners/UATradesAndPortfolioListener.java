/*
 * Callback contract for account-side events: own trades, portfolio and position snapshots, order
 * state, failures and updates, plus data updates, agent messages and faults. Each event arrives as
 * its own model object through a separate method, so an implementer handles each kind on its own.
 */
package com.dorrovan.mmm.api.ukraine.listeners;

import com.dorrovan.mmm.api.ukraine.model.UADSPortfolioInfo;
import com.dorrovan.mmm.api.ukraine.model.UADataInfo;
import com.dorrovan.mmm.api.ukraine.model.UAMyTradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderFailInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderUpdate;
import com.dorrovan.mmm.api.ukraine.model.UAPositionInfo;

public interface UATradesAndPortfolioListener {
	
	void myTradeInfo(UAMyTradeInfo tradeInfo);
	
	void dsPortfolioInfo(UADSPortfolioInfo portfolioInfo);
	
	void positionInfo(UAPositionInfo positionInfo);
	
	void orderInfo(UAOrderInfo orderInfo);
	
	void dataUpdatePortfolio(UADataInfo data);
	
	void agentMessage(String msg);
	
	void orderFailInfo(UAOrderFailInfo info);

	void orderUpdate(UAOrderUpdate info);
	
	void faulted(String msg);
}
