/*
 * Manual driver that logs in to UkraineFeed, subscribes to every market and account stream, and
 * prints account events to stdout. The constructor registers itself for fix data and logs in.
 * Subscriptions happen only in the fixDataCollected callback, using the instruments it delivers.
 * The first order reported through orderInfo is cancelled by a timer task scheduled with a delay
 * of 5000.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dorrovan.mmm.api.ukraine.listeners.UAFixDataCollectedListener;
import com.dorrovan.mmm.api.ukraine.listeners.UAInstrumentChangeListener;
import com.dorrovan.mmm.api.ukraine.listeners.UATradesAndPortfolioListener;
import com.dorrovan.mmm.api.ukraine.model.TradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UADSPortfolioInfo;
import com.dorrovan.mmm.api.ukraine.model.UADataInfo;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAMarketInformationType;
import com.dorrovan.mmm.api.ukraine.model.UAMyTradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderFailInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderUpdate;
import com.dorrovan.mmm.api.ukraine.model.UAPositionInfo;
import com.dorrovan.mmm.api.ukraine.model.UAQuoteInfo;
import com.dorrovan.mmm.api.ukraine.model.UASessionState;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.List;
import java.util.Map;

public class Test implements UAFixDataCollectedListener, UAInstrumentChangeListener, UATradesAndPortfolioListener {
	private UkraineFeed ukraineFeed;
	/**
	 * Ensures only the first orderInfo call schedules a cancellation.
	 */
	private boolean first = true;

	public Test() {
		this.ukraineFeed = new UkraineFeed();

		ukraineFeed.addFixDataCollectedListener(this);
		// Only the boolean result is printed; nothing is subscribed until fixDataCollected is
		// called back.
		boolean login = ukraineFeed.login("USERNAME", "PASSWORD");
		System.out.println("login result " + login);
	}

	@Override
	public void fixDataCollected(List<UAInstrumentInfo> instruments) {
		// Test implements both listener interfaces, so each cast picks the listener type this
		// subscription uses; market streams go to the instrument-change listener.
		ukraineFeed.subscribe(UAMarketInformationType.AllTrades, instruments, (UAInstrumentChangeListener) this);
		ukraineFeed.subscribe(UAMarketInformationType.Instruments, instruments, (UAInstrumentChangeListener) this);
		ukraineFeed.subscribe(UAMarketInformationType.MarketDepth, instruments, (UAInstrumentChangeListener) this);
		ukraineFeed.subscribe(UAMarketInformationType.DataUpdate, instruments, (UAInstrumentChangeListener) this);

		// Account streams (portfolios, positions, orders) go to the trades-and-portfolio listener
		// instead.
		ukraineFeed.subscribe(UAMarketInformationType.Portfolios, instruments, (UATradesAndPortfolioListener) this);
		ukraineFeed.subscribe(UAMarketInformationType.Positions, instruments, (UATradesAndPortfolioListener) this);
		ukraineFeed.subscribe(UAMarketInformationType.Orders, instruments, (UATradesAndPortfolioListener) this);

		System.out.println("subscribe1 result ");

		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			public void onTimer() {
			}
		}, 5000);
	}

	@Override
	public void instrumentInfo(UAInstrumentInfo instrumentInfo, boolean isSnapshot) {

	}

	@Override
	public void marketDepthInfo(String instrumentId, List<UAQuoteInfo> buyQuotes, List<UAQuoteInfo> sellQuotes, long time, Map<String, String> extendedParams) {
	}

	@Override
	public void quoteChanged(String instrumentId, UAQuoteInfo quote) {
	}

	@Override
	public void agentMessage(String messageId) {
		System.out.println("messageId " + messageId);
	}

	@Override
	public void faulted(String messageId) {
		System.out.println("faulted ");
	}

	@Override
	public void sessionStateChanged(UASessionState sessionState) {
	}

	@Override
	public void orderFailInfo(UAOrderFailInfo orderFailInfo) {
		System.out.println("orderFailInfo " + orderFailInfo);
	}

	@Override
	public void orderUpdate(UAOrderUpdate orderUpdateInfo) {
		System.out.println("orderUpdate " + orderUpdateInfo);
	}

	@Override
	public void myTradeInfo(UAMyTradeInfo tradeInfo) {
		System.out.println("myTradeInfo " + tradeInfo);
	}

	@Override
	public void dsPortfolioInfo(UADSPortfolioInfo dsPortfolioInfo) {
		System.out.println("dsPortfolioInfo " + dsPortfolioInfo);
	}

	@Override
	public void positionInfo(UAPositionInfo uaPositionInfo) {
		System.out.println("positionInfo " + uaPositionInfo);
	}

	@Override
	public void orderInfo(final UAOrderInfo orderInfo) {
		System.out.println("orderInfo " + orderInfo);
		// Later orders are only printed.
		if (first) {
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				public void onTimer() {
					// orderInfo is final so the anonymous task can capture it and cancel that
					// order's id.
					ukraineFeed.cancelOrder(orderInfo.orderId);
				}
			}, 5000);

			first = false;
		}
	}

	@Override
	public void dataUpdatePortfolio(UADataInfo UADataInfo) {
		System.out.println("dataUpdatePortfolio " + UADataInfo);
	}

	@Override
	public void allTrades(TradeInfo tradeInfo) {
	}

	@Override
	public void dataUpdateInstrument(UADataInfo dataInfo) {
	}

	/**
	 * All work happens in the constructor and in the feed callbacks.
	 */
	public static void main(String[] args) {
		new Test();
	}
}
