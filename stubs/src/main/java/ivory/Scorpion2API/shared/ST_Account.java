package ivory.Scorpion2API.shared;

/**
 * Stands in for a Scorpion trading account. The stand-in client has no server to get accounts from,
 * so none is ever made.
 */
public class ST_Account {
}
