package ivory.Scorpion2API.shared.exception;

/**
 * Stands in for the Scorpion API's ClientInitializationException.
 */
public class ClientInitializationException extends Exception {

	public ClientInitializationException(String message) {
		super(message);
	}
}
