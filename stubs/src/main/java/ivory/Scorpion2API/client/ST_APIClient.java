package ivory.Scorpion2API.client;

import ivory.Scorpion2API.client.message.TradeRequestMessage;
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

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

/**
 * Stands in for the Scorpion API client, the connection to the Scorpion trading server. It connects
 * to nothing: a session does not start, the server's accounts are not here, requests waiting for an
 * answer fail, and market data and order requests go nowhere.
 */
public class ST_APIClient {

	private ST_APIClient() {
	}

	public static ST_APIClient init(String ipAddress, int port, String userName, String password, boolean logActive,
			String logFolder, Level logLevel, int maxSecondsWaitSyncRequest) throws ClientInitializationException {
		if (ipAddress == null) {
			throw new ClientInitializationException("No server address");
		}
		return new ST_APIClient();
	}

	public boolean startSession(ST_APIClientSessionListener listener) {
		return false;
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
		throw new IllegalStateException("Not connected to the Scorpion server");
	}

	public void sendMarketDataRequest(SymbolDataStreamRequestMessage message) {
	}

	public SymbolDataStreamResponseMessage requestSymbolDataStreamSync(SymbolDataStreamRequestMessage message) {
		throw new IllegalStateException("Not connected to the Scorpion server");
	}

	public ST_Account getAccountBySerial(int serial) throws AccountNotValidException {
		throw new AccountNotValidException("No account with serial " + serial);
	}

	public Map<Integer, ST_Account> getAvailableAccounts() {
		return Collections.emptyMap();
	}

	public void sendTradeRequest(TradeRequestMessage message) {
	}
}
