/*
 * A market provider that exposes bid and ask and accepts the market only when both sides are valid
 * and the spread is narrow.
 */
package com.dalrolio.capital.model.entity;

public abstract class MarketAndBidAskProvider extends AbstractMarketProvider {
	public MarketAndBidAskProvider() {
		super();
	}
	
	@Override
	public boolean isBidAskProvider() {
		return true;
	}
	
	public abstract float getMarketAsk();
	
	public abstract float getMarketBid();
	
	protected abstract boolean isMarketAskValid();
	
	protected abstract boolean isMarketBidValid();
	
	public boolean isMarketValid() {
		if (isMarketBidValid() && isMarketAskValid()) {
			float ask = getMarketAsk();
			float bid = getMarketBid();
			return validateBidAsk(ask, bid);
		}
		return false;
	}
	
	protected static boolean validateBidAsk(float ask, float bid) {
		// The spread must be positive and under 2% of bid, e.g. ask 101, bid 100 gives 0.01
		// (valid), and ask 103 gives 0.03 (invalid). A zero bid gives an infinite ratio, which is
		// rejected.
		return ((ask > bid) && ((ask-bid)/bid) < 0.02);
	}
}
