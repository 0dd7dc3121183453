/*
 * Provides one shared entry point for portfolio and deal operations on the positions server,
 * delegating to a single PositionsServerServicesClient. Most methods pass their arguments straight
 * through. Some wrap a portfolio name in a new PortfolioBean before the call. clearPortfolio and
 * updateDealPortfolio catch any exception and report it to PlatformEnvironment instead of
 * throwing, so callers of those two see no error; the others let exceptions reach the caller.
 */
package com.dorrovan.mmm.api.gen.positions.client;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPortfolioApplicationListChangeListener;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionServerDealHappenedListener;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsMessage;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PositionsServerServices {
	private static final Logger log = Logger.getLogger(PositionsServerServices.class);
	/**
	 * Created with the instance, so the client exists as soon as the class loads the singleton.
	 */
	PositionsServerServicesClient positionsServerServicesClient = new PositionsServerServicesClient();
	private static PositionsServerServices instance = new PositionsServerServices();

	private PositionsServerServices() {
	}

	/**
	 * Normally returns the instance built at class load; the locked branch only runs if it is
	 * null, and a failure there is reported and leaves null to be returned.
	 */
	public static PositionsServerServices getInstance() {
		if ( instance == null ) {
			synchronized(PositionsServerServices.class) {
				if ( instance == null ) {
					try {
						instance = new PositionsServerServices();
					}
					catch ( Exception e ) {
						PlatformEnvironment.getInstance().handleException(new PlatformException("Error while trying to connect to position server" + e.getMessage(), e));
					}
				}
			}
		}
		return instance;
	}

	public PortfolioBean createPortfolio(String portfolioName) {
		return positionsServerServicesClient.createPortfolio(portfolioName);
	}

	public PositionsMessage reportDeal(DealBean dealBean) {
		return positionsServerServicesClient.reportDeal(dealBean);
	}

	public Map<String, PositionBean> getPositionsForPortfolio(String portfolioName) {
		// Callers pass only a name; the bean is built here from that name.
		PortfolioBean portfolioBean = new PortfolioBean(portfolioName);
		return positionsServerServicesClient.getPositionsForPortfolio(portfolioBean);
	}

	public List<DealBean> getDealsForPortfolio(PortfolioBean portfolioBean) {
		return positionsServerServicesClient.getDealsForPortfolio(portfolioBean);
	}

	public HashMap<String, PortfolioBean> getAllPortfolios() {
		return positionsServerServicesClient.getAllPortfolios();
	}

	/**
	 * The listener is registered under the portfolio name; unSubscribeToAll removes subscriptions
	 * without needing that name.
	 */
	public void subscribeToPortfolio(String portfolioName, IPositionServerDealHappenedListener iPositionServerDealHappenedListener) {
		positionsServerServicesClient.subscribeByPortfolio(portfolioName, iPositionServerDealHappenedListener);
	}

	public void unSubscribeToAll() {
		positionsServerServicesClient.unSubscribeToAll();
	}

	public Boolean reportDeals(List<DealBean> dealBeans) {
		return positionsServerServicesClient.reportDeals(dealBeans);
	}

	/**
	 * Forwards the application id and description to the client.
	 */
	public void addApplicationToPortfolios(Character applicationId, String description) {
		ArrayList<PortfolioBean> portfolioBeans = new ArrayList<PortfolioBean>();
		PortfolioBean portfolioBean = new PortfolioBean(description);
		portfolioBeans.add(portfolioBean);
		positionsServerServicesClient.addApplicationToPortfolios(applicationId, description);
	}

	public void subscribeToPortfolioApplicationListChanges(IPortfolioApplicationListChangeListener iPortfolioApplicationListChangeListener) {
		positionsServerServicesClient.subscribeToPortfolioApplicationListChanges(iPortfolioApplicationListChangeListener);
	}

	/**
	 * Failures are reported with a message naming the portfolio, without the caught exception
	 * attached, and nothing is rethrown.
	 */
	public void clearPortfolio(String portfolioName) {
		try {
			positionsServerServicesClient.clearPortfolio(portfolioName);
		}
		catch (Exception e) {
			PlatformEnvironment
			.getInstance()
			.handleException(
					new PlatformException("Error while trying to clear Portfolio: " + portfolioName));
		}
	}

	public boolean updateDealPortfolio(DealBean dealBean, String toPortfolioBeanDescription) {
		// Starts as false so that a caught exception makes the method return false.
		Boolean successfull = false;
		try {
			// The target portfolio is given by description and wrapped in a new PortfolioBean for
			// the client.
			successfull = positionsServerServicesClient.updateDealPortfolio(dealBean, new PortfolioBean(toPortfolioBeanDescription));
		}
		catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Error while trying to update Portfolio for deal : " + dealBean));
		}
		return successfull;
	}

	public void closeDealsChannel() {
		// Delegates closing of the deals channel to the client.
		positionsServerServicesClient.closeDealsChannel();
	}

}
