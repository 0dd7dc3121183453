package com.fmr.server;

import com.fmr.listener.ExceptionListener;
import com.fmr.listener.LoginListener;
import com.fmr.listener.MarketDataListener;
import com.fmr.util.FmrTreadPoolExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the FMR market data connector. It connects to nothing: a login is reported
 * successful, and no market data is delivered.
 */
public class DragonConnector {

	private final String address;
	private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<LoginListener>();

	public DragonConnector(String ip, int port) {
		this.address = ip + ":" + port;
	}

	public void addExceptionListener(ExceptionListener listener) {
	}

	public void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public void addMarketDataListener(MarketDataListener listener) {
	}

	public void startLogger() {
	}

	public void sendLogin(String userName, String password, int startSpiderId) {
		FmrTreadPoolExecutor.execute(new Runnable() {
			public void run() {
				for (LoginListener listener : loginListeners) {
					listener.loginSuccessful(System.nanoTime());
				}
			}
		});
	}

	@Override
	public String toString() {
		return "DragonConnector to " + address;
	}
}
