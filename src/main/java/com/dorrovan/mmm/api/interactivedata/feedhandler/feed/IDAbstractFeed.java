/*
 * Reads length-prefixed InteractiveData messages from a byte channel and turns each body into a
 * list of numeric-key/value pairs. The Runnable from getParseFeedTask runs a loop: it reads a
 * 6-byte header, takes the body length from header bytes 2 to 5, reads that many bytes plus one,
 * parses them and passes the message to handleMsg, which subclasses override. Disconnect clears
 * the reading flag so the loop stops. When the loop ends on its own while the feed is logged in, a
 * reconnect manager gets the same task so it can restart it. Query and subscribe methods that take
 * an IDExchange forward its srcID to String overloads, which do nothing here.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public abstract class IDAbstractFeed<E extends ReadableByteChannel> implements IDFeed {

	protected static final Logger log = Logger.getLogger(IDAbstractFeed.class);

	/**
	 * Channel given at construction; disconnect closes it, and by default it is also the channel
	 * the loop reads from.
	 */
	public E channel;
	/**
	 * Channel the loop actually reads from; if it is still null when a run starts, it is filled
	 * once through createReadChannel.
	 */
	public ReadableByteChannel readChannel;

	private final ParseFeedTask parseFeedTask = new ParseFeedTask();

	/**
	 * True while the parse loop should continue; the task sets it at start and disconnect clears
	 * it, and its value when the loop exits decides whether to reconnect.
	 */
	protected boolean reading;

	/**
	 * Pending query replies keyed by query tag, which subclasses walk when a message arrives.
	 */
	protected final Header<IDQueryReplyListenerMD> qrListeners = new Header<IDQueryReplyListenerMD>();

	/**
	 * Told after every header and body read, even when the body came up short; isValid reports its
	 * status.
	 */
	private final FeedMonitor feedMonitor;

	public IDAbstractFeed(E channel) {
		this.channel = channel;
		feedMonitor = new FeedMonitor(this);
	}

	public Runnable getParseFeedTask() {
		return parseFeedTask;
	}

	public boolean autoInit() {
		return true;
	}

	/**
	 * Reconnects only while logged in, so a logged-out feed stays down after the loop ends.
	 */
	public boolean shouldReconnect() {
		return isLoggedIn();
	}

	/**
	 * Acts only while reading: it clears the flag first so that both the loop and the task's
	 * finally block see a requested stop, then closes both channels. A second call does nothing.
	 */
	public void disconnect() throws IOException {
		if (reading) {
			reading = false;
			if (channel != null) {
				channel.close();
			}

			if (readChannel != null && readChannel.isOpen()) {
				readChannel.close();
			}
		}
	}

	protected IDReconnectManager createReconnectionManager() {
		return new IDReconnectManagerImpl();
	}

	private class ParseFeedTask implements Runnable {
		public void run() {
			// Made fresh on each run, so the manager's retry count covers only the outage that
			// ends this run.
			final IDReconnectManager reconnectManager = createReconnectionManager();
			reading = true;

			try {
				log.info("Starting to listen to InteractiveData");

				if (readChannel == null) {
					readChannel = createReadChannel();
				}

				// Allocated once per run and reused for every message; the header uses only 6 of
				// its 8 bytes.
				final ByteBufferWrapper msgHeader = new ByteBufferWrapper(8);
				final ByteBufferWrapper msgBody = new ByteBufferWrapper(4096);

				int msgSize;
				IDMessage msg;
				while (reading && readChannel.isOpen()) {
					// A shared flag set elsewhere: when it is set, the shift hook runs and the
					// flag is cleared; otherwise the current position is saved as the last good
					// one before the next read.
					if (RecordingsManagerState.changedFilePosition) {
						shiftFilePointer();
						RecordingsManagerState.changedFilePosition = false;
					} else {
						saveLastValidFilePointer();
					}

					readNextMsgHeader(readChannel, msgHeader.bb);
					msgHeader.bb.flip();
					// Absolute read of header bytes 2 to 5 as the body length; for example, a
					// value of 10 makes parseMsgBody read 11 bytes.
					msgSize = msgHeader.bb.getInt(2);
					msg = parseMsgBody(readChannel, msgBody, msgSize);
					// Null means the body came up short and was already reported; the message is
					// skipped, but the monitor is still told below.
					if (msg != null) {
						handleMsg(msg);
					}

					feedMonitor.messageArrived();
				}
			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance()
						.dispatchRecoverableMessage("InteractiveData : Exception in parse caused it to disconnect. See log for details");
			} finally {
				// Captured before disconnect clears the flag: true here means the loop ended
				// through an error or a closed channel rather than an outside disconnect, and only
				// then may the feed reconnect.
				boolean wanted2KeepReading = reading;

				try {
					disconnect();
				} catch (Exception e) {
					log.error(e, e);
				}

				if (wanted2KeepReading && shouldReconnect()) {
					// Passes this same task so the manager can start it again on a new thread once
					// connected.
					reconnectManager.reconnect(IDAbstractFeed.this, this);
				}
			}
		}
	}

	/**
	 * Hook called before each read when the shared playback flag is clear; it does nothing here.
	 */
	protected void saveLastValidFilePointer() {
	}

	/**
	 * Hook called when the shared playback flag is set; it does nothing here.
	 */
	protected void shiftFilePointer() {
	}

	/**
	 * Defaults to reading from the construction channel itself.
	 */
	protected ReadableByteChannel createReadChannel() {
		return channel;
	}

	protected final void readNextMsgHeader(ReadableByteChannel channel,
			ByteBuffer msgHeaderBB) throws IOException {
		readNextMsgHeader(channel, msgHeaderBB, true);
	}

	/**
	 * Reads exactly 6 header bytes, retrying up to 5 reads while some but not all bytes have
	 * arrived. A first read of 0 or -1 ends the loop at once. Any total other than 6 goes to
	 * reportError, which throws here and so ends the parse loop. The reportErrors flag only
	 * silences the log and platform message, not the throw.
	 */
	public void readNextMsgHeader(ReadableByteChannel channel,
			ByteBuffer msgHeaderBB, boolean reportErrors) throws IOException {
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

			String error = "ID Feed Header smaller than expected headerActualSize. See log.";
			reportError(error);
		}
	}

	/**
	 * Throws by default; an override that returns instead lets the caller go on with whatever was
	 * read.
	 */
	protected void reportError(String error) {
		throw new PlatformException(error);
	}

	/**
	 * Reads msgSize + 1 bytes with the same retry of up to 5 reads as the header; a shortfall is
	 * logged and gives null instead of throwing.
	 */
	public final IDMessage parseMsgBody(ReadableByteChannel channel,
			ByteBufferWrapper msgBody, int msgSize) throws IOException {
		final ByteBuffer msgBB = msgBody.bb;

		final int actualMsgSize = msgSize + 1;

		msgBB.clear();
		msgBB.limit(actualMsgSize);

		int trys = 0;
		int size = 0;
		do {
			size += channel.read(msgBB);
			trys++;
		} while (size < actualMsgSize && size > 0 && trys < 5);

		if (size < actualMsgSize) {
			reportErrorOnInsufficientBodySize(msgBody, actualMsgSize, size);
			return null;
		} else {
			return readMsgBody(msgBody, size);
		}
	}

	protected void handleMsg(IDMessage msg) {
	}

	/**
	 * Splits the body into key=value fields, each ended by '|' or byte 3. Only the first '=' in a
	 * field splits it, so later ones stay in the value: for example, 5=AB|7=x=y followed by byte 3
	 * gives (5,"AB") and (7,"x=y"). Keys are parsed as ints, and any RuntimeException in the loop
	 * is logged with the raw body and rethrown. The message keeps the shared body array, which the
	 * next read overwrites, while the key and value strings are copies.
	 */
	private static IDMessage readMsgBody(ByteBufferWrapper msgBody, int size) {
		final Header<IDKeyVal> msgData = new Header<IDKeyVal>();

		final byte[] bytes = msgBody.ba;

		int keyStart = 0;
		int valStart = 0;
		String keyStr = null;
		int token;

		boolean reachedDelim = false;
		try {
			for (int i = 0; i < size; i++) {
				byte c = bytes[i];
				switch (c) {
				case 61: // '=' between key and value
					if (!reachedDelim) {
						keyStr = new String(bytes, keyStart, i - keyStart);
						valStart = i + 1;
						reachedDelim = true;
					}
					break;
				case 124: // '|' ends a field
					token = TypeFormat.parseInt(keyStr);
					msgData.addLast(new IDKeyVal(token, new String(bytes, valStart, i - valStart)));
					keyStart = i + 1;
					reachedDelim = false;
					break;
				case 3: // ends the last field
					token = TypeFormat.parseInt(keyStr);
					msgData.addLast(new IDKeyVal(token, new String(bytes, valStart, i - valStart)));
					keyStart = i + 1;
					reachedDelim = false;
					break;
				}
			}
		}catch ( RuntimeException e ){
			log.error("Error parsing message body, message is: " + new String (bytes,0,size), e);
			throw e;
		}

		return new IDMessage(bytes, size, msgData);
	}

	private void reportErrorOnHeaderSize(int headerActualSize, int headerExpectedSize) {
		// A total of -1 can only come from a first read that hit end of stream, since later passes
		// stop once the sum is no longer positive.
		final String errMsg = (headerActualSize == -1) ? "ID Feed : EOF - Disconnected"
				: "ID Feed : Header is less than expected SIZE. Size was : " + headerActualSize
						+ ", Expected : " + headerExpectedSize + '.';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

	private void reportErrorOnInsufficientBodySize(ByteBufferWrapper msgBody, int expected,
			int size) {
		// The dump covers the whole buffer array, so bytes left over from earlier messages appear
		// after the short read.
		final String errMsg = "ID Feed : Body is less than expected size. Size was : " + size
				+ ", Expected : " + expected + ", body buffer is : |" + new String(msgBody.ba)
				+ '|';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

	/**
	 * IDExchange overloads forward the exchange's srcID; the String versions are empty here so
	 * that subclasses can fill them in.
	 */
	public final void queryWildCard(IDExchange source, String symbolRegExp,
			IDQueryReplyListener replyListener, FeedType feedType) throws IOException {
		queryWildCard(source.srcID, symbolRegExp, replyListener, feedType);
	}

	public void queryWildCard(String source, String symbolRegExp,
			IDQueryReplyListener replyListener, FeedType feedType) throws IOException {
	}

	public final void querySnap(IDExchange source, String symbol,
			IDQueryReplyListener replyListener, FeedType feedType) throws IOException {
		querySnap(source.srcID, symbol, replyListener, feedType);
	}

	public void querySnap(String source, String symbol, IDQueryReplyListener replyListener,
			FeedType feedType) throws IOException {
	}

	public void queryDepth(String source, String symbol, IDQueryReplyListener replyListener,
			FeedType feedType) throws IOException {
	}

	public final void snapAndSubscribe(IDExchange source, String symbol, FeedType feedType)
			throws IOException {
		snapAndSubscribe(source.srcID, symbol, feedType);
	}

	public void snapAndSubscribe(String source, String symbol, FeedType feedType)
			throws IOException {
	}

	public void queryDepthAndSubscribe(IDExchange source, String symbol, FeedType feedType)
			throws IOException {
		queryDepthAndSubscribe(source.srcID, symbol, feedType);
	}

	public void queryDepthAndSubscribe(String source, String symbol, FeedType feedType)
			throws IOException {
	}

	public final void subscribe(IDExchange source, String symbol, FeedType feedType)
			throws IOException {
		subscribe(source.srcID, symbol, feedType);
	}

	public void subscribe(String source, String symbol, FeedType feedType) throws IOException {
	}

	public void queryAdministrationInfo(IDQueryReplyListener replyListener) throws IOException {
	}

	public void queryUserPermissions(IDQueryReplyListener replyListener) throws IOException {
	}

	public String getID() {
		return "InteractiveData";
	}

	public ConnectionStatus isValid() {
		return feedMonitor.isValid();
	}

	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.InteractiveData;
	}

	/**
	 * True if any pair carries the QueryStatus token, wherever it appears in the list; an empty
	 * list gives false.
	 */
	public static boolean isLastFixDataReply(Header<IDKeyVal> msgData) {
		for (Node<IDKeyVal> node = msgData.next(); node.isNotHeader(); node = node.next()) {
			final IDKeyVal kv = node.value;
			if (kv.safeToken == IDToken.QueryStatus) {
				return true;
			}
		}
		return false;
	}

}
