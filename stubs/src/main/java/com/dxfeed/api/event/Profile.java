package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Profile event: the trading status of an instrument.
 */
public class Profile extends Event {

	private boolean tradingHalted;
	private long haltStartTime;
	private long haltEndTime;
	private String statusReason;

	public boolean isTradingHalted() {
		return tradingHalted;
	}

	public long getHaltStartTime() {
		return haltStartTime;
	}

	public long getHaltEndTime() {
		return haltEndTime;
	}

	public String getStatusReason() {
		return statusReason;
	}
}
