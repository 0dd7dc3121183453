/*
 * Holds per-session values, starting at -1, and up to four gateway entries.
 */
package com.dorrovan.mmm.api.eurex.ets.feed;

public class ETS_SessionSettings {
	public long connId = -1;
	public int heartbeatIntvl = -1;
	public int lastEventSeqNo = -1;
	public int lastReqSeqNo = -1;
	
	public int gateways_len = 0;
	/**
	 * Four slots, all null until filled.
	 */
	public ETS_GW gateways[] = new ETS_GW[4];
	
	
}
