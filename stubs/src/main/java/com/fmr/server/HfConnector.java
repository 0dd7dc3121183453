package com.fmr.server;

import com.fmr.dataObject.OrderMessage;
import com.fmr.dataObject.OrderRequest;
import com.fmr.listener.ExceptionListener;
import com.fmr.listener.HoldingsListener;
import com.fmr.listener.LoginListener;
import com.fmr.listener.OrderHistoryListener;
import com.fmr.listener.OrderListener;
import com.fmr.listener.PingListener;
import com.fmr.listener.RequestEndListener;
import com.fmr.listener.TradeTypeAvailabilityListener;
import com.fmr.util.FmrTreadPoolExecutor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the FMR trading connector. It connects to nothing: a login is reported successful
 * (on the connector's thread pool, as the server's answer would be), requests and orders are
 * accepted and go nowhere, and no orders, holdings or market data come back.
 */
public class HfConnector {

	private final String address;
	private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<LoginListener>();
	private volatile boolean loggedIn;

	public HfConnector(String ip, int port) throws IOException {
		this.address = ip + ":" + port;
	}

	public void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public void addOrderListener(OrderListener listener) {
	}

	public void addExceptionListener(ExceptionListener listener) {
	}

	public void addHoldingsListener(HoldingsListener listener) {
	}

	public void addOrderHistoryListener(OrderHistoryListener listener) {
	}

	public void addRequestEndListener(RequestEndListener listener) {
	}

	public void addTradeTypeAvailabilityListener(TradeTypeAvailabilityListener listener) {
	}

	public void addPingListener(PingListener listener) {
	}

	public void sendLogin(String userName, String password, String application, String applicationVersion) {
		FmrTreadPoolExecutor.execute(new Runnable() {
			public void run() {
				loggedIn = true;
				for (LoginListener listener : loginListeners) {
					listener.loginSuccessful(System.nanoTime());
				}
			}
		});
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void startAccountSession(int sug, int account) {
	}

	public void sendTradeAvailabilityRequest(OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendAccountHoldingsRequest(int sug, int account) {
	}

	public void snapUserOrders(OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendOrderHistoryRequest(OrderMessage.Order.OrderTradeType orderTradeType, long fromFmrSeq) {
	}

	public void sendAccountOrdersRequest(int sug, int account, OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendDeleteAllRequest(int sug, int account, OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendStart() {
	}

	public void performOrders(List<OrderRequest> orders, OrderMessage.Order.OrderTradeType orderTradeType, boolean keepOrder) {
	}

	public void sendEnd() {
	}

	public void shutdown() {
		loggedIn = false;
	}

	@Override
	public String toString() {
		return "HfConnector to " + address;
	}
}
