package ivory.Scorpion2API.shared.message;

/**
 * Stands in for the Scorpion API's ST_APITradeMessage base.
 */
public abstract class ST_APITradeMessage extends ST_APIMessage {
}
