/*
 * Base for feeds that read framed key/value messages from a byte channel. ParseFeedTask reads a
 * 6-byte header, takes the body size from the int at offset 2, reads that many bytes plus one,
 * splits them into digit-keyed pairs and passes the FNXMessage to handleMsg. The reading flag is
 * shared between the loop and disconnect. A loop that ends on an error while reading is still set
 * is handed to a reconnect manager, provided shouldReconnect agrees. Subclasses supply request,
 * requestsCompleted and handleMsg.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXExchange;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public abstract class FNXAbstractFeed<E extends ReadableByteChannel> implements FNXFeed {

	protected static final Logger log = Logger.getLogger(FNXAbstractFeed.class);

	public E channel;
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	/**
	 * Set true when the parse task starts; disconnect clears it and closes the channel, which ends
	 * the loop.
	 */
	protected boolean reading;
	
	/**
	 * Pending query-reply listeners, matched by query tag in FNXClientFeed.handleMsg.
	 */
	protected final Header<FNXQueryReplyListenerMD> qrListeners = new Header<FNXQueryReplyListenerMD>();

	
	public FNXAbstractFeed(E channel) {
		this.channel = channel;
	}
	
	@Override
	public Runnable getParseFeedTask() {
		return parseFeedTask;
	}
	
	@Override
	public boolean autoInit() {
		return true;
	}

	@Override
	public boolean shouldReconnect() {
		return isLoggedIn();
	}

	/**
	 * The FNXExchange overload forwards here with source.srcID, so subclasses only need to
	 * override this String form.
	 */
	@Override
	public void request(String source, String symbol,
			FNXQueryReplyListener replyListener) throws IOException {
		// nothing to do by default; sub classes should implement this if they want to do any real work...
	}
	
	@Override
	public final void request(FNXExchange source, String symbol,
			FNXQueryReplyListener replyListener) throws IOException {
		request(source.srcID, symbol, replyListener);
	}
	
	@Override
	public void requestsCompleted() {
		// nothing to do by default; sub classes should implement this if they want to do any real work...
	}
	
	@Override
	public void disconnect() throws IOException {
		// Does nothing unless the parse loop is running, so calling it before listen() leaves the
		// channel open.
		if (reading) {
			reading = false;
			if (channel != null) channel.close();
		}
	}
	
	protected FNXReconnectManager createReconnectionManager() {
		return new FNXReconnectManagerImpl();
	}

	
	private class ParseFeedTask implements Runnable {
		@Override
		public void run() {
			FNXReconnectManager reconnectManager = createReconnectionManager();
			reading = true;
			FNXMessage msg;
			try {
				log.info("Starting to listen to FixNetix");
				// Only the first 6 bytes of the 8-byte header buffer are filled.
				ByteBufferWrapper msgHeader = new ByteBufferWrapper(8);
				// A 4096-byte body buffer caps the declared size at 4095, since the read length is
				// size plus one.
				ByteBufferWrapper msgBody = new ByteBufferWrapper(4096);
				while (reading && channel.isOpen()) {
					readNextMsgHeader(channel, msgHeader.bb);
					
					// read packet size
					msgHeader.bb.flip();
					// Absolute read of bytes 2 to 5; if they hold 100, the next read fetches 101
					// body bytes.
					int msgSize = msgHeader.bb.getInt(2);
					
					// read packet
					msg = parseMsgBody(channel, msgBody, msgSize);
					if (msg != null) {
						handleMsg(msg);
					}
				}
			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance().dispatchRecoverableMessage("FixNetix : Exception in parse caused it to disconnect. See log for details.");
			}
			finally {
				// Captured before disconnect clears the flag: after an outside disconnect it is
				// already false and no reconnect is tried, while a read error leaves it true.
				boolean wanted2KeepReading = reading;
				try {
					disconnect();
				}
				catch (Exception e) {
					log.error(e, e);
				}
				if (wanted2KeepReading && shouldReconnect()) {
					// Reconnection is attempted only when the loop failed on its own and the feed
					// reports it is logged in.
					reconnectManager.reconnect(FNXAbstractFeed.this, this);
				}
				
			}
		}
	}
	
	protected final void readNextMsgHeader(ReadableByteChannel channel, ByteBuffer msgHeaderBB) throws IOException {
		readNextMsgHeader(channel, msgHeaderBB, true);
	}
	
	/**
	 * Makes up to five reads to fill 6 bytes. For example, reads of 4 and then 2 give 6 after two
	 * tries. A first read of 0 or -1 stops the loop at once, and any total other than 6 throws
	 * whether or not errors are reported.
	 */
	protected void readNextMsgHeader(ReadableByteChannel channel, ByteBuffer msgHeaderBB, boolean reportErrors) throws IOException {
		msgHeaderBB.clear();
		msgHeaderBB.limit(6);
		int trys = 0;
		int headerActualSize = 0; 
		do {
			headerActualSize += channel.read(msgHeaderBB);
			trys++;
		} while (headerActualSize < 6 && headerActualSize > 0 && trys < 5); 

		if (headerActualSize != 6) {
			if (reportErrors) {
				reportErrorOnHeaderSize(headerActualSize, 6);
			}
			throw new PlatformException("FNX Feed Header smaller than expected headerActualSize. See log.");
		}
	}

	protected final FNXMessage parseMsgBody(ReadableByteChannel channel, ByteBufferWrapper msgBody, int msgSize) throws IOException {
		ByteBuffer msgBB = msgBody.bb;
		
		// Rejects a negative size or one that would not fit with its extra byte, before the buffer
		// limit is set.
		if (msgSize < 0 || msgSize >= msgBB.capacity()) {
			String errMsg = "FNX Feed : Declared body size out of range. Size was : " + msgSize + ", Buffer capacity : " + msgBB.capacity() + '.';
			log.error(errMsg);
			throw new PlatformException(errMsg);
		}
		
		// one byte is read past the declared message size
		int actualMsgSize =  msgSize + 1;
		
		// read packet body
		msgBB.clear();
		msgBB.limit(actualMsgSize);
		int trys = 0;
		int size = 0;
		
		// Stops on a read of 0 or end of stream, so a stalled channel ends the read at once rather
		// than waiting.
		do {
			int read = channel.read(msgBB);
			if (read <= 0) break;
			size += read;
			trys++;
		} while (size < actualMsgSize); 
		
		// A short body is reported and the message dropped; this happens only when the channel
		// ends or yields no bytes before the body is complete.
		if (size < actualMsgSize) {
			reportErrorOnInsufficientBodySize(msgBody, actualMsgSize, size);
			return null;
		}
		
		return readMsgBody(msgBody, size);
	}
	
	protected void handleMsg(FNXMessage msg) { }
	
	/**
	 * Scans the first size bytes of msgBody.ba: '=' ends a key, '|' or end-of-text ends its value.
	 * For example, 35=A|x=1| keeps the pair (35, "A") and drops x.
	 */
	private static FNXMessage readMsgBody(ByteBufferWrapper msgBody, int size) {
		Header<FNXKeyVal> msgData = new Header<FNXKeyVal>();
		byte[] bytes = msgBody.ba;		
		int keyStart = 0;
		int valStart = 0;
		String keyStr = null;
		
		for (int i = 0; i < size; i++) {
			byte currentByte = bytes[i];
			switch (currentByte) {
			
			// equals
			case 61:
				// The key runs from keyStart up to the '=' just found, and the value begins right
				// after it.
				keyStr = new String(bytes, keyStart, i - keyStart);
				valStart = i + 1;
				break;

			// pipe
			case 124:
				int tokenFirstChar = keyStr.charAt(0);
				if (tokenFirstChar >= 48 && tokenFirstChar <= 57) { // only keys starting with a digit (0 to 9) are kept
					int token = TypeFormat.parseInt(keyStr);
					msgData.addLast(new FNXKeyVal(token, new String(bytes, valStart, i - valStart)));
				}
				// The next key starts right after the separator, whether or not this pair was
				// kept.
				keyStart = i + 1;
				break;
				
			// end of text
			case 3:
				tokenFirstChar = keyStr.charAt(0);
				if (tokenFirstChar >= 48 && tokenFirstChar <= 57) { // only keys starting with a digit (0 to 9) are kept
					int token = TypeFormat.parseInt(keyStr);
					msgData.addLast(new FNXKeyVal(token, new String(bytes, valStart, i - valStart)));
				}
				keyStart = i + 1;
				break;
			}
		}
		// The message keeps the raw byte array and size alongside the parsed pairs.
		return new FNXMessage(bytes, size, msgData);
	}
	
	private void reportErrorOnHeaderSize(int headerActualSize, int headerExpectedSize) {
		// A total of -1 means the first read hit end of stream, which is reported as a disconnect.
		String errMsg = headerActualSize == -1 ?
				"FNX Feed : EOF - Disconnected" :
					"FNX Feed : Header is less than expected SIZE. Size was : " + headerActualSize + ", Expected : " + headerExpectedSize + '.'; 
			log.error(errMsg);
			PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}
	
	private void reportErrorOnInsufficientBodySize(ByteBufferWrapper msgBody, int expected, int size) {
		// The whole body array is included as text to show what partial data arrived.
		String errMsg = "FNX Feed : Body is less than expected size. Size was : " + size + ", Expected : " + expected + ", body buffer is : |" + new String(msgBody.ba) + '|'; 
			log.error(errMsg);
			PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

}
