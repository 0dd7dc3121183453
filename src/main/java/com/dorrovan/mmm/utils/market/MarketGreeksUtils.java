/*
 * Searches for the underlying price at which the position's delta becomes zero, using Newton steps
 * over a position aggregator. getExactMarketThatWillLeadToZeroDelta repeatedly calls
 * getMarketAndGreeksData, which queries the aggregator at a scaled price, scales gamma, and
 * proposes the next price through getNewPrice and getDirection. The search is held within 10% of
 * the starting price and is judged by delta converted to money. The include flags set through
 * setIncludeOutstanding and setIncludeBasket change the aggregator and so affect every later
 * search.
 */
package com.dorrovan.mmm.utils.market;

import com.dalrolio.capital.model.entity.GreeksAndMore;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.utils.OptionPositionAggregatorImpl;

import org.apache.log4j.Logger;

public class MarketGreeksUtils {
	private OptionPositionAggregatorImpl positionAggregator;
	private float moneyMultiplier;
	private final float deltaToMoneyMultiplier;
	private final float optionsMoneyMultiplier;
	private final float futuresMoneyMultiplier;

    /**
     * The search stops once the absolute value of delta times deltaToMoneyMultiplier is at or
     * below this; ten times this value is the limit beyond which the final result is rejected.
     */
    float IMPRESSIVE_DELTA_THRESHOLD = 1500;
	/**
	 * Gamma at or below this in absolute value is treated as flat: it ends the loop, and together
	 * with a large money delta it makes a step a FaultFind.
	 */
	float IMPRESSIVE_GAMMA_FLOAT_EPSILON = (float) 0.0001;
	/**
	 * Half-width of the allowed band as a fraction of lastPrice; 0.1 gives the open band 90 to 110
	 * for a last price of 100.
	 */
	float PIVOT_PERCENT_DISTANCE = 0.1f;
	     
	private static final Logger log = Logger.getLogger(MarketGreeksUtils.class);

	
	
	public MarketGreeksUtils(OptionPositionAggregatorImpl positionAggregator, float moneyMultiplier, BaseAsset baseAsset, float deltaToMoneyMultiplier) {
		this.positionAggregator = positionAggregator;
		this.moneyMultiplier = moneyMultiplier; 
		this.deltaToMoneyMultiplier = deltaToMoneyMultiplier; 
		this.optionsMoneyMultiplier = baseAsset.getOptionsMoneyMultiplier();
		this.futuresMoneyMultiplier = baseAsset.getFuturesMoneyMultiplier();
	}
	
	public GreeksAndMore getGreeksForMarket(float market) {
		return positionAggregator.getGreeksForMarket(market);
	}
	
	/** 
	 * This method is used to find market price that will lead to delta = 0
	 * we will use newtons method for approximating.
	 * This method is capped, we will not go above/below 10% below and 10% above the currentStockPrice
	 * We will calculate number of iterations maximum. 
	 * @return the market data, with status
	 * <ul>
	 * <li> <code>successfulFind</code> - if finds exact market price that leads to delta = 0  <br>
	 * <li> <code>NonAccurateTechnic</code> - if non accurate technic has been used <br>
	 * <li>	<code>FaultFind</code> - if fault in find <br>
	 * </ul>
	 */
	public MarketAndGreeksData getExactMarketThatWillLeadToZeroDelta(float lastPrice, boolean useAdjustedDelta) {
		boolean deltaSignChanged = false;
		int tryIdx = 0;
		int maxTries = 300;

		double lowBoarder = lastPrice * (1 - PIVOT_PERCENT_DISTANCE);
		double highBoarder = lastPrice * (1 + PIVOT_PERCENT_DISTANCE);

		MarketAndGreeksData prevMarket = this.getMarketAndGreeksData(lastPrice, useAdjustedDelta);
		MarketAndGreeksData originalFirstResult = prevMarket;
		if (prevMarket.getStatus() == MarketZeroDeltaRetrieverStatus.FaultFind) {
			return prevMarket;
		}
		
        MarketAndGreeksData newMarket = this.getMarketAndGreeksData(prevMarket.getNextCalculatedMarket(), useAdjustedDelta);

        // The loop continues only while the newest step is valid, strictly inside the band, still
        // has a large money delta and usable gamma, and has used fewer than 300 tries; prevMarket
        // always holds the step before newMarket.
        while (newMarket.getStatus() != MarketZeroDeltaRetrieverStatus.FaultFind &&
               		newMarket.getMarket() > lowBoarder  && newMarket.getMarket() < highBoarder &&
               		Math.abs(this.getDeltaInMoney(newMarket)) > IMPRESSIVE_DELTA_THRESHOLD && 
               		Math.abs(newMarket.getGamma()) > IMPRESSIVE_GAMMA_FLOAT_EPSILON  && 
               		tryIdx < maxTries
                ) {

        	    if (deltaSignChanged == false) {
        	    	deltaSignChanged = ((newMarket.getDelta() > 0) != (prevMarket.getDelta() > 0));
        	    }
        	    prevMarket = newMarket;
                newMarket = this.getMarketAndGreeksData(newMarket.getNextCalculatedMarket(), useAdjustedDelta);

                tryIdx ++;
            }
        
        // A FaultFind step carries market -1, which is below the band for any non-negative
        // lastPrice, so it also lands here. originalFirstResult is the same object as the first
        // probe, so its status is overwritten in place and its market stays lastPrice.
        if (Math.abs(this.getDeltaInMoney(newMarket)) > IMPRESSIVE_DELTA_THRESHOLD * 10 || newMarket.getMarket() >= highBoarder || newMarket.getMarket() <= lowBoarder) {
        	    newMarket = originalFirstResult;
        	    newMarket.setStatus(MarketZeroDeltaRetrieverStatus.NonAccurateTechnic);
        } else if (Math.abs(newMarket.getDelta()) > Math.abs(prevMarket.getDelta())) {
        	//take the smallest absolute delta
        	newMarket = prevMarket;
        }

        return newMarket;
    }

	
	private float getDeltaInMoney(MarketAndGreeksData newMarket) {
		return newMarket.getDelta() * deltaToMoneyMultiplier;
	}
	
	private MarketAndGreeksData getMarketAndGreeksData(float marketPrice, boolean useAdjustedDelta) {
		// The aggregator is queried at marketPrice times moneyMultiplier, but the returned record
		// keeps the unscaled price, so the whole search runs in unscaled prices.
		GreeksAndMore greeksForMarketPrice = positionAggregator.getGreeksForMarket(marketPrice*moneyMultiplier);
		float delta = useAdjustedDelta ? (float)greeksForMarketPrice.getAdjustedDelta() : greeksForMarketPrice.getDelta();
		
		float gamma = getFinalGamma(greeksForMarketPrice);
		float newPrice = getNewPrice(marketPrice, delta, gamma);
		
		// A near-zero gamma with a large money delta gives no usable Newton step, so the result is
		// flagged FaultFind with both market and next price set to -1.
		if (Math.abs(gamma) <= IMPRESSIVE_GAMMA_FLOAT_EPSILON && Math.abs(delta * deltaToMoneyMultiplier) > IMPRESSIVE_DELTA_THRESHOLD) {
			return new MarketAndGreeksData(-1, delta, gamma, -1, MarketZeroDeltaRetrieverStatus.FaultFind);
		}
		
		return new MarketAndGreeksData(marketPrice, delta, gamma, newPrice, MarketZeroDeltaRetrieverStatus.successfulFind);
	}
	
	private float getFinalGamma(GreeksAndMore greeksForLast) {
		return greeksForLast.getGamma() * optionsMoneyMultiplier / futuresMoneyMultiplier * moneyMultiplier;
	}

	private void printDebug(float lastPrice, float delta, float gamma, float newPrice) {
		log.info("LastPrice - " + lastPrice + ", delta: " + delta + ", gamma: " + gamma + " ,diff : " + delta/gamma + ", deltaInMoney: " + delta * deltaToMoneyMultiplier + "  -> new Price: " + newPrice);
	}
	
	/**
	 * Newton step price minus delta/gamma, written as a sign and a magnitude. For example, price
	 * 100, delta 200 and gamma -4 give direction +1 and step 50, so the result is 150. A gamma of
	 * exactly zero returns the price unchanged.
	 */
	private float getNewPrice(float price, float deltaInMoney, float gammaInMoney) {
		if (gammaInMoney == 0) {
			return price;
		}
		
		int direction  = getDirection(deltaInMoney, gammaInMoney);
		float stepSize = Math.abs(deltaInMoney / gammaInMoney);
		
		return price + direction * stepSize;
	}

	private int getDirection(float delta, float gamma) {
		//step against sign(delta) * sign(gamma)
		boolean searchUp = (delta > 0 && gamma < 0) || (delta < 0 && gamma > 0);
		return searchUp ? 1 : -1;
	}

	public void setIncludeOutstanding(boolean includeOutstanding)
	{
		this.positionAggregator.setIncludeOutstanding(includeOutstanding);
	}
	
	public void setIncludeBasket(boolean includeBasket)
	{
		this.positionAggregator.setIncludeBasket(includeBasket);
	}

	public OptionPositionAggregatorImpl getPositionAggregator() {
		return positionAggregator;
	}
}
