/*
 * Requests retransmission of fixed-data messages, one tradable type at a time, over a blocking TCP
 * channel and records how far each type has been requested. connect opens the channel and starts a
 * thread running ParseFeedTask, which spins while reading is set and the channel is open, then
 * logs out and may reconnect. collectFixedData picks a current type and requests the next chunk of
 * message numbers for it. Each retransmitEnd that follows an outstanding request asks for the next
 * chunk of that same current type.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.itch.parsers.ITCHDeltaParser;
import com.dorrovan.mmm.api.mx.feedHandler.RetransmitFeedListener;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class NLXRetransmitFeed implements Feed, RetransmitFeedListener {
	protected static final Logger log = Logger.getLogger(NLXRetransmitFeed.class);
	public boolean isConnected;
	protected boolean reading;
	protected InetSocketAddress socketAddress;
	protected AtomicInteger msgSeq;
	private final NLXFeedHandler feedHandler;
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	private Executor messageParsingExec = Executors.newFixedThreadPool(1);
	protected ByteChannel channel;
	protected ITCHDeltaParser parser;
	private boolean collectingFixedData;
	private boolean isRetransmitting = false;
	private boolean parseMessages;
	private Map<TradableType, Integer> lastRetransmittedMsg;
	private Set<TradableType> fixedDataToCollect;
	private Set<TradableType> collectedTypes;
	private TradableType currentCollectingType;
	private boolean fixedDataCollected;
	/**
	 * Message numbers per request: if a type was last requested up to 400, its next request covers
	 * 401 to 800.
	 */
	private static final int DEFAULT_CHUNK_SIZE = 400;
	private int requestedMessages;
	private int messagesLeftToRetransmit;
	private int lastKeyDefinitionReceived;
	private int lastFixedDataMessageProcessed;
	private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture retransmitDone;
	
	public NLXRetransmitFeed(NLXFeedHandler feedHandler, ITCHDeltaParser parser, String ip, int port) {
		this.feedHandler = feedHandler;
		this.parser = parser;
		socketAddress = new InetSocketAddress(ip, port);
		msgSeq = new AtomicInteger();
		lastRetransmittedMsg = new HashMap<>();
	}

	@Override
	public void connect() throws IOException {
		isConnected = false;
		channel = createChannelToServer(socketAddress);
		new Thread(parseFeedTask, "NLX Retransmit parse task").start();
	}

	protected ByteChannel createChannelToServer(InetSocketAddress socketAddress) throws IOException {
		SocketChannel retransmitFeedChannel = SocketChannel.open();
		retransmitFeedChannel.connect(socketAddress);
		// Retries finishConnect every 10 ms while a connect is still pending; an interrupt during
		// the sleep is logged and the loop continues.
		while (retransmitFeedChannel.isConnectionPending()) {
			retransmitFeedChannel.finishConnect();

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
		}
		retransmitFeedChannel.configureBlocking(true);
		return retransmitFeedChannel;
	}

	@Override
	public boolean shouldReconnect() {
		return true;
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public void disconnect() throws IOException {
		// Logout is sent only while the reader loop is active. Clearing reading afterwards ends
		// the loop in ParseFeedTask.
		if(reading) {
			sendMessage(MXHSVMessageType.Logout, "");
			reading = false;
		}
	}
	
	public void closeChannel() {
		isConnected = false;
		if(channel != null)
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	private void sendMessage(MXHSVMessageType msgType, String message) throws IOException {
		// A frame sent on a closed channel is dropped without any error.
		if(!channel.isOpen())
			return;
		
		// The frame is byte 2, then the padded sequence number and type code, then the body, then
		// byte 3. The buffer holds the body only when it fits within the type's fixed length.
		String header = nextMessageSeqNr() + msgType.getCode();
		ByteBufferWrapper bbw = new ByteBufferWrapper(2 + header.length() + msgType.getMessageFixedLength());
		bbw.bb.clear();
		bbw.bb.put((byte) 2).put(header.getBytes()).put(message.getBytes()).put((byte) 3);

		bbw.bb.flip();
		channel.write(bbw.bb);
	}

	private String nextMessageSeqNr() {
		// The counter starts at 0 and is incremented before use, so the first frame carries
		// sequence number 1.
		return MXHSVParsingUtils.pad(msgSeq.incrementAndGet());
	}

	@Override
	public void retransmitBegin() {
		
	}

	@Override
	public void retransmitEnd() {
		// Acts only while a request this feed sent is outstanding. It cancels a pending
		// retransmitDone task, then requests the next chunk.
		if(this.isRetransmitting) {
			this.isRetransmitting = false;
			if(retransmitDone != null && !retransmitDone.isDone()) {
				retransmitDone.cancel(true);
			}
			collectFixedData();
		}
	}

	public void collectFixedData(TradableType... types) {
		Set<TradableType> typesToCollect = new HashSet<>();
		Collections.addAll(typesToCollect, types);
		collectFixedData(typesToCollect);
	}
	public void collectFixedData(Set<TradableType> types) {
		fixedDataToCollect = types;
		// Options are always removed, and from the caller's own set; the varargs overload passes a
		// fresh set.
		fixedDataToCollect.remove(TradableType.option);
		fixedDataCollected = false;
		collectedTypes = new HashSet<>();
		collectFixedData();		
	}
	
	private void collectFixedData() {

		// A type is chosen only when none is current, and HashSet iteration order decides which
		// one.
		if(!fixedDataToCollect.isEmpty() && currentCollectingType == null) {
			currentCollectingType = fixedDataToCollect.iterator().next();
			collectingFixedData = true;
		}

		// Nothing is sent while a retransmission is outstanding. An unseen type defaults to 0, so
		// its first request is 1 to 400.
		if (!isRetransmitting && currentCollectingType != null) {
			int msgIndex = lastRetransmittedMsg.containsKey(currentCollectingType)? lastRetransmittedMsg.get(currentCollectingType) : 0;
			requestRetransmit(currentCollectingType, msgIndex + 1, msgIndex + DEFAULT_CHUNK_SIZE);
		}
	}
	public void requestRetransmit(TradableType type, int from, int to) {
		currentCollectingType = type;
		String line = MXHSVProperties.instance.getFeed(type);
		requestRetransmit(line, from, to);
		// Records the upper bound after the send attempt, so the next chunk for this type starts
		// at to + 1.
		lastRetransmittedMsg.put(type, to);
	}
	public void requestRetransmit(String line, int from, int to) {
		String message = line + MXHSVParsingUtils.pad(from) + MXHSVParsingUtils.pad(to);
		try {
			log.info("Requesting Retransmission of messages " + from + " to " + to + " from line " + line);
			parseMessages = true;
			sendMessage(MXHSVMessageType.RetransmissionRequest, message);
			// Set only when sendMessage returns normally; on an IOException the trace is printed
			// and neither flag nor count changes. A request for 1 to 400 adds 400 to
			// requestedMessages.
			isRetransmitting = true;
			requestedMessages += to - from + 1;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class ParseFeedTask implements Runnable {

		@Override
		public void run() {
			FeedReconnect reconnectManager = new FeedReconnect(NLXProperties.instance);
			reading = true;

			try {
				// connect normally opens the channel first; this opens one only when none exists.
				if(channel == null) {
					channel = createChannelToServer(socketAddress);
				}
				log.info("Starting to listen to NLX retransmission channel");

				// Busy-waits until reading stops or the channel closes
				while (reading && channel.isOpen()) {
				}

			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + ": Exception in parse caused it to disconnect.");
			} finally {
				// reading is captured before disconnect clears it. A reconnect therefore follows
				// only when the loop ended, or an exception occurred, while reading was still
				// true, not after an explicit disconnect.
				boolean wanted2KeepReading = reading;
				try {
					disconnect();
				} catch(Exception e) {
					log.error(e,e);
				}

				if (wanted2KeepReading && shouldReconnect()) {
					reconnectManager.reconnect(NLXRetransmitFeed.this);
				}
			}
		}
	}

	@Override
	public String getName() {
		return "ITCH retransmit";
	}
}
