package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's SessionOptions: where the session would connect.
 */
public class SessionOptions {

	private String serverHost;
	private int serverPort;

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
