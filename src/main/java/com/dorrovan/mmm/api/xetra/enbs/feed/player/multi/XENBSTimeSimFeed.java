/*
 * Holds the replay state of one recorded channel: its input stream, FAST reader, open flag, and
 * the last message read with its timestamp. readNextMsg advances the reader and refreshes that
 * timestamp, which the multi-channel player compares across channels to choose which channel to
 * process next. The other ParallelFeed methods here do nothing or return fixed values; the player
 * does the processing itself.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player.multi;

import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;

public class XENBSTimeSimFeed implements ParallelFeed {

	private static final Logger log = Logger.getLogger(XENBSTimeSimFeed.class);
	
	
	public final String feedIPAndPort;
	public final XENBSMessageParser msgParser;
	
	/**
	 * Stream and reader are set by the multi-player's start and initMISForFeeds. A read before
	 * then throws on the null reader, and the catch turns that into a closed channel.
	 */
	public InputStream channelIS = null;
	public boolean open = false;
	public MessageInputStream mis = null;
	public Message message = null;
	/**
	 * Nanoseconds since midnight of the current message, or -1 for templates other than the two
	 * timed ones.
	 */
	public long messageTimestamp = 0;

	
	
	public XENBSTimeSimFeed(String feedIPAndPort, XENBSMessageParser msgParser) {
		super();
		this.feedIPAndPort = feedIPAndPort;
		this.msgParser = msgParser;
	}
		
	
	@Override
	public void readNextMsg() {
		try {
			message = mis.readMessage();
			
			// A null message closes the channel and keeps the previous timestamp, so selection
			// stops choosing it.
			if (message == null) {           
				open = false;
			} else {
				messageTimestamp = extractTimestampFromMessage(message);
			}
		} catch (Exception ex) {
			// Any read error also closes only this channel, so the other channels keep replaying.
			open = false;
			log.error("XENBS-DeltaFeed (via Multi) - Error reading next FAST msg. ", ex);
		}
	}

	@Override
	public void disconnect() throws IOException {}


	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public long getNanosSinceMidnight() {
		return messageTimestamp;
	}

	@Override
	public void processMessage() {}

	@Override
	public boolean selectFeed() {
		return false;
	}

	@Override
	public void setLastMessageTime(long lastMessageTime) {}
	
	
	/**
	 * Converts the millisecond timestamp of the two timed templates to nanoseconds. For example,
	 * 34,200,000 ms becomes 34,200,000,000,000 ns.
	 */
	private long extractTimestampFromMessage(Message message) {
		String msgTemplateName = message.getTemplate().getName();
		
		////////////////////////////////////////////////////////////
		// InsideMarketDeltaInformation or AllTradePrice Messages //////////////
		////////////////////////////////////////////////////////////
		
		long nanosSinceMidnight = -1;
		
		if (XENBSMessageTemplate.InsideMarketDeltaInformation.name().equals(msgTemplateName)) {
			long milisSinceMidnight = message.getLong("timestamp");
			nanosSinceMidnight = milisSinceMidnight * 1000000L;
		}
		
		else if (XENBSMessageTemplate.AllTradePrice.name().equals(msgTemplateName)) {
			long milisSinceMidnight = message.getLong("timestamp");
			nanosSinceMidnight = milisSinceMidnight * 1000000L;
		}
		
		return nanosSinceMidnight;
	}
}
