/*
 * Per-instrument EOBI book state attached through TradableExt: snapshot and auction flags plus the
 * last message number seen, with -1 meaning none.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class EOBITradableExt implements TradableExt
{

	public boolean snapshotReceived=false;
	public boolean Market=false; 
	public int lastMsgReceived=-1;
	public boolean auctionCrossedBook=false;
	
	public int maxDepth=-1;
	
public EOBITradableExt (){} 
	
	/**
	 * Returns the flags and lastMsgReceived to their initial values; maxDepth keeps its value.
	 */
	public void reset()
	{
		this.snapshotReceived=false;
		this.Market=false;
		this.lastMsgReceived=-1;
		this.auctionCrossedBook=false;
	}
}
