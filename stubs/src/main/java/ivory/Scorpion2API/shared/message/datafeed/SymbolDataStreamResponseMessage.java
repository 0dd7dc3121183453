package ivory.Scorpion2API.shared.message.datafeed;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APIMarketDataMessage;

/**
 * Stands in for the Scorpion API's symbol data: best ask and bid, last trade and volume, each update
 * null when not given.
 */
public class SymbolDataStreamResponseMessage extends ST_APIMarketDataMessage {

	private final PriceUpdate updateAsk;
	private final PriceUpdate updateBid;
	private final PriceUpdate updateLast;
	private final double volume;

	public SymbolDataStreamResponseMessage(String securityID, int errorCode, PriceUpdate updateAsk, PriceUpdate updateBid, PriceUpdate updateLast, double volume) {
		super(ST_API_Consts.EMessageTypes.SYMBOL_DATA_STREAM_RESPONSE, securityID, errorCode);
		this.updateAsk = updateAsk;
		this.updateBid = updateBid;
		this.updateLast = updateLast;
		this.volume = volume;
	}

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
