package ivory.Scorpion2API.shared.listener;

import ivory.Scorpion2API.shared.message.ST_APIMarketDataMessage;

/**
 * Stands in for the Scorpion API's ST_APIClientMarketDataListener.
 */
public interface ST_APIClientMarketDataListener {

	void gotDatafeedResponse(ST_APIMarketDataMessage message);
}
