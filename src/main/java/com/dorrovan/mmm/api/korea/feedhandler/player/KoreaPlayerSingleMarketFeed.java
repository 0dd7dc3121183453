/*
 * Reads one recorded market-data file as a stream of timestamped messages for the synchronization
 * manager to merge. start opens the file and reads a 16-byte prefix holding launch millis and
 * nanos. Each readNextMsg advances to the next message of a type that has a constructor and leaves
 * it in message with its timestamp in messageNanoseconds. Any short read or error sets open to
 * false, and from then on the feed stays closed.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessage;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public class KoreaPlayerSingleMarketFeed {
	private static final	Logger	log	= Logger.getLogger(KoreaPlayerSingleMarketFeed.class);
	
	private static final int timestampSize = 8;
	private static final int msgLengthSize = 4; 
	
	/**
	 * Null until start, which disconnect relies on when it closes only non-null channels.
	 */
	public BufferedByteChannel channelIS = null; 
	/**
	 * Cleared on any read failure or end of file; the manager checks it to skip this feed.
	 */
	public boolean open = false;
	/**
	 * The last parsed message, or null when the last record was of a type without a constructor.
	 */
	KoreaFeedMessage message = null;
	
	/**
	 * Timestamp of the current message, compared across feeds to choose which plays next.
	 */
	public long messageNanoseconds = 0;
	
	public final File file;
	
	// field for reading messages
	private ByteBufferWrapper msgTimestamp;
	private ByteBufferWrapper msgLength;
	private ByteBufferWrapper msgHeader;
	private ByteBufferWrapper msgBody;
	private KoreaFeedHeaderMessage headerMessage;
	
	/**
	 * Launch time from the file prefix; the manager uses these to set market time when the first
	 * message plays.
	 */
	public long millis;
	public long nanos;
	
	public KoreaPlayerSingleMarketFeed(File file) {
		this.file = file;
	}
	
	@SuppressWarnings("resource")
	public void start() throws Exception {
		RandomAccessFile recFile = new RandomAccessFile(file, "r");
		channelIS = new BufferedByteChannel(recFile.getChannel());		
		msgTimestamp = new ByteBufferWrapper(timestampSize);
		msgLength = new ByteBufferWrapper(msgLengthSize);
		msgHeader = new ByteBufferWrapper(KoreaFeedHeaderMessage.length);
		// Body buffer of 2048 bytes; it is reused for every record, so a body must not be longer
		// than this.
		msgBody =  new ByteBufferWrapper(2048); // big chunk
		headerMessage = new KoreaFeedHeaderMessage();
		open = true;
		
		// the file starts with the launch milliseconds and nanoseconds
		msgBody.bb.clear();
		msgBody.bb.limit(16);
		int size = channelIS.read(msgBody.bb);
		if (size != 16) {
			log.error("Could not read nanoseconds and milliseconds from beginning of file=" + file.getName());
			open = false;
		} else {
			msgBody.bb.flip();
			millis = msgBody.bb.getLong();
			nanos = msgBody.bb.getLong();
		}
	}
	
	/**
	 * Calls readMsg until it yields a parsed message or closes the feed; an exception also closes
	 * the feed, so the merge loop just skips it from then on.
	 */
	public void readNextMsg() { // loops until first relevant msg
		if (!open) return; // ignore
		try {
			do {
				readMsg();
			} while ((open) && (message == null)); // while reading useless msgs
		} catch(Exception ex) {
			open = false;
			log.error("Error reading next Korea message ", ex);
		}
	}
	
	/**
	 * Record layout: an 8-byte timestamp, then a 4-byte total size covering header and body, then
	 * the fixed-size header, then the body.
	 */
	private void readMsg() throws Exception {
		// read message time stamp
		msgTimestamp.bb.clear();
		msgTimestamp.bb.limit(timestampSize);
		int size = channelIS.read(msgTimestamp.bb);
		if (size != timestampSize) {
			log.error("Could not read message timestamp, file=" + file.getName());
			open = false;
			return;
		}
		msgTimestamp.bb.flip();
		messageNanoseconds = msgTimestamp.bb.getLong();
		
		// read msg length
		msgLength.bb.clear();
		msgLength.bb.limit(msgLengthSize);
		size = channelIS.read(msgLength.bb);
		if (size != msgLengthSize) {
			log.error("Could not read message size, file=" + file.getName());
			open = false;
			return;
		}
		msgLength.bb.flip();
		long msgSize = msgLength.bb.getInt();
		
		// read message header
		msgHeader.bb.clear();
		msgHeader.bb.limit(KoreaFeedHeaderMessage.length);
		size = channelIS.read(msgHeader.bb);
		if (size != KoreaFeedHeaderMessage.length) {
			log.error("Could not read message header, file=" + file.getName());
			open = false;
			return;
		}
		msgHeader.bb.flip();
		// The header is parsed from the wrapper's backing array, which holds the bytes just read.
		headerMessage.setHeadMessage(msgHeader.ba);
		
		// read message body
		msgBody.bb.clear();
		msgBody.bb.limit(headerMessage.getMessageSize());
		size = channelIS.read(msgBody.bb);
		// The header's body size and the record's total size must agree. For example, a total of
		// 100 needs exactly 100 minus the header length body bytes, or the feed closes.
		if (size != msgSize - KoreaFeedHeaderMessage.length) {
			log.error("Could not read message body, file=" + file.getName());
			open = false;
			return;
		}
		msgBody.bb.flip();
		
		// parse to object; message types without a constructor yield null
		Constructor<? extends KoreaFeedMessage> constructor = headerMessage.getDataType().getMessageConstructor();
		if (constructor != null) {
			message = constructor.newInstance();
			message.setMessage(msgBody.ba, 0, headerMessage);
		} else {
			message = null;
		}
	}
	
	public boolean isOpen() {
		return open;
	}
}
