package ivory.Scorpion2API.shared.message.datafeed;

import ivory.Scorpion2API.shared.message.ST_APIMarketDataMessage;

/**
 * Stands in for the Scorpion API's symbol data: best ask and bid, last trade and volume, each update
 * null when not given.
 */
public class SymbolDataStreamResponseMessage extends ST_APIMarketDataMessage {

	private PriceUpdate updateAsk;
	private PriceUpdate updateBid;
	private PriceUpdate updateLast;
	private double volume;

	public PriceUpdate getUpdateAsk() {
		return updateAsk;
	}

	public PriceUpdate getUpdateBid() {
		return updateBid;
	}

	public PriceUpdate getUpdateLast() {
		return updateLast;
	}

	public double getVolume() {
		return volume;
	}
}
