/*
 * A command-line tool that creates the portfolio named by its first argument on the positions
 * server. It makes sure the portfolio has deals, then shuts the client down. If the portfolio
 * already has deals, it exits at once. Otherwise it subscribes a counting listener and reports a
 * dummy buy deal and a matching sell deal. The listener exits after the second deal notification.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;
import com.dalrolio.capital.model.positionsserver.utils.ManualDealsRandomizer;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServices;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionServerDealHappenedListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class CreateEmptyPortfolioRunner {
	private static Logger log = Logger.getLogger(CreateEmptyPortfolioRunner.class);

	private static final String tradableId = "281014";

	public static void main(String[] args) {
		DOMConfigurator.configure("./log4j.xml");
		log.info("In CreateEmptyPortfolioRunner");
		// Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
		createEmptyPortfolio(args[0]);
	}

	private static void createEmptyPortfolio(String portfolioName) {
		final PositionsServerServices positionsServerServices = PositionsServerServices.getInstance();
		log.info("Creating new portfolio " + portfolioName);
		PortfolioBean portfolio = positionsServerServices.createPortfolio(portfolioName);
		log.info("Portfolio created!");

		List<DealBean> dealsForPortfolio = positionsServerServices.getDealsForPortfolio(portfolio);

		// A null list and an empty list are treated alike.
		if (dealsForPortfolio == null || dealsForPortfolio.size() == 0) {
			log.info("Portfolio has no deals, will report a dummy deal");
			// The subscription is made before the two deals are reported, so the listener is
			// already in place when they arrive.
			positionsServerServices.subscribeToPortfolio(portfolioName, new IPositionServerDealHappenedListener() {
				private int counter = 0;
				// Every notification counts, whether or not isInitialSubscription is set.
				public void dealHappened(DealBean deal, boolean isInitialSubscription) {
					log.info("Deal was reported!");
					++counter;
					if (counter == 2) {
						// 2 Deals were reported, 1 opposite buy and sell, so we know when 2 reported deals are there, the portfolio was created already.
						exit(positionsServerServices);
					}
				}
			});
			
			AccountBean accountBean = new AccountBean(portfolioName);
			TradableBean tradableBean = new TradableBean(tradableId, "DummyTradable", TradableType.stock, 1, null, null, null);
			Date today = new Date(MarketTimeManager.instance.getMarketTime());
			// Both deals share the tradable, quantity arguments, portfolio, account and
			// market-time date. They differ only in side and in a freshly generated id.
			DealBean deal = new DealBean(ManualDealsRandomizer.getInstance().getNewDealID("Dummy"), tradableBean, BuySell.buy, 1, 1, portfolio, accountBean, today, false);
			DealBean oppositeDeal = new DealBean(ManualDealsRandomizer.getInstance().getNewDealID("Dummy"), tradableBean, BuySell.sell, 1, 1, portfolio, accountBean, today, false);
			
			positionsServerServices.reportDeal(deal);
			positionsServerServices.reportDeal(oppositeDeal);
		} else {
			log.info("Portfolio already has deals, exit");
			exit(positionsServerServices);
		}
	}

	/**
	 * Closes the deals channel and the channels client, then releases the timer tasks before the
	 * JVM exits.
	 */
	private static void exit(PositionsServerServices positionsServerServices) {
		positionsServerServices.closeDealsChannel();
		PositionsChannelsClient.getInstance().closeChannel();
		GlobalTimer.getInstance().releaseAllTasks();
		// Exits with status 0 on both paths, since the portfolio is in place on each.
		System.exit(0);
	}
}
