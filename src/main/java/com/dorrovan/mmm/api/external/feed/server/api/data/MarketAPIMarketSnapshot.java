/*
 * A full-book form of the market delta that adds message-count and last-processed sequence
 * bookkeeping. Its argument constructor always marks the message as full and passes seqNum through
 * the protected delta constructor, which the public delta constructor can't do.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;

public class MarketAPIMarketSnapshot extends MarketAPIMarketDelta
{
	public Integer totalNumberOfMessages;
	public Integer lastSeqNumProcessed;

	public MarketAPIMarketSnapshot()
	{
	}
	

	public MarketAPIMarketSnapshot(String tradableId, Exchange exchange, Integer seqNum, TradingPhase tradingPhase, long totalVolume,
								   Integer totalNumberOfMessages, Integer lastSeqNumProcessed)
	{
		// Passing true marks every snapshot built this way as full; the no-arg constructor leaves
		// isFull at false.
		super(tradableId, true, exchange, seqNum, tradingPhase, totalVolume);
		this.totalNumberOfMessages = totalNumberOfMessages;
		this.lastSeqNumProcessed = lastSeqNumProcessed;	}

	@Override
	public String toString()
	{
		return "MarketAPIMarketSnapshot{" +
				"tradableId='" + tradableId + '\'' +
				", isFull=" + isFull +
				", exchange=" + exchange +
				", seqNum=" + seqNum +
				", tradingPhase=" + tradingPhase +
				", totalVolume=" + totalVolume +
				", updates=" + updates +
				", totalNumberOfMessages=" + totalNumberOfMessages +
				", lastSeqNumProcessed=" + lastSeqNumProcessed +
				'}';
	}
}
