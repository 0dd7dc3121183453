package com.dorrovan.mmm.api.gen.positions.server.model;

import com.dalrolio.capital.model.positionsserver.PortfolioBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping between portfolios and the application ids assigned to them in the positions server.
 * Assigning an application id to a portfolio drops its previous portfolio assignments.
 */
public class PositionsServerApplicationGroups {

    private Map<String, List<Character>> portfoliosToApplicationIds;
    private Map<Character, List<String>> applicationIdToPortfolios;

    /**
     * Both maps are kept as mirror images; each one is indexed by what the other maps to.
     */
    public PositionsServerApplicationGroups() {
        portfoliosToApplicationIds = new HashMap<String, List<Character>>();
        applicationIdToPortfolios = new HashMap<Character, List<String>>();
    }

    public void addApplicationToPortfolios(Character applicationId, String portfolio) {

        // An application id belongs to one portfolio at a time, so its earlier links are removed
        // from both maps first.
        removeApplicationIdIfExists(applicationId);

        //create a new list for the portfolio if not exists.
        if (!portfoliosToApplicationIds.containsKey(portfolio)) {
            portfoliosToApplicationIds.put(portfolio, new ArrayList<Character>());
        }
        // Adding the same id to the same portfolio twice does not duplicate it, because the
        // previous link was just removed.
        portfoliosToApplicationIds.get(portfolio).add(applicationId);

        //create a new list for the application id if not exists.
        if (!applicationIdToPortfolios.containsKey(applicationId)) {
            applicationIdToPortfolios.put(applicationId, new ArrayList<String>());
        }
        applicationIdToPortfolios.get(applicationId).add(portfolio);
    }

    public List<Character> getPortfolioApplications(PortfolioBean portfolio) {
        // Returns null for a null portfolio or one with no application ids ever assigned. A
        // portfolio whose ids were all moved away gives an empty list.
        return portfolio == null ? null : portfoliosToApplicationIds.get(portfolio.getPortfolioName());
    }

    private void removeApplicationIdIfExists(Character applicationId) {
        List<String> portfoliosList = applicationIdToPortfolios.get(applicationId);
        if (portfoliosList != null) {
            for (String portfolio : portfoliosList) {
                // The reverse entry always exists here, because every portfolio in the reverse
                // list was added to this map as well.
                portfoliosToApplicationIds.get(portfolio).remove(applicationId);
            }
            portfoliosList.clear();
        }
    }

    public Map<String, List<Character>> getPortfoliosToApplicationIds() {
        return portfoliosToApplicationIds;
    }

    /**
     * Replaces only this map; the reverse map is not rebuilt, so the two can stop matching.
     */
    public void setPortfoliosToApplicationIds(Map<String, List<Character>> portfoliosToApplicationIds) {
        this.portfoliosToApplicationIds = portfoliosToApplicationIds;
    }
}
