package com.fmr.dataObject;

/**
 * Stands in for the FMR API's ping message definitions.
 */
public class PingMessage {

	/**
	 * A point in time, in milliseconds since the epoch.
	 */
	public static class Time {

		private final long value;

		public Time(long value) {
			this.value = value;
		}

		public long getValue() {
			return value;
		}
	}

	/**
	 * A keep-alive from the server, with the time it was sent.
	 */
	public static class CtciPing {

		private final Time pingTime;

		public CtciPing(Time pingTime) {
			this.pingTime = pingTime;
		}

		public Time getPingTime() {
			return pingTime;
		}
	}
}
