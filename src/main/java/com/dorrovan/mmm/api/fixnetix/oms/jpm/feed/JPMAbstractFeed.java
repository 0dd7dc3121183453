package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.FIXToken;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.javolution.BufferCharSequence;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

/**
 * Abstract class to manage the raw connections to a JPM SmartNet feed.
 * <p>Provide a thread using {@link Runnable} : {@link #getParseFeedTask()} to parse incoming messages.
 * <p>Reconnection is delegated to a {@link ReconnectManager} created by {@link #createReconnectionManager()}.
 * <p>Disconnection is handled here. Since there is a single connection shared by all users, a disconnection
 * cuts the link for all of them.
 */
public abstract class JPMAbstractFeed<E extends ReadableByteChannel> implements JPMFeed {
	protected static final Logger log = Logger.getLogger(JPMAbstractFeed.class);

	private static final boolean verbose = GlobalProperties.getInstance().jpmOMSFixIsVerbose();

	public static final char	soh						= '\u0001';
	public static final char	eq						= '=';

	/** Channel for raw connection to JPM SmartNet. */
	public E channel;
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	protected boolean					reading;
	
	/** Reconnection handler on network exceptions. */
	public final ReconnectManager reconnectManager;

	public JPMAbstractFeed(E channel) {
		this.channel = channel;
		this.reconnectManager = createReconnectionManager();
	}
	
	public Runnable getParseFeedTask() {
		return this.parseFeedTask;
	}
	
	@Override
	public boolean autoInit() {
		return true;
	}
	
	@Override
	public boolean shouldReconnect() {
		return isLoggedIn();
	}
	
	@Override
	public void disconnect() {
		if (reading) {
			reading = false;
			if (channel != null) {
				try {
					channel.close();
				} catch (Exception e) {
					log.error("Error trying to disconnect JPMFeed.", e);
				}
			}
		}			
	}
	
	protected ReconnectManager createReconnectionManager() {
		return new JPMReconnectManagerImpl(this, this.parseFeedTask);
	}

	private class ParseFeedTask implements Runnable {
		public void run() {
			
			// Create an instance for this execution
			final ReconnectManager reconnectManager = createReconnectionManager();

			reading = true;
			try {
				log.info("Starting to listen to JPM Connection");

				/**
				 * Each message is read as:
				 * header		[12 bytes, fixed]
				 * body length	[digits up to SOH]
				 * body			[body length bytes]
				 * trailer		[7 bytes, fixed]
				 */
				final ByteBufferWrapper msgHeader = new ByteBufferWrapper(12);
				final ByteBuffer singleBB = ByteBuffer.allocateDirect(1);
				final ByteBufferWrapper msgBody = new ByteBufferWrapper(4096);
				final ByteBuffer msgHeaderBB = msgHeader.bb;
				final BufferCharSequence headerCharSeq = new BufferCharSequence(msgHeader.ba);
				final BufferCharSequence bodyCharSeq = new BufferCharSequence(msgBody.ba);
				
				final JPMMessage message = new JPMMessage(msgBody.ba);
				int bodyLength;
				
				while (reading && channel.isOpen()) {
					// MSG Header
					readHeaderFooterBytesFromChannel(channel, msgHeaderBB, 12);
					// MSG Body
					readBodyLength(channel, msgHeaderBB, singleBB);
					msgHeaderBB.flip();
					headerCharSeq.changeRegion(0, msgHeaderBB.limit()); // BodyLength is now relevant.
					bodyLength = TypeFormat.parseInt(headerCharSeq);
					readBodyBytesFromChannel(channel, msgBody, bodyLength);
					message.clear();
					message.setBodyLength(bodyLength);
					if (verbose) {
						System.out.println("Incoming : (" + new String(msgBody.ba, 0, bodyLength) + ")");
					}
					parseMsgBody(message, bodyCharSeq);
					
					/**
					 *	Handle message. 
					 */
					handleMsg(message);
					
					// MSG Footer
					readHeaderFooterBytesFromChannel(channel, msgHeaderBB, 7);
				}
			} catch (final Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance().dispatchRecoverableMessage("JPM Conn : Exception in parse caused it to disconnect. See log for details");
			} finally {
				final boolean wanted2KeepReading = reading;
				disconnect();
				if (wanted2KeepReading && shouldReconnect()) {
					reconnectManager.reconnect();
				}
			}
		}

	}

	/**
	 * The header and trailer parts of the message have a fixed width. Read exactly length bytes of them.
	 * */
	private void readHeaderFooterBytesFromChannel(final ReadableByteChannel channel, final ByteBuffer msgHeaderBB, final int length) throws IOException {
		msgHeaderBB.clear();
		msgHeaderBB.limit(length); // SIZE of header
		int headerActualSize = 0;
		int trys = 0;
		do {
			headerActualSize += channel.read(msgHeaderBB); // Hope for the best...
			trys++;
		} while (headerActualSize < length && headerActualSize > 0 && trys < 5);
		if (headerActualSize != length) {
			reportErrorOnHeaderSize(headerActualSize, length);
			throw new PlatformException("JPM Feed Header smaller than expected headerActualSize. See log.");
		}
	}

	/**
	 * The first part of the message is the bodyLength which can be any length but ends of course with SOH.
	 * */
	protected void readBodyLength(final ReadableByteChannel channel, final ByteBuffer msgHeaderBB, final ByteBuffer singleBB) throws IOException {
		// At this point the header is read and the next bytes are the length of the body
		int size;
		msgHeaderBB.clear();
		singleBB.clear();
		size = channel.read(singleBB); // Read to our raw data
		while (size > 0 && msgHeaderBB.hasRemaining()) {
			singleBB.flip();
			final byte currByte = singleBB.get();
			if (currByte == soh) { // end of the bodyLength field
				return;
			}

			msgHeaderBB.put(currByte);
			singleBB.clear();

			size = channel.read(singleBB); // Read one more byte.
		}
		reportErrorOnFindSOH(size);
		throw new PlatformException("JPM Feed Could not find bodyLength SOH. See log.");
	}

	/**
	 * Reads exactly length bytes of the body, retrying a few times on partial reads.
	 * */
	protected final void readBodyBytesFromChannel(final ReadableByteChannel channel, final ByteBufferWrapper msgBody, final int length) throws IOException {
		final ByteBuffer msgBodyBB = msgBody.bb;
		msgBodyBB.clear();
		if (length < 0 || length > msgBodyBB.capacity()) {
			final String errMsg = "JPM Feed : Body length out of range. Length was : " + length + ", Capacity : " + msgBodyBB.capacity() + '.';
			log.error(errMsg);
			PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
			throw new PlatformException("JPM Feed body length out of range. See log.");
		}
		msgBodyBB.limit(length); // SIZE of Body
		int size = 0;
		int trys = 0;
		int read;
		do {
			read = channel.read(msgBodyBB); // Hope for the best...
			if (read > 0) {
				size += read;
			}
			trys++;
		} while (size < length && read >= 0);
		if (size < length) {
			reportErrorOnInsufficientBodySize(msgBody, length, size);
			throw new PlatformException("JPM Feed body smaller than expected size. See log.");
		}
	}

	/**
	 * Walks the body as tag=value pairs separated by SOH and sets the value of each known numeric tag on the message.
	 */
	private static void parseMsgBody(final JPMMessage message, final BufferCharSequence keyCharSeq) {
		final byte[] ba = message.body;
		final int length = message.getBodyLength();
		boolean looking4EQ = true;
		int keyStart = 0;
		int valStart = 0;
		final int soh = (int)JPMAbstractFeed.soh;
		final int eq = (int)JPMAbstractFeed.eq;
		byte b;
		int tokenFirstChar;
		
		for (int i = 0; i < length; i++) {
			b = ba[i];
			if (!looking4EQ && b == soh) {
				looking4EQ = true;
				tokenFirstChar = keyCharSeq.charAt(0);
				if (tokenFirstChar >= 48 && tokenFirstChar <= 57) {
					// Digits, continue...
					final int token = TypeFormat.parseInt(keyCharSeq); 
					final FIXToken fixToken = FIXToken.translate(token);
					if (fixToken != null) {
						fixToken.mutator.setValue(message, valStart, i - valStart);
					}
				}
				keyStart = i + 1;

			} else if (looking4EQ && b == eq) {
				looking4EQ = false;
				keyCharSeq.changeRegion(keyStart, i - keyStart);
				valStart = i + 1;
			}
		}

	}

	protected void handleMsg(JPMMessage msg) {
		
	}
	
	private void reportErrorOnHeaderSize(final int headerActualSize, final int headerExpectedSize) {
		final String errMsg = headerActualSize == -1 ? "JPM Feed : EOF - Disconnected" : "JPM Feed : Header is less than expected SIZE. Size was : " + headerActualSize + ", Expected : " + headerExpectedSize + '.';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

	private void reportErrorOnInsufficientBodySize(final ByteBufferWrapper msgBody, final int expected, final int size) {
		final String errMsg = "JPM Feed : Body is less than expected size. Size was : " + size + ", Expected : " + expected + ", body buffer is : |" + new String(msgBody.ba) + '|';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}
	
	private void reportErrorOnFindSOH(final int size) {
		final String errMsg = size == -1 ? "JPM Feed : EOF - Disconnected" : "JPM Feed : Malformed format. could not find SOH in under 12 bytes of bodyLength";
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

}
