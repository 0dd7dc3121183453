package ivory.Scorpion2API.shared.exception;

/**
 * Stands in for the Scorpion API's AccountNotValidException.
 */
public class AccountNotValidException extends Exception {

	public AccountNotValidException(String message) {
		super(message);
	}
}
