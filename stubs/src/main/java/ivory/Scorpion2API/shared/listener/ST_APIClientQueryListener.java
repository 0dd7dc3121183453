package ivory.Scorpion2API.shared.listener;

import ivory.Scorpion2API.shared.message.ST_APIMessage;

/**
 * Stands in for the Scorpion API's ST_APIClientQueryListener.
 */
public interface ST_APIClientQueryListener {

	void gotQueryResponse(ST_APIMessage message);
}
