package com.fmr.server;

import com.fmr.listener.ExceptionListener;
import com.fmr.listener.LoginListener;

/**
 * Stands in for the FMR market data connector. It connects to nothing: a login gets no answer, and
 * no market data is delivered.
 */
public class DragonConnector {

	public DragonConnector(String ip, int port) {
	}

	public void addExceptionListener(ExceptionListener listener) {
	}

	public void addLoginListener(LoginListener listener) {
	}

	public void startLogger() {
	}

	public void sendLogin(String userName, String password, int startSpiderId) {
	}
}
