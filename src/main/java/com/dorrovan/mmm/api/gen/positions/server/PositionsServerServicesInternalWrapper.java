/*
 * Provides a string-based facade over PositionsServerServicesImpl: JSON arguments are decoded into
 * beans with Gson, the work is delegated, and the results are encoded back to JSON. Methods that
 * query by portfolio first look up the cached portfolio by the decoded name, because the
 * implementation's queries match on the portfolio entity.
 */
package com.dorrovan.mmm.api.gen.positions.server;

import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerServicesInternal;
import com.dorrovan.mmm.api.gen.positions.serialization.PositionServerSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class PositionsServerServicesInternalWrapper implements IPositionsServerServicesInternal
{
	PositionsServerServicesImpl positionsServerServicesImpl;
	Gson gson = new Gson();
	
	public PositionsServerServicesInternalWrapper(PositionsServerServicesImpl positionsServerServices)
	{
		this.positionsServerServicesImpl = positionsServerServices;
	}
	
	@Override
	public String createPortfolio(String portfolioName)
	{
		// An empty name creates nothing and returns null.
		if (!portfolioName.equals("")){
			return gson.toJson(positionsServerServicesImpl.createPortfolio(portfolioName));
		} else {
			System.out.println("Received Empty Portfolio");
		}
		return null;
	}
	
	@Override
	public String getPortfolio(String portfolioName)
	{
		return gson.toJson(positionsServerServicesImpl.getPortfolio(portfolioName));
	}

	@Override
	public Boolean reportDeals(String dealsListSerial)
	{
		// TypeToken keeps the generic element type, which a plain class literal would lose.
		Type dealsListType = new TypeToken<List<DealBean>>() {}.getType();
		List<DealBean> deals = gson.fromJson(dealsListSerial, dealsListType);
		
		// Deals are reported one at a time, and true is returned whatever each report produced.
		for (DealBean deal : deals)
			reportDeal(deal);
		return true;
	}
	
	@Override
	public String reportDeal(String dealsSerial)
	{
		DealBean deal =  gson.fromJson(dealsSerial, DealBean.class);
		return reportDeal(deal);
	}

	private String reportDeal(DealBean deal)
	{
		return gson.toJson(positionsServerServicesImpl.reportDeal(deal));
	}

	@Override
	public String getPositionsForPortfolio(String portfolioSerial)
	{
		// The decoded portfolio is passed through as is, without the cached lookup the deal
		// queries use.
		PortfolioBean portfolio = gson.fromJson(portfolioSerial, PortfolioBean.class);
		return gson.toJson(positionsServerServicesImpl.getPositionsForPortfolio(portfolio));
	}

	@Override
	public String getDealsForPortfolio(String portfolioSerial)
	{
		PortfolioBean portfolio = gson.fromJson(portfolioSerial, PortfolioBean.class);
		// Swapped for the cached instance, since the query restricts by portfolio entity.
		PortfolioBean cachedPortfolio = positionsServerServicesImpl.getPortfolio(portfolio.getPortfolioName());
		
		return gson.toJson(positionsServerServicesImpl.getDealsForPortfolio(cachedPortfolio));
	}

	@Override
	public String getSerializedDealsForPortfolio(String portfolioSerial)
	{
		PortfolioBean portfolio = gson.fromJson(portfolioSerial, PortfolioBean.class);
		PortfolioBean cachedPortfolio = positionsServerServicesImpl.getPortfolio(portfolio.getPortfolioName());
		
		// The output comes from PositionServerSerializer, not Gson.
		return PositionServerSerializer.serialize(positionsServerServicesImpl.getDeSerializedDealsForPortfolio(cachedPortfolio));
	}
	
	@Override
	public String clearPortfolio(String portfolioName) 
	{
		return gson.toJson(positionsServerServicesImpl.clearPortfolio(portfolioName));
	}
	
	@Override
	public String updateDealPortfolio(String dealsSerial, String newPortfolio) 
	{
		DealBean deal =  gson.fromJson(dealsSerial, DealBean.class);
		// The target portfolio is resolved by name and cached if it is new.
		PortfolioBean cachedPortfolio = positionsServerServicesImpl.getPortfolio(newPortfolio);
		return gson.toJson(positionsServerServicesImpl.updateDealPortfolio(deal, cachedPortfolio));
	}

	@Override
	public String getAllPortfolios() 
	{
		return gson.toJson(positionsServerServicesImpl.getAllPortfolios());
	}

	@Override
	public void addApplicationPrefixToPortfolio(String applicationId, String portfolio) 
	{
		// Only the first character of applicationId is used as the id.
		positionsServerServicesImpl.addApplicationToPortfolios(applicationId.charAt(0), portfolio);
	}

	@Override
	public String getPortfolioApplicationIds(String portfolioSerial) 
	{
		PortfolioBean portfolio = gson.fromJson(portfolioSerial, PortfolioBean.class);
		List<Character> applicationIds = positionsServerServicesImpl.getPortfolioApplications(portfolio);
		return gson.toJson(applicationIds);
	}

	@Override
	public Boolean keepAlive(String text)
	{
		return positionsServerServicesImpl.keepAlive(text);
	}

}
