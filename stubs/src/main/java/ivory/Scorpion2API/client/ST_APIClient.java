package ivory.Scorpion2API.client;

import ivory.Scorpion2API.client.message.TradeRequestMessage;
import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.ST_Account;
import ivory.Scorpion2API.shared.exception.AccountNotValidException;
import ivory.Scorpion2API.shared.exception.ClientInitializationException;
import ivory.Scorpion2API.shared.listener.ST_APIClientMarketDataListener;
import ivory.Scorpion2API.shared.listener.ST_APIClientQueryListener;
import ivory.Scorpion2API.shared.listener.ST_APIClientSessionListener;
import ivory.Scorpion2API.shared.listener.ST_APIClientTradeListener;
import ivory.Scorpion2API.shared.message.datafeed.SymbolDataStreamRequestMessage;
import ivory.Scorpion2API.shared.message.datafeed.SymbolDataStreamResponseMessage;
import ivory.Scorpion2API.shared.message.datafeed.SymbolFundamentalsResponseMessage;
import ivory.Scorpion2API.shared.message.session.LoginResponseMessage;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

/**
 * Stands in for the Scorpion API client, the connection to the Scorpion trading server. It connects
 * to nothing: a started session is answered with a successful login, but the server's accounts,
 * symbols and market data are not here, so there are no accounts, symbol requests answer "symbol
 * not found" or with no prices, and order requests go nowhere.
 */
public class ST_APIClient {

	private final String address;

	private ST_APIClient(String address) {
		this.address = address;
	}

	public static ST_APIClient init(String ipAddress, int port, String userName, String password, boolean logActive,
			String logFolder, Level logLevel, int maxSecondsWaitSyncRequest) throws ClientInitializationException {
		if (ipAddress == null) {
			throw new ClientInitializationException("No server address");
		}
		return new ST_APIClient(ipAddress + ":" + port);
	}

	public boolean startSession(ST_APIClientSessionListener listener) {
		listener.gotSessionResponse(new LoginResponseMessage(ST_API_Consts.ELoginStatus.OK));
		return true;
	}

	public void stopSession() {
	}

	public void setTradeListener(ST_APIClientTradeListener listener) {
	}

	public void setMarketDataListener(ST_APIClientMarketDataListener listener) {
	}

	public void setQueriesListener(ST_APIClientQueryListener listener) {
	}

	public SymbolFundamentalsResponseMessage requestSymbolFundamentalsSync(String symbol) {
		return new SymbolFundamentalsResponseMessage(symbol, ST_API_Consts.EGeneralError.SYMBOL_NOT_FOUND.getCode());
	}

	public void sendMarketDataRequest(SymbolDataStreamRequestMessage message) {
	}

	public SymbolDataStreamResponseMessage requestSymbolDataStreamSync(SymbolDataStreamRequestMessage message) {
		return new SymbolDataStreamResponseMessage(message.getSymbol(), 0, null, null, null, 0);
	}

	public ST_Account getAccountBySerial(int serial) throws AccountNotValidException {
		throw new AccountNotValidException("No account with serial " + serial + " on " + address);
	}

	public Map<Integer, ST_Account> getAvailableAccounts() {
		return Collections.emptyMap();
	}

	public void sendTradeRequest(TradeRequestMessage message) {
	}
}
