package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Profile event: the trading status of an instrument.
 */
public class Profile extends Event {

	private final boolean tradingHalted;
	private final long haltStartTime;
	private final long haltEndTime;
	private final String statusReason;

	public Profile(String eventSymbol, boolean tradingHalted, long haltStartTime, long haltEndTime, String statusReason) {
		super(eventSymbol);
		this.tradingHalted = tradingHalted;
		this.haltStartTime = haltStartTime;
		this.haltEndTime = haltEndTime;
		this.statusReason = statusReason;
	}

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
