/*
 * Mutable record of one step in the zero-delta search of MarketGreeksUtils: the market price
 * probed, the delta and scaled gamma found there, the next price the Newton step proposes, and a
 * status.
 */
package com.dorrovan.mmm.utils.market;

public class MarketAndGreeksData {
	private float market = 0;
	private float delta = 0;
	private float gamma = 0;
	/**
	 * Set to -1 together with market when the step is a FaultFind; it equals market when gamma is
	 * exactly zero.
	 */
	private float nextCalculatedMarket = 0;
	private MarketZeroDeltaRetrieverStatus status;

	public MarketAndGreeksData(float market, float delta, float gamma, float nextCalculatedMarket, MarketZeroDeltaRetrieverStatus status) {
		this.market = market;
		this.delta = delta;
		this.gamma = gamma;
		this.nextCalculatedMarket = nextCalculatedMarket;
		this.status = status;
	}

	public float getMarket() {
		return market;
	}

	public void setMarket(float market) {
		this.market = market;
	}

	public float getDelta() {
		return delta;
	}

	public void setDelta(float delta) {
		this.delta = delta;
	}

	public float getGamma() {
		return gamma;
	}

	public void setGamma(float gamma) {
		this.gamma = gamma;
	}

	public float getNextCalculatedMarket() {
		return nextCalculatedMarket;
	}

	public void setNextCalculatedMarket(float nextCalculatedMarket) {
		this.nextCalculatedMarket = nextCalculatedMarket;
	}

	public MarketZeroDeltaRetrieverStatus getStatus() {
		return status;
	}

	public void setStatus(MarketZeroDeltaRetrieverStatus status) {
		this.status = status;
	}
	
	
}
