/*
 * Holds per-contract feed state. The product id and base-asset settings are fixed at creation. The
 * mutable part tracks the last message, whether a snapshot was sent, and buffered delta messages
 * with their packet sequence numbers.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;

import java.util.ArrayList;
import java.util.List;

public class LiffeTradableExt implements TradableExt {

	public final int productId;
	public final LiffeBaseAssetExt baseAssetExt;

	/**
	 * Indicates the last message handled for this contract.
	 */
	public int lastMsgReceived = -1;
	public boolean snapshotSent = false;
	public final List<MessageAndPacketSeqNum> deltaMessages = new ArrayList<MessageAndPacketSeqNum>();

	public LiffeTradableExt(int productId, LiffeBaseAssetExt baseAssetExt) {
		this.productId = productId;
		this.baseAssetExt = baseAssetExt;
	}

	public void reset() {
		// Only the message counter returns to -1; snapshotSent and the buffered deltas are left
		// unchanged.
		lastMsgReceived = -1;
	}
}
