package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Service: makes the requests of an opened service.
 */
public class Service {

	Service() {
	}

	public Request createRequest(String operation) {
		return new Request(operation);
	}
}
