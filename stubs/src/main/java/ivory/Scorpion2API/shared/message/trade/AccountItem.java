package ivory.Scorpion2API.shared.message.trade;

/**
 * Stands in for the Scorpion API's account list entry: account number and serial.
 */
public class AccountItem {

	private final int account;
	private final int accountSerialNumber;

	public AccountItem(int account, int accountSerialNumber) {
		this.account = account;
		this.accountSerialNumber = accountSerialNumber;
	}

	public int getAccount() {
		return account;
	}

	public int getAccountSerialNumber() {
		return accountSerialNumber;
	}
}
