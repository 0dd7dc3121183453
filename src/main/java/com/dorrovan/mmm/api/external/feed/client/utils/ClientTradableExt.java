/*
 * Per-tradable state for the client feed, stored as a tradable's ext. It holds the snapshot
 * bookkeeping used by the snapshot parser, plus ICE and Omnet values exposed through their
 * interfaces on top of the inherited CME fields.
 */
package com.dorrovan.mmm.api.external.feed.client.utils;

import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExtIfc;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtIfc;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;

public class ClientTradableExt extends CMETradableExt implements ICETradableExtIfc , OmnetTradableExtIfc{
	
	/**	Set once a snapshot for this tradable has been processed; cleared by reset() */
	public boolean snapshotReceived = false;
	public int maxDepth = -1;
	/**
	 * Holds the last processed sequence number taken from the applied snapshot, and stays -1 until
	 * one is applied.
	 */
	public int lastMsgReceived = -1;
	// extension values
	/** ICE specifics */
	public int orderPriceDenominator = 1;
	public int marketId;
	/** Omnet specifics */
	public OmnetSeries series;

	@Override
	public void reset() {
		this.snapshotReceived = false;
	}
	@Override
	public int getOrderPriceDenominator() {
		return this.orderPriceDenominator;
	}
	@Override
	public int getMarketId() {
		return this.marketId;
	}
	@Override
	public OmnetSeries getSeries() {
		return this.series;
	}
}
