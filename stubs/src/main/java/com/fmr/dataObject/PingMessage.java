package com.fmr.dataObject;

/**
 * Stands in for the FMR API's ping message definitions. The stand-in connector connects to nothing,
 * so no ping is ever made.
 */
public class PingMessage {

	/**
	 * A point in time, in milliseconds since the epoch.
	 */
	public static class Time {

		private long value;

		public long getValue() {
			return value;
		}
	}

	/**
	 * A keep-alive from the server, with the time it was sent.
	 */
	public static class CtciPing {

		private Time pingTime;

		public Time getPingTime() {
			return pingTime;
		}
	}
}
