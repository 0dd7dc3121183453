/*
 * Typed service contract over positions-server beans: getPortfolio and createPortfolio turn a name
 * into a PortfolioBean, which the per-portfolio queries for positions, deals and applications then
 * take. getAllPortfolios returns a HashMap keyed by String, positions come back as a Map from
 * String to PositionBean, and applications are single Character codes. reportDeal answers one deal
 * with a PositionsMessage, while reportDeals takes a list and returns only a Boolean.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IPositionsServerServicesModel {
    public PortfolioBean createPortfolio(String portfolioName);

    public PortfolioBean getPortfolio(String portfolioName);

    public Boolean clearPortfolio(String portfolioName);

    public Boolean updateDealPortfolio(DealBean dealBean, PortfolioBean portfolio);

    public Map<String, PositionBean> getPositionsForPortfolio(PortfolioBean portfolio);

    public List<DealBean> getDealsForPortfolio(PortfolioBean portfolio);

    public List<DealBean> getDeSerializedDealsForPortfolio(PortfolioBean portfolio);

    public HashMap<String, PortfolioBean> getAllPortfolios();

    public void addApplicationToPortfolios(Character application, String portfolio);

    public List<Character> getPortfolioApplications(PortfolioBean portfolio);

    public PositionsMessage reportDeal(DealBean deal);

    public Boolean reportDeals(List<DealBean> deals);

    public Boolean keepAlive(String message);

}
