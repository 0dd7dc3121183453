package com.dxfeed.api;

/**
 * Stands in for dxFeed's DXEndpoint, the connection to the dxFeed service. It connects to nothing
 * and delivers no market data.
 */
public class DXEndpoint {

	private final DXFeed feed = new DXFeed();
	private String address;

	public static DXEndpoint create() {
		return new DXEndpoint();
	}

	public DXEndpoint connect(String address) {
		this.address = address;
		return this;
	}

	public DXFeed getFeed() {
		return feed;
	}

	public void disconnect() {
		address = null;
	}
}
