package ivory.Scorpion2API.shared.listener;

import ivory.Scorpion2API.shared.message.ST_APISessionMessage;

/**
 * Stands in for the Scorpion API's ST_APIClientSessionListener.
 */
public interface ST_APIClientSessionListener {

	void gotSessionResponse(ST_APISessionMessage message);
}
