package ivory.Scorpion2API.shared.message;

/**
 * Stands in for the Scorpion API's ST_APISessionMessage base.
 */
public abstract class ST_APISessionMessage extends ST_APIMessage {
}
