/*
 * Deprecated trading connection that owns one IBAgent and sends connect, disconnect, market-data,
 * depth, contract-detail and account-update requests to it. Host, port and client id come from
 * GlobalProperties, and the credentials come from the settings' LoginData. Contract-detail and
 * depth requests draw ids from the shared RequestIdManager counter. initAccountConnections fetches
 * the managed accounts, pauses, then creates an account connection and requests account updates
 * for each. The order status callbacks only log.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.api.AbstractTradingConnection;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.api.ib.api.IBContract;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.ui.LoginDataExt;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

@Deprecated
public class IBTradingConnection extends AbstractTradingConnection<IBAccountConnection> {

	private static final Logger log = Logger.getLogger(IBTradingConnection.class);
	private final IBAgent ibAgent;
	private final GlobalProperties properties;
    private final ConnectionSettingsImpl ibConnectionSettings;
    /**
     * Set to false by the first getAllAccounts call, so reqManagedAccts is sent at most once per
     * connection.
     */
    private boolean allAccountsFlag = true;

    public IBTradingConnection(ConnectionSettingsImpl ibConnectionSettings) {
        super(ibConnectionSettings);
        this.ibConnectionSettings = ibConnectionSettings;
        ibAgent = new IBAgent(this);
		properties = GlobalProperties.getInstance();
	}

	@Override
	public IBAccountConnection createAccountConnection(Account account) {
		// Each call builds a new account connection and hands it to addAccount.
		IBAccountConnection ibAccountConnection = new IBAccountConnection(account, this);
		addAccount(account, ibAccountConnection);
		return ibAccountConnection;
	}

	@Override
	public void connect() {
		LoginData loginData = ibConnectionSettings.getLoginData();
		// Address, port and client id come from the properties. User name, password, account
		// manager and account come from the login data.
		LoginDataExt loginDataExt = new LoginDataExt(properties.getIbIpAddress(), properties.getIbPortAddress(), properties.getIbClientId(), loginData.getSivronUserName(), loginData.getPassword(), loginData.getAccountManager(), loginData.getAccount());
		ibAgent.run(loginDataExt);
	}

	public IBAgent getIbAgent() {
		return ibAgent;
	}

	public void removeDeepStricks(int category, int tradableid) {
	}

	@Override
	public void disconnect() {
		ibAgent.disConnectFromDA();
	}

	/**
	 * The agent's account list is returned right after the request is sent, without waiting for a
	 * reply.
	 */
	public List<Account> getAllAccounts() {
		if (allAccountsFlag){
			allAccountsFlag=false;
			getIbAgent().reqManagedAccts();
		}
		return ibAgent.getAllAccounts();
	}

	/**
	 * Market data is requested with the tradable's own id. PlatformException is thrown when no
	 * tradable is found for the id or when reqMktData returns false.
	 */
	public void registerContract(String id, String genericTickList) {
		Tradable tradable = ibAgent.getDataCollector().getTradableById(id);
		if (tradable != null) {
			if (!ibAgent.reqMktData(tradable.getId(), genericTickList, false)) {
				String message = "could not register tradable for id:" + id;
				throw new PlatformException(message, com.dalrolio.capital.model.exception.ExceptionSeverity.error, new Exception(message));
			}
		} else {
			String message = "could not find tradable for id:" + id;
			throw new PlatformException(message, com.dalrolio.capital.model.exception.ExceptionSeverity.error, new Exception(message));
		}
	}

	public void unRegisterContract(int tickerId) {
		ibAgent.cancelMktData(tickerId);
	}

	/**
	 * Each call takes the next value of the contract data counter. Depth requests draw from the
	 * same counter.
	 */
	public void reqContractDetails(IBContract contract) {
		RequestIdManager requestIdManager = RequestIdManager.getInst();
		int reqId = requestIdManager.getContractDataReqId();
		ibAgent.reqContractDetails(reqId, contract);
	}

	public boolean isFinishedRegisterAllContracts() {
		return ibAgent.isFinishedRegisterAllContracts();
	}

	public boolean registerForMatketDepth(IBContract contract, int depth) {
		RequestIdManager requestIdManager = RequestIdManager.getInst();
		return ibAgent.reqMktDepth(requestIdManager.getContractDataReqId(), contract, depth);
	}

	public void orderSent(Order order) {
		log.info("order : userReference = " + order.getUserReference() + " was Sent");
	}

	public void orderRegistered(Order order) {
		log.info("order : " + order + " was Registered");
	}

	public void orderPreApproved(Order order) {
		log.info("order : " + order + " was PreApproved");
	}

	public void orderConditionalyCanceled(Order order) {
		log.info("order : " + order + " was ConditionallyCanceled");
	}

	@Override
	public void recover() {
		// Recovery only empties each account connection's order registry. It does not reconnect.
		Collection<IBAccountConnection> accountConnections = this.accountConnections.values();
		for (IBAccountConnection connection : accountConnections) {
			connection.getOrderRegistry().clear();
		}
	}

	public IBDataCollector getDataCollector() {
		return ibAgent.getDataCollector();
	}

	public void reLogin() {
		// Logging in again creates new account connections and subscribes to account updates for
		// every managed account.
		initAccountConnections(true);
	}

	/**
	 * Single-account form of the loop in initAccountConnections.
	 */
	public void initAccountConnection(boolean subscribe, Account ibAccount) {
			createAccountConnection(ibAccount);
			getIbAgent().reqAccountUpdates(subscribe, ibAccount.getAccountNumber());
	}


	public void initAccountConnections(boolean subscribe) {
		List<Account> allAccounts = this.getAllAccounts();
		// The loop below iterates a copy taken after this one-second pause, so changes to the
		// agent's list during the loop do not affect it.
		ThreadUtils.sleep(1000);
		List<Account> copyAccounts = new ArrayList<Account>();
		copyAccounts.addAll(allAccounts);
		for (Account ibAccount : copyAccounts) {
			createAccountConnection(ibAccount);
			getIbAgent().reqAccountUpdates(subscribe, ibAccount.getAccountNumber());
		}
	}

	
}
