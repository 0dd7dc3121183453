/*
 * String-typed service contract: its operations take plain string arguments and return String,
 * Boolean for reportDeals and keepAlive, or nothing for addApplicationPrefixToPortfolio. Most
 * method names parallel IPositionsServerServicesModel, which works on DealBean and PortfolioBean
 * objects instead.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

public interface IPositionsServerServicesInternal {

    public String createPortfolio(String portfolioName);

    public String getPortfolio(String portfolioName);

    public String reportDeal(String jsonUpdate);

    public Boolean reportDeals(String jsonUpdate);

    public String clearPortfolio(String portfolioName);

    public String updateDealPortfolio(String deal, String source);

    public String getPositionsForPortfolio(String portfolioName);

    public String getDealsForPortfolio(String portfolioName);

    public String getSerializedDealsForPortfolio(String portfolioName);

    public String getAllPortfolios();

    public void addApplicationPrefixToPortfolio(String applicationPrefix, String portfolioName);

    public String getPortfolioApplicationIds(String portfolioName);

    public Boolean keepAlive(String message);

}
