package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Service: makes the requests of an opened service.
 */
public class Service {

	private final String name;

	Service(String name) {
		this.name = name;
	}

	public Request createRequest(String operation) {
		return new Request(operation);
	}

	@Override
	public String toString() {
		return name;
	}
}
