package ivory.Scorpion2API.client.message;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.ST_Account;
import ivory.Scorpion2API.shared.exception.AccountNotValidException;

/**
 * Stands in for the Scorpion API's cancel request, for one order or for every order of the account.
 * The stand-in client sends nothing, so the request only checks that it has an account.
 */
public class CancelOrderMessage extends TradeRequestMessage {

	public CancelOrderMessage(ST_Account account) throws AccountNotValidException {
		if (account == null) {
			throw new AccountNotValidException("No account");
		}
	}

	public CancelOrderMessage(ST_Account account, int orderNo, String symbol, ST_API_Consts.EBuySell buySell, int quantity, double price)
			throws AccountNotValidException {
		this(account);
	}
}
