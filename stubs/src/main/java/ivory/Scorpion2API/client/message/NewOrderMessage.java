package ivory.Scorpion2API.client.message;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.ST_Account;
import ivory.Scorpion2API.shared.exception.AccountNotValidException;

/**
 * Stands in for the Scorpion API's new order request.
 */
public class NewOrderMessage extends TradeRequestMessage {

	private final ST_Account account;
	private final ST_API_Consts.EBuySell buySell;
	private final String symbol;
	private final int quantity;
	private final ST_API_Consts.ELimitType limitType;
	private final double price;
	private ST_API_Consts.EAlgoType algo;

	public NewOrderMessage(ST_Account account, ST_API_Consts.EBuySell buySell, String symbol, int quantity,
			ST_API_Consts.ELimitType limitType, double price) throws AccountNotValidException {
		if (account == null) {
			throw new AccountNotValidException("No account");
		}
		this.account = account;
		this.buySell = buySell;
		this.symbol = symbol;
		this.quantity = quantity;
		this.limitType = limitType;
		this.price = price;
	}

	public void setAlgo(ST_API_Consts.EAlgoType algo) {
		this.algo = algo;
	}

	@Override
	public String toString() {
		return "NewOrder " + account.getAccount() + " " + buySell + " " + quantity + " " + symbol + " " + limitType + " " + price
				+ (algo != null ? " " + algo : "");
	}
}
