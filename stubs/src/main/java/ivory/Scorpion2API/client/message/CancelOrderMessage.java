package ivory.Scorpion2API.client.message;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.ST_Account;
import ivory.Scorpion2API.shared.exception.AccountNotValidException;

/**
 * Stands in for the Scorpion API's cancel request, for one order or for every order of the account.
 */
public class CancelOrderMessage extends TradeRequestMessage {

	private final ST_Account account;
	private final String order;

	public CancelOrderMessage(ST_Account account) throws AccountNotValidException {
		this(account, "all orders");
	}

	public CancelOrderMessage(ST_Account account, int orderNo, String symbol, ST_API_Consts.EBuySell buySell, int quantity, double price)
			throws AccountNotValidException {
		this(account, orderNo + " " + buySell + " " + quantity + " " + symbol + " " + price);
	}

	private CancelOrderMessage(ST_Account account, String order) throws AccountNotValidException {
		if (account == null) {
			throw new AccountNotValidException("No account");
		}
		this.account = account;
		this.order = order;
	}

	@Override
	public String toString() {
		return "Cancel " + account.getAccount() + " " + order;
	}
}
