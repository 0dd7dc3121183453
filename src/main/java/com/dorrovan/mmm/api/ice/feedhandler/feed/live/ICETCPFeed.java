/*
 * Runs the ICE fixed-data TCP session. connect opens a blocking socket, writes a login request and
 * starts a reader thread running ICEParseFixedFeedTask. That task reads each 3-byte header and its
 * body, builds an ICEResponse for the message type and hands it to a single-thread executor that
 * calls the parser. When TCPFeedConnected is called, the feed is marked connected and product
 * definition requests go out for every market ID in the shared map. When the reader stops, it logs
 * out if still reading, closes the channel and, unless disconnectAfterDone cleared reconnect, asks
 * FeedReconnect to reconnect.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEFixedDataParser;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICELoginRequest;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICELogoutRequest;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEProductDefinitionRequest;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEResponse;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ICETCPFeed implements Feed {

	protected static final Logger log = Logger.getLogger(ICETCPFeed.class);

	private boolean connected = false;
	protected boolean reading;
	protected boolean reconnect = true;
	private static final int READ_ATTEMPTS = 5;
	private final FeedDesc feedDesc;
	private final FeedType feedType;
	private ICEFixedDataParser parser;
	/**
	 * With one worker thread, parser.parse runs for responses in the order they were read, and
	 * parsing never blocks the socket reader.
	 */
	private Executor messageParsingExec = Executors.newFixedThreadPool(1);
	private InetSocketAddress socketAddress;
	protected ByteChannel channel;
	public Map<Integer, TradableType> baseAssetMarketIDs;

	private final ICEParseFixedFeedTask parseFeedTask;
	/**
	 * This counter is never reset, so sequence IDs keep rising across reconnects; a new instance's
	 * first request, the login, gets 1.
	 */
	private AtomicInteger requestSeqID = new AtomicInteger();

	public ICETCPFeed(FeedType feedType, FeedDesc feedDesc, Map<Integer, TradableType> baseAssetMarketIDs) {
		this.feedDesc = feedDesc;
		this.feedType = feedType;
		this.baseAssetMarketIDs = baseAssetMarketIDs;
		parseFeedTask = initFeedTask();
	}

	public ICETCPFeed(FeedType feedType, final ICEFixedDataParser msgParser, FeedDesc feedDesc, Map<Integer, TradableType> baseAssetMarketIDs) {
		this.feedDesc = feedDesc;
		this.feedType = feedType;
		this.parser = msgParser;
		this.baseAssetMarketIDs = baseAssetMarketIDs;
		this.socketAddress = new InetSocketAddress(feedDesc.address, feedDesc.port);
		parseFeedTask = initFeedTask();
	}

	protected ICEParseFixedFeedTask initFeedTask() {
		return new ICEParseFixedFeedTask();
	}

	@Override
	public void connect() throws IOException {
		// connect leaves connected false. Only TCPFeedConnected sets it true, so isConnected
		// reports false until that call.
		connected = false;
		channel = createChannelToServer(socketAddress);
		sendLoginRequest();
		log.info(getName() + " Connected TCP on " + feedDesc.address + " port " + feedDesc.port);
		new Thread(parseFeedTask, getName() + " TCP parse task").start();
	}

	@Override
	public boolean shouldReconnect() {
		return reconnect;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() throws IOException {
		// Logout is sent only while the reader is still running. After end of stream, reading is
		// already false, so no logout is written to the closed peer.
		if (reading) {
			reading = false;
			sendLogoutRequest();
		}
		connected = false;
	}

	@Override
	public String getName() {
		return "ICE" + feedType;
	}

	public void disconnectAfterDone() throws IOException {
		// Clearing reconnect before disconnect means the reader's finally block will not reconnect
		// once the loop ends.
		reconnect = false;
		disconnect();
	}

	/**
	 * Connection counts as established only here, and definition requests are sent from this
	 * point, not from connect. A failed write is logged, and the feed stays marked connected.
	 */
	public void TCPFeedConnected() {
		connected = true;
		try {
			sendProductDefinitionRequest();
		} catch (IOException e) {
			log.warn(getName() + " failed sending product definition request", e);
		}
	}

	protected class ICEParseFixedFeedTask implements Runnable {

		@Override
		public void run() {
			// A new FeedReconnect is built on each run, so reconnect state does not carry over
			// between sessions.
			FeedReconnect reconnectManager = new FeedReconnect(ICEProperties.instance);
			reading = true;
			try {
				log.info("Starting to listen to ICE TCP Feed Server channel");
				ByteBufferWrapper msgHeader = new ByteBufferWrapper(3);
				ByteBuffer msgBody = ByteBuffer.allocate(65536);

				while (reading && channel.isOpen()) {
					msgHeader.bb.clear();
					int headerBytesRead = readFromChannel(channel, msgHeader.bb, 3);
					// The header is 3 bytes, a type char and a 2 byte body length. Reads continue
					// until all 3 bytes are in; only end of stream leaves a short header, which ends
					// the loop and triggers a reconnect.
					if (headerBytesRead != 3) {
						if (headerBytesRead == -1) { // end of stream
							reading = false;
						} else {
							reportErrorOnMessageSize(headerBytesRead, 3, true);
						}
						break;
					}

					msgHeader.bb.flip();
					char messageType = (char) msgHeader.ba[0];
					final ICEMessageTypes msgType = ICEMessageTypes.getByType(messageType);

					// The mask reads the length as unsigned. For example, a short of -32768
					// becomes 32768, and the 65536-byte body buffer fits any length up to 65535.
					int bodyLength = msgHeader.bb.getShort(1) & 0xFFFF;
					// Bodies over 30000 bytes are logged and their bytes read and discarded, so the
					// next header is read from the right place.
					if (bodyLength > ICEMessageTypes.MAX_MESSAGE_BODY_LENGTH) {
						log.error("Invalid response, message body length: " + bodyLength + ", over the limit.");
						msgBody.clear();
						// The discarded read's count is not checked, so a short read here lets the
						// loop carry on to the next header.
						readFromChannel(channel, msgBody, bodyLength);
					} else {
						msgBody.clear();
						msgBody.limit(bodyLength);
						int bodyBytesRead = readFromChannel(channel, msgBody, bodyLength);
						if (bodyBytesRead == bodyLength) {
							msgBody.flip();

							// A null response means the type has no response class; the body was
							// still read in full, so the stream stays aligned.
							final ICEResponse response = ICEMessageUtil.getResponseByType(msgType, (short) bodyLength);

							if (response != null) {
								response.deSerialize(msgBody);
								messageParsingExec.execute(new Runnable() {
									@Override
									public void run() {
										parser.parse(response);
									}
								});
							} else {
								log.info("Did not parse TCP response for message type = " + msgType.getId());
							}
						} else {
							reportErrorOnMessageSize(bodyBytesRead, bodyLength, false);
							break;
						}
					}
				}
			} catch (Exception e) {
				log.error(e, e);
			} finally {
				// disconnect runs before closeChannel so a logout can still be written while the
				// channel is open.
				try {
					disconnect();
				} catch (Exception e) {
					log.error(e, e);
				}
				closeChannel();

				if (shouldReconnect()) {
					reconnectManager.reconnect(ICETCPFeed.this);

					if (log.isInfoEnabled()) {
						log.info("reconnect");
					}
				}
			}
		}
	}

	protected void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				log.warn(getName() + " failed closing channel", e);
			}
		}
	}

	private void sendLoginRequest() throws IOException {
		ICELoginRequest loginRequest = new ICELoginRequest();

		String userName = ICEProperties.instance.getTCPUserName();
		String password = ICEProperties.instance.getTCPPassword();
		// Both fields are padded or cut to the fixed lengths of the request's char arrays, so the
		// serialized login keeps a fixed layout.
		loginRequest.userName = ICEMessageUtil.toRawChars(userName, loginRequest.userName.length);
		loginRequest.password = ICEMessageUtil.toRawChars(password, loginRequest.password.length);
		loginRequest.requestSeqID = getRequestSeqID();

		ByteBufferWrapper bbw = new ByteBufferWrapper(70);
		bbw.bb.clear();
		bbw.bb.put(loginRequest.serialize());
		bbw.bb.flip();
		channel.write(bbw.bb);

		log.info("Login to ICE TCP Fixed data with user: " + ICEMessageUtil.charToString(loginRequest.userName).trim());
	}

	private void sendLogoutRequest() throws IOException {
		ICELogoutRequest logoutReq = new ICELogoutRequest();
		logoutReq.requestSeqID = getRequestSeqID();

		ByteBufferWrapper bbw = new ByteBufferWrapper(7);
		bbw.bb.clear();
		bbw.bb.put(logoutReq.serialize());
		bbw.bb.flip();
		channel.write(bbw.bb);
		log.info("Logout of ICE TCP Fixed data");
	}

	private void sendProductDefinitionRequest() throws IOException {
		// Each market ID gets one request with a fresh sequence ID. A future also gets a second
		// 'D' request: a map of {5: future, 7: option} sends 'F' and 'D' for 5 and 'O' for 7,
		// three writes in all.
		for (int marketType : baseAssetMarketIDs.keySet()) {
			boolean isFuture = baseAssetMarketIDs.get(marketType).isFuture();
			ICEProductDefinitionRequest productDefinitionRequest = getIceProductDefinitionRequest((short)marketType, isFuture ? 'F' : 'O');

			// Send product definition request
			ByteBufferWrapper bbw = new ByteBufferWrapper(10);
			bbw.bb.clear();
			bbw.bb.put(productDefinitionRequest.serialize());
			bbw.bb.flip();
			channel.write(bbw.bb);
			log.info("Sent product definition request: " + productDefinitionRequest);
			if (isFuture) {
				// If is futures, send also multileg request
				productDefinitionRequest = getIceProductDefinitionRequest((short)marketType, 'D');
				// The 10-byte buffer is reused for the 'D' request and is cleared first so the
				// earlier request is not sent again.
				bbw.bb.clear();
				bbw.bb.put(productDefinitionRequest.serialize());
				bbw.bb.flip();
				channel.write(bbw.bb);
				log.info("Sent multiLeg definition request: " + productDefinitionRequest);
			}
		}
	}

	private ICEProductDefinitionRequest getIceProductDefinitionRequest(short marketId, char securityType) {
		ICEProductDefinitionRequest productDefinitionRequest = new ICEProductDefinitionRequest();
		productDefinitionRequest.SecurityType = securityType;
		productDefinitionRequest.requestSeqID = getRequestSeqID();
		productDefinitionRequest.MarketType = marketId;
		return productDefinitionRequest;
	}

	private int getRequestSeqID() {
		return requestSeqID.incrementAndGet();
	}

	protected ByteChannel createChannelToServer(InetSocketAddress socketAddress) throws IOException {
		SocketChannel marketFeedChannel = SocketChannel.open();
		// In blocking mode connect returns only once the connection is made or fails with
		// IOException. The loop below polls finishConnect every 10 ms while a connection is still
		// pending.
		marketFeedChannel.configureBlocking(true);
		marketFeedChannel.connect(socketAddress);
		while (marketFeedChannel.isConnectionPending()) {
			marketFeedChannel.finishConnect();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
		}
		return marketFeedChannel;
	}

	protected void reportErrorOnMessageSize(int actualMsgSize, int expectedMsgSize, boolean isHeader) {
		String errMsg = "ICEFeed : " + (isHeader ? "Header" : "Message") + " SIZE is less than expected. Size was : " + actualMsgSize + ", Expected : " + expectedMsgSize + '.';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

	protected static int readFromChannel(ByteChannel channel, ByteBuffer buffer, int bytesToRead) throws IOException {
		int readBytes = 0;
		// The limit stops reads at bytesToRead, so bytes of the next message stay in the socket.
		// For example, asking for 3 bytes and getting 2 and then end of stream returns 2.
		buffer.limit(bytesToRead);
		// Loops until the requested bytes are in. End of stream returns the short total read so
		// far, or -1 if nothing was read, which the caller treats as end of stream or a size error.
		for (int i = 0; readBytes < bytesToRead; i++) {
			if (readBytes >= bytesToRead) {
				break;
			}

			int read = channel.read(buffer);
			if (read == -1) {
				return readBytes == 0 ? -1 : readBytes;
			}
			readBytes += read;
		}
		return readBytes;
	}
}
