package ivory.Scorpion2API.shared.message.trade;

/**
 * Stands in for the Scorpion API's account list entry: account number and serial.
 */
public class AccountItem {

	private int account;
	private int accountSerialNumber;

	public int getAccount() {
		return account;
	}

	public int getAccountSerialNumber() {
		return accountSerialNumber;
	}
}
