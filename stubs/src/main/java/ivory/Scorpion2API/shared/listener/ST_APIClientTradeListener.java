package ivory.Scorpion2API.shared.listener;

import ivory.Scorpion2API.shared.message.ST_APITradeMessage;

/**
 * Stands in for the Scorpion API's ST_APIClientTradeListener.
 */
public interface ST_APIClientTradeListener {

	void gotTradeResponse(ST_APITradeMessage message);
}
