package ivory.Scorpion2API.shared;

/**
 * Stands in for a Scorpion trading account: its account number and serial.
 */
public class ST_Account {

	private final int account;
	private final int serial;

	public ST_Account(int account, int serial) {
		this.account = account;
		this.serial = serial;
	}

	public int getAccount() {
		return account;
	}

	public int getSerial() {
		return serial;
	}
}
