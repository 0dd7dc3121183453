/*
 * Reads one recorded market data file and prepares each known message for multicast to the group
 * it was recorded from. start opens the file and reads two longs from its first 16 bytes into
 * millis and nanos. readNextMsg then reads records made of an 8-byte timestamp, a 4-byte length, a
 * fixed-size header and a body. It leaves the timestamp in messageNanoseconds and the header plus
 * body in the reused buffer returned by getMsgForMulticast. Any short read, or an exception while
 * reading, sets open to false, after which readNextMsg does nothing.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessage;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class KoreaMulticastPlayerSingleMarketFeed {
	private static final Logger log = Logger.getLogger(KoreaMulticastPlayerSingleMarketFeed.class);
	private static final int timestampSize = 8;
	private static final int msgLengthSize = 4;
	public BufferedByteChannel channelIS = null;
	public boolean open = false;
	KoreaFeedMessage message = null;
	public long messageNanoseconds = 0;
	public final File file;
	public final String origAddress;
	public final int origPort;
	private ByteBufferWrapper msgTimestamp;
	private ByteBufferWrapper msgLength;
	private ByteBufferWrapper msgHeader;
	private ByteBufferWrapper msgBody;
	private ByteBuffer msgForMulticast;
	private KoreaFeedHeaderMessage headerMessage;
	/**
	 * Taken from the file's first 16 bytes; the manager uses them to set market time on the first
	 * message.
	 */
	public long millis;
	public long nanos;

	public KoreaMulticastPlayerSingleMarketFeed(File file, String origAddress, int origPort) {
		super();
		this.file = file;
		this.origAddress = origAddress;
		this.origPort = origPort;
	}

	public void start() throws Exception {
		RandomAccessFile recFile = new RandomAccessFile(file, "r");
		channelIS = new BufferedByteChannel(recFile.getChannel());


		msgTimestamp = new ByteBufferWrapper(timestampSize);
		msgLength = new ByteBufferWrapper(msgLengthSize);
		msgHeader = new ByteBufferWrapper(KoreaFeedHeaderMessage.length);
		msgBody = new ByteBufferWrapper(2048);
		// A header giving a body size above msgBody's capacity makes limit throw
		// IllegalArgumentException, which readNextMsg catches by closing the feed.
		msgForMulticast = ByteBuffer.allocate(KoreaFeedHeaderMessage.length + msgBody.bb.capacity());
		headerMessage = new KoreaFeedHeaderMessage();
		open = true;

		// read milliseconds and nanoseconds from beginning of file
		msgBody.bb.clear();
		// Capped at 16 so only the two longs are consumed; a shorter file stays closed.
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

	public void readNextMsg() { // skips messages of unknown type until a known one is read or the feed closes
		if (open) {
			try {
				do {
					readMsg();
				} while (open && message == null);
			} catch (Exception ex) {
				open = false;
				log.error("Error reading next Korea message ", ex);
			}
		}
	}

	private void readMsg() throws Exception { // reads a single message; closes the feed when the data runs out
		int size;
		long msgSize;

		msgForMulticast.clear();
		msgTimestamp.bb.clear();
		msgTimestamp.bb.limit(timestampSize);
		size = channelIS.read(msgTimestamp.bb);
		if (size != timestampSize) {
			log.error("Could not read message timestamp, file=" + file.getName());
			open = false;
		} else {
			msgTimestamp.bb.flip();
			messageNanoseconds = msgTimestamp.bb.getLong();

			msgLength.bb.clear();
			msgLength.bb.limit(msgLengthSize);
			size = channelIS.read(msgLength.bb);
			if (size != msgLengthSize) {
				log.error("Could not read message size, file=" + file.getName());
				open = false;
			} else {
				msgLength.bb.flip();
				msgSize = msgLength.bb.getInt();

				msgHeader.bb.clear();
				msgHeader.bb.limit(KoreaFeedHeaderMessage.length);
				size = channelIS.read(msgHeader.bb);
				if (size != KoreaFeedHeaderMessage.length) {
					log.error("Could not read message header, file=" + file.getName());
					open = false;
				} else {
					msgHeader.bb.flip();
					headerMessage.setHeadMessage(msgHeader.ba);
					msgForMulticast.put(msgHeader.ba);

					msgBody.bb.clear();
					// The body size comes from the header, while the length field counts header
					// plus body, and the two must agree. Example: a length of 100 with a 20-byte
					// header passes only if the header gives 80 and 80 bytes are read.
					msgBody.bb.limit(headerMessage.getMessageSize());
					size = channelIS.read(msgBody.bb);
					if (size != msgSize - KoreaFeedHeaderMessage.length) {
						log.error("Could not read message body, file=" + file.getName());
						open = false;
					} else {
						msgBody.bb.flip();
						// Each known type supplies a no-argument constructor, which is invoked by
						// reflection to build a fresh message for each record.
						Constructor<? extends KoreaFeedMessage> constructor = headerMessage.getDataType().getMessageConstructor();
						if (constructor != null) {
							this.message = constructor.newInstance();
							message.setMessage(msgBody.ba, 0, headerMessage);
							// Only the body bytes read for this message are copied into the packet.
							msgForMulticast.put(msgBody.ba, 0, msgBody.bb.limit());
						} else {
							this.message = null; // if we don't know about this message type
						}
						// Flipped so senders read from position 0 to the end of the header plus
						// body.
						msgForMulticast.flip();
					}
				}
			}
		}
	}

	public boolean isOpen() {
		return this.open;
	}
	
	public ByteBuffer getMsgForMulticast() {
		return msgForMulticast;
	}

}
