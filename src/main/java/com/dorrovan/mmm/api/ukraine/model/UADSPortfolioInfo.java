/*
 * Builds a portfolio summary from a string map: each money, value, blocked and P&L figure is
 * parsed as a float, and the nested "portfoliosInfos" string is split into sub-portfolios. The
 * separator level passed in delimits the outer list, and the next level up delimits the fields
 * inside each entry, so the two splits never collide.
 */
package com.dorrovan.mmm.api.ukraine.model;

import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class UADSPortfolioInfo {
	public float allPortfolioValue;
	public float equitiesValue;
	public float futureValue;	
	public float go;
	public boolean isActivePortfolio;
	public float moneyBlockedValue;
	public float moneyOutValue;
	public float moneyPlaza1Blocked;
	public float moneyPlaza1Value;
	public float moneyPlaza2Blocked;
	public float moneyPlaza2Value;
	public float moneyValue;
	public String name;
	public float obligValue;
	public float optionalValue;
	public float ordersBlocked;
	public float pnLAll;
	public float pnlEquities;
	public float pnlFutures;
	public float pnlOptions;
	public List<UAPortfolioInfo> portfolios = new ArrayList<UAPortfolioInfo>();
	public float positionBlocked;
	public float sumVm;
	
	/**
	 * Every numeric key read here must be present and parseable. A missing key makes
	 * Float.parseFloat throw NullPointerException, a malformed one throws NumberFormatException,
	 * and either way construction fails.
	 */
	public UADSPortfolioInfo(Map<String, String> portfolio, int propertiesFieldSeparator) {
		this.allPortfolioValue = Float.parseFloat(portfolio.get("allPortfolioValue"));
		this.equitiesValue = Float.parseFloat(portfolio.get("equitiesValue"));
		this.futureValue = Float.parseFloat(portfolio.get("futureValue"));
		this.go = Float.parseFloat(portfolio.get("go"));
		this.isActivePortfolio = Boolean.parseBoolean(portfolio.get("isActivePortfolio"));
		this.moneyBlockedValue = Float.parseFloat(portfolio.get("moneyBlockedValue"));
		this.moneyOutValue = Float.parseFloat(portfolio.get("moneyOutValue"));
		this.moneyPlaza1Blocked = Float.parseFloat(portfolio.get("moneyPlaza1Blocked"));
		this.moneyPlaza1Value = Float.parseFloat(portfolio.get("moneyPlaza1Value"));
		this.moneyPlaza2Blocked = Float.parseFloat(portfolio.get("moneyPlaza2Blocked"));
		this.moneyPlaza2Value = Float.parseFloat(portfolio.get("moneyPlaza2Value"));
		this.moneyValue = Float.parseFloat(portfolio.get("moneyValue"));
		this.obligValue = Float.parseFloat(portfolio.get("obligValue"));
		// The source key is "optionValue", and the P&L fields below read "pAndL..." keys, so field
		// names and key names differ.
		this.optionalValue = Float.parseFloat(portfolio.get("optionValue"));
		this.ordersBlocked = Float.parseFloat(portfolio.get("ordersBlocked"));
		this.pnLAll = Float.parseFloat(portfolio.get("pAndLAll"));
		this.pnlEquities = Float.parseFloat(portfolio.get("pAndLEquities"));
		this.pnlFutures = Float.parseFloat(portfolio.get("pAndLFutures"));
		this.pnlOptions = Float.parseFloat(portfolio.get("pAndLOptions"));
		this.positionBlocked = Float.parseFloat(portfolio.get("positionBlocked"));
		String portfoliosInfos = portfolio.get("portfoliosInfos");
		Map<String, String> map = SerializationHelper.createMapFromMessage(portfoliosInfos, "@"+propertiesFieldSeparator+"@");
		// Only the map's values are used and its keys are ignored; each value becomes one
		// UAPortfolioInfo.
		for(String portfolioInfos : map.values()){
			// nested entries use the next separator level, written twice
			Map<String, String> pmap = SerializationHelper.createMapFromMessage(portfolioInfos, "@"+(propertiesFieldSeparator+1) + (propertiesFieldSeparator+1)+"@");
			this.portfolios.add(new UAPortfolioInfo(pmap));
		}
	}
}
