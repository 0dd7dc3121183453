/*
 * Base class for EOBI market parsers that shares feed, listener and dictionary state. The
 * constructor reads the dictionary version from the feeds' deltaStreamA description and builds a
 * FieldFactory from the matching dictionary. setPacket keeps the latest packet and compares its
 * sequence number with the previous one to log gaps. handleMessage passes each message group's key
 * to EOBIMessageTypes.translate. The parse hooks are meant to be overridden. Here parseMarketData
 * returns true and the others do nothing.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIFeedDesc;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIMarketFeeds;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.messages.EOBIMessageTypes;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIPacket;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITemplatesProvider;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITradableExt;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public abstract class EOBIAbstractMarketParser extends AbstractParser 
{

	private static final Logger log = Logger.getLogger(EOBIAbstractMarketParser.class);

	protected final MarketsManager marketsManager;
	protected EOBIMarketFeeds feeds;
	private FeedHandlerListeners listeners;
	private boolean tolerantParsing;
	protected FeedType feedType;

	protected EOBIPacket packet; 
	public char msgType = ' ';
	private FieldFactory ff = null;
	
	private ArrayList<Tradable> changedTradables = new ArrayList<Tradable>();
	private final String dictionaryVersion;

	public EOBIAbstractMarketParser(EOBIMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners, boolean tolerantParser) 
	{
		this.feeds = feeds;
		this.marketsManager = marketsManager;
		this.listeners = listeners;
		this.tolerantParsing = tolerantParser;
		// deltaStreamA must be an EOBIFeedDesc, or the cast throws ClassCastException during
		// construction.
		this.dictionaryVersion = ((EOBIFeedDesc)feeds.deltaStreamA).dictionaryVersion;
		this.ff = new FieldFactory(EOBITemplatesProvider.getInstance().getDictionaryByVersion(dictionaryVersion));
	}

	public String getDictionaryVersion() {
		return dictionaryVersion;
	}

	/**
	 * Holds the sequence number of the last packet seen. Zero means none has been seen yet, so the
	 * first packet is never reported as a gap.
	 */
	private int lastReceivedPacket = 0;

	@Override
	public void setPacket(Object packet, String ipAndPort) {
		// Example: with the last packet 10 and the new one 14, missedPackets is 3 and the log says
		// "between 11 and 13". A repeated or older number gives zero or less and logs nothing.
		int missedPackets = ((EOBIPacket)packet).header.msgSeqNum -  this.lastReceivedPacket - 1;
		if (this.lastReceivedPacket > 0) {
			if (missedPackets > 0) {
				log.warn("Missed " + missedPackets + " packets between " + (this.lastReceivedPacket+1) + " and " + (((EOBIPacket)packet).header.msgSeqNum - 1));
			}
		}
		this.packet = (EOBIPacket)packet;
		// Always takes the new packet's number, even when it is lower than the previous one.
		this.lastReceivedPacket = this.packet.header.msgSeqNum;
	}

	protected void handleMessage(Object message) {
		EOBIMessageTypes.translate(((Group)message).getKey());
	}

	protected void parseMarketSnapshot(Group message) {
	}

	protected boolean parseMarketData(Group message, boolean fromSnapshotSync, Tradable snapshotTradable) {
		return true;
	}

	private void reportError (Tradable tradable, EOBITradableExt ext, int missedUpdateId, BarakTimestamp tradableTime) {

	}

	protected void parseTradableStatus(Group message){}
}
