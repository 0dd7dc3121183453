/*
 * Carries a market update for one tradable: header fields plus a list of price-level changes that
 * callers add after construction. The public argument constructor leaves seqNum null, and the
 * protected one lets the snapshot subclass supply it.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.ArrayList;
import java.util.List;

public class MarketAPIMarketDelta implements MarketAPIEntity
{
	public String tradableId;
	public boolean isFull;
	public Exchange exchange;
	/**
	 * Boxed so it can be null; deltas built through the public argument constructor carry none.
	 */
	public Integer seqNum;
	public TradingPhase tradingPhase;
	public long totalVolume;
	/**
	 * Starts empty and mutable, so changes are appended after the header is built.
	 */
	public List<MarketAPITradableChange> updates = new ArrayList<>();
	
	public MarketAPIMarketDelta()
	{
	}
	
	public MarketAPIMarketDelta(String tradableId, boolean full, Exchange exchange, TradingPhase tradingPhase, long totalVolume)
	{
		this(tradableId, full, exchange, null, tradingPhase, totalVolume);
	}

	protected MarketAPIMarketDelta(String tradableId, boolean full, Exchange exchange, Integer seqNum, TradingPhase tradingPhase, long totalVolume)
	{
		this.tradableId = tradableId;
		this.isFull = full;
		this.exchange = exchange;
		this.seqNum = seqNum;
		// A null phase becomes Closed, so the argument constructors never leave tradingPhase null;
		// the no-arg constructor still does.
		this.tradingPhase = tradingPhase != null ? tradingPhase : TradingPhase.Closed;
		this.totalVolume = totalVolume;
	}

	@Override
	public String toString()
	{
		return "MarketAPIMarketDelta{" +
				"tradableId='" + tradableId + '\'' +
				", isFull=" + isFull +
				", exchange=" + exchange +
				", seqNum=" + seqNum +
				", tradingPhase=" + tradingPhase +
				", totalVolume=" + totalVolume +
				", updates=" + updates +
				'}';
	}
}
