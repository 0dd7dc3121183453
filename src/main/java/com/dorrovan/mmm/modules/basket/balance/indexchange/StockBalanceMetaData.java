package com.dorrovan.mmm.modules.basket.balance.indexchange;

/**
 * support stock weight canceling according to the following :
 * <p>
 * all Float values are percentage.
 * <p>
 * any stock that it's <b>current</b> weight is 0 - the stock will not be included
 * in any IndexBalanceComponent and therefore will not be traded for
 * both manipulations and for any weight re-balance on other stocks.
 * <p>
 * this object is updated and changes all the time, for each manipulation or for different time (start / morning / current...)
 */
public class StockBalanceMetaData {
	
	private String stockID ;
	
	/** cannot be null */
	private Float morningWeight;
	
	/** cannot be null */
	private Float currentWeight ;
	
	/** null value indicates that this stock was not previously included in the index weights */
	private Float publicHoldings ;
	
	/** cannot be null, take from the StocksMMM in TasBridge.
	 * since MMM changes dramatically in small periods of time, this value will be taken upon refreshMMM request.
	 * unlike the stockWeights global distribution, a particular stock is manipulated by others only according changes in the stock currentWeight (morningWeight can be used more than once...) */
	private Long mmm ;
	
	private Float factor ;
	
	/**
	 * Starts as given to the constructor; only setActive changes it afterwards.
	 */
	private boolean isActive ;
	
	public StockBalanceMetaData(String stockID, Float morningWeight, Float currentWeight, Float publicHoldings, Long mmm, Float factor, boolean isActive) {
		this.stockID = stockID ;
		this.morningWeight = morningWeight ;
		this.currentWeight = currentWeight ;
		this.publicHoldings = publicHoldings ;
		this.mmm = mmm ;
		this.factor = factor ;
		this.isActive = isActive ;
		
	}

	public String getStockID() {
		return stockID ;
	}

	public Float getMorningWeight() {
		return morningWeight ;
	}

	public Float getCurrentWeight() {
		return currentWeight ;
	}

	public Float getPublicHoldings() {
		return publicHoldings ;
	}

	public Long getMmm() {
		return mmm ;
	}

	public Float getFactor() {
		return factor;
	}

	/**
	 * Accepts null, though the field comment says currentWeight cannot be null.
	 */
	public void setCurrentWeight(Float currentWeight) {
		this.currentWeight = currentWeight ;
	}

	public boolean isActive() {
		return isActive ;
	}

	/**
	 * Deactivating forces currentWeight to 0, which by the class rule drops the stock from every
	 * balance component. Reactivating does not restore the old weight, so the caller must set it
	 * again.
	 */
	public void setActive(boolean active) {
		isActive = active ;
		if (!active) { currentWeight = 0f ; }
	}
}
