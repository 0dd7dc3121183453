/*
 * Holds mutable per-tradable feed state in public fields; reset() restores their initial values,
 * with all flags false and lastMsgReceived -1.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class EMDITradableExt implements TradableExt {
	public boolean snapshotReceived = false;
	public boolean fastMarket = false;
	public int lastMsgReceived = -1;
	public boolean auctionCrossedBook = false;

	public void reset() {
		this.snapshotReceived = false;
		this.fastMarket = false;
		this.lastMsgReceived = -1;
		this.auctionCrossedBook = false;
	}
}
