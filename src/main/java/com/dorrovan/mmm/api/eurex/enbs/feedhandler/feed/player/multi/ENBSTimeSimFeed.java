/*
 * Holds the read position of one recorded channel. Each readNextMsg pulls the next FAST message
 * from mis and caches it in message, along with its timestamp in nanoseconds since midnight.
 * ENBSTimeSimMultiPlayerFeed compares these cached timestamps across channels to pick the one to
 * process next. That player sets the public fields directly: channelIS and open at start, and mis
 * before the first read. The ParallelFeed hooks other than reading, the open state and the
 * timestamp do nothing here.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player.multi;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.parallel.ParallelFeed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;

public class ENBSTimeSimFeed implements ParallelFeed {
	private static final Logger log = Logger.getLogger(ENBSTimeSimFeed.class);

	public final String feedIPAndPort;

	public InputStream channelIS = null;
	public boolean open = false;
	
	public MessageInputStream mis = null;
	public Message message = null;
	

	/**
	 * Nanoseconds since midnight of the cached message, or -1 for templates without a known
	 * timestamp field. It keeps its last value when the stream ends.
	 */
	public long messageTimestamp = 0;
	
	public ENBSTimeSimFeed(String feedIPAndPort) {
		this.feedIPAndPort = feedIPAndPort;
	}
	
	@Override
	public void readNextMsg() {
		try {
			message = mis.readMessage();
			// A null message means the stream is exhausted, so the channel drops out of selection.
			if (message == null) {
				open = false;
			} else {
				messageTimestamp = extractTimestampFromMessage(message);
			}
		} catch (Exception ex) {
			// A read failure closes only this channel, and the other channels keep replaying.
			open = false;
			log.error(
					"ENBS-DeltaFeed (via Multi) - Error reading next FAST msg. ",
					ex);
		}
	}
	

	@Override
	public void processMessage() {}

	@Override
	public boolean selectFeed() {
		return false;
	}

	@Override
	public void disconnect() throws IOException {
	}

	@Override
	public void setLastMessageTime(long lastMessageTime) {}
	
	@Override
	public boolean isOpen() {
		return open;
	}

	
	private long extractTimestampFromMessage(Message message) {
		String msgTemplateName = message.getTemplate().getName();
		// The value stays -1 for any template other than the two matched below, for example a
		// reset message.
		long nanosSinceMidnight = -1;
		if (ENBSMessageTemplate.OrderBookDeltaInformation.name().equals(msgTemplateName)) {
			long microsSinceMidnight = message.getLong("hiResTimestamp");
			// The field holds microseconds, so 1,500,000 µs (1.5 s after midnight) becomes
			// 1,500,000,000 ns.
			nanosSinceMidnight = microsSinceMidnight*1000;
		} else if (ENBSMessageTemplate.TradeInformation.name().equals(msgTemplateName)) {
			long microsSinceMidnight = message.getLong("entryTim");
			nanosSinceMidnight = microsSinceMidnight*1000;
		}
		return nanosSinceMidnight;
	}
	
	@Override
	public long getNanosSinceMidnight() {
		return messageTimestamp;
	}
}
