/*
 * A TCP client for a length-prefixed packet stream. connect opens a blocking socket, sends a login
 * request and starts a reader thread. For each packet, the reader reads a 3-byte header, then the
 * body, builds a response object and passes it to the parser on a single worker thread, so parse
 * order matches arrival order. TCPFeedConnected marks the session live and starts periodic
 * heartbeats. When the read loop ends, the feed disconnects, closes the channel and, unless
 * disconnectAfterDone was called, hands itself to FeedReconnect.
 */
package com.dorrovan.mmm.api.itch.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.feed.ITCHProperties;
import com.dorrovan.mmm.api.itch.feed.TCPFeedDesc;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPClientHeartbeat;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginRequest;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLogoutRequest;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPPacketTypes;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPResponse;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class GlimpseTCPFeed implements Feed {

	protected final static Logger log = Logger.getLogger(GlimpseTCPFeed.class);
	/**
	 * False after connect and true only after TCPFeedConnected. The heartbeat task checks it to
	 * decide whether to keep running.
	 */
	private boolean connected = false;

	/**
	 * Controls the read loop. disconnect clears it to stop the loop, and the reader clears it on
	 * end of stream, short reads or exceptions.
	 */
	protected boolean reading;
	protected boolean reconnect = true;

	private static final int READ_ATTEMPTS = 5;

	private final FeedDesc feedDesc;
	private final FeedType feedType;
	private Parser parser;

	/**
	 * One thread keeps responses in order and lets the reader go on to the next packet while the
	 * parser works.
	 */
	private Executor messageParsingExec = Executors.newFixedThreadPool(1);

	private InetSocketAddress socketAddress;
	protected ByteChannel channel;

	private final ParseGlimpseFeedTask parseFeedTask;

	private ITCHProperties feedProperties;

	private ScheduledTask heartbeatTask;

	public GlimpseTCPFeed(FeedType feedType, FeedDesc feedDesc, ITCHProperties feedProperties) {
		this.feedDesc = feedDesc;
		this.feedType = feedType;
		this.feedProperties = feedProperties;

		parseFeedTask = initFeedTask();
	}

	public GlimpseTCPFeed(FeedType feedType, Parser parser, FeedDesc feedDesc, ITCHProperties feedProperties) {
		this.feedDesc = feedDesc;
		this.feedType = feedType;
		this.parser = parser;
		this.feedProperties = feedProperties;

		// Only this constructor sets the parser and socket address.
		socketAddress = new InetSocketAddress(feedDesc.address, feedDesc.port);

		parseFeedTask = initFeedTask();
	}

	protected ParseGlimpseFeedTask initFeedTask() {
		return new ParseGlimpseFeedTask();
	}

	@Override
	public void connect() throws IOException {
		connected = false;
		channel = createChannelToServer(socketAddress);
		sendLoginRequest();

		log.info(getName() + " Connected TCP on " + feedDesc.address + " port " + feedDesc.port);

		// A new reader thread starts on each connect, including reconnects.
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
		try {
			// A logout is sent only while the reader is active. Clearing reading first lets the
			// loop stop at its next check.
			if (reading) {
				reading = false;

				sendLogoutRequest();
			}
			connected = false;
		} catch (Exception ex) {
			log.info("Failed disconnecting from " + getName() + ": " + ex);
		} finally {
			// The heartbeat is released in finally, so it stops even if the logout write fails.
			if (heartbeatTask != null) {
				GlobalTimer.getInstance().releaseTask(heartbeatTask);
				heartbeatTask = null;
			}
		}
	}

	@Override
	public String getName() {
		return "Glimpse TCP " + feedType;
	}

	/**
	 * Stops FeedReconnect from reopening the feed when the reader exits.
	 */
	public void disconnectAfterDone() throws IOException {
		reconnect = false;
		disconnect();
	}

	public void TCPFeedConnected() {
		connected = true;

		heartbeatTask = new ScheduledTask() {
			@Override
			public void onTimer() {
				try {
					if (GlimpseTCPFeed.this.connected) {
						sendHeartbeat();
					} else {
						// Once the feed is disconnected, the task removes itself from the timer.
						GlobalTimer.getInstance().releaseIfTaskExist(this);
					}
				} catch (IOException ex) {
					log.info("Failed sending heartbeat to " + GlimpseTCPFeed.this.getName() + ": " + ex);
				}
			}
		};
		// Starts at once and repeats with a period of 1000 timer units.
		GlobalTimer.getInstance().scheduleTask(heartbeatTask, 0, 1000);
	}

	protected class ParseGlimpseFeedTask implements Runnable {

		@Override
		public void run() {
			// One reconnect manager per reader run, built from the same properties.
			FeedReconnect reconnectManager = new FeedReconnect(feedProperties);
			reading = true;
			try {
				log.info("Starting to listen to " + getName() + " channel");

				// 2-byte packet length followed by 1-byte packet type
				ByteBufferWrapper msgHeader = new ByteBufferWrapper(3);
				ByteBuffer msgBody = ByteBuffer.allocate(65536);

				short packetLength;
				SoupTCPPacketTypes msgType;
				msgType = null;
				while (reading && channel.isOpen()) {
					msgHeader.bb.clear();
					int headerBytesRead = readFromChannel(channel, msgHeader.bb, 3);
					if (headerBytesRead != 3) {
						// -1 means the peer closed before sending anything, which is a normal end.
						// A partial header is logged only if disconnect has not already stopped
						// reading.
						if (headerBytesRead == -1) {
							reading = false;
						} else {
							if (reading) {
								reportErrorOnMessageSize(headerBytesRead, 3, true);
								reading = false;
							}

						}
						break;
					}
					msgHeader.bb.flip();

					// The length field counts the type byte too, so a length of 5 means a 4-byte
					// body.
					packetLength = (short) (msgHeader.bb.getShort() - 1);
					char messageType = (char) msgHeader.ba[2];
					msgType = SoupTCPPacketTypes.getByType(messageType);

					msgBody.clear();
					// The body is read into a reused 64 KB buffer, with its limit set to exactly
					// one packet.
					int bodyBytesRead = readFromChannel(channel, msgBody, packetLength);

					if (bodyBytesRead != packetLength) {
						if (reading) {
							reportErrorOnMessageSize(bodyBytesRead, packetLength, false);
							reading = false;
						}
						break;
					}
					msgBody.flip();

					// The response is deserialized on the reader thread before handing off,
					// because msgBody is overwritten by the next packet.
					final SoupTCPResponse response = ITCHMessageUtil.getTCPResponseByType(msgType, packetLength);
					if (response != null) {
						response.deSerialize(msgBody);
						messageParsingExec.execute(() -> {
							parser.parse(response);
						});
					} else {
						// Packet types without a response class are logged and skipped, and the
						// loop goes on.
						log.warn("Did not parse TCP response for message type = " + msgType + " (" + messageType + ")");
					}
				}
			} catch (Exception e) {
				log.error(e, e);
				reading = false;
			} finally {
				try {
					// Cleanup and reconnect run on every exit path, including exceptions.
					disconnect();
					closeChannel();
				} catch (Exception e) {
					log.error(e, e);
				}
				if (shouldReconnect()) {
					reconnectManager.reconnect(GlimpseTCPFeed.this);
					if (log.isInfoEnabled()) {
						log.info("reconnect");
					}
				}
			}
		}
	}

	public void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				log.warn(getName() + " failed closing channel", e);
			}
		}
	}

	private void sendLoginRequest() throws IOException {
		SoupTCPLoginRequest loginRequest = new SoupTCPLoginRequest();

		// A TCPFeedDesc supplies its own credentials; otherwise the first channel's entries from
		// the properties are used.
		String userName = feedDesc instanceof TCPFeedDesc ? ((TCPFeedDesc) feedDesc).userName : feedProperties.getTCPUserName()[0];
		String password = feedDesc instanceof TCPFeedDesc ? ((TCPFeedDesc) feedDesc).password : feedProperties.getTCPPassword()[0];
		loginRequest.userName = ITCHMessageUtil.toRawChars(userName, loginRequest.userName.length);
		loginRequest.password = ITCHMessageUtil.toRawChars(password, loginRequest.password.length);
		loginRequest.requestedSession = ITCHMessageUtil.toRawChars("", loginRequest.requestedSession.length);
		loginRequest.sequenceNumber = ITCHMessageUtil.toRawChars("1", loginRequest.sequenceNumber.length);

		ByteBufferWrapper bbw = new ByteBufferWrapper(SoupTCPLoginRequest.MESSAGE_LENGTH);
		bbw.bb.clear();
		bbw.bb.put(loginRequest.serialize());
		bbw.bb.flip();
		channel.write(bbw.bb);
		log.info("Sending login request to " + getName() + " with user: " + ITCHMessageUtil.charToString(loginRequest.userName).trim());
	}

	private void sendLogoutRequest() throws IOException {
		SoupTCPLogoutRequest logoutReq = new SoupTCPLogoutRequest();

		// Logout and heartbeat messages both fit a 3-byte buffer.
		ByteBufferWrapper bbw = new ByteBufferWrapper(3);
		bbw.bb.clear();
		bbw.bb.put(logoutReq.serialize());
		bbw.bb.flip();
		channel.write(bbw.bb);
		log.info("Logout of " + getName() + " for user: " + (feedDesc instanceof TCPFeedDesc ? ((TCPFeedDesc) feedDesc).userName : feedProperties.getTCPUserName()[0]));
	}

	private void sendHeartbeat() throws IOException {
		SoupTCPClientHeartbeat heartbeat = new SoupTCPClientHeartbeat();

		ByteBufferWrapper bbw = new ByteBufferWrapper(3);
		bbw.bb.clear();
		bbw.bb.put(heartbeat.serialize());
		bbw.bb.flip();
		channel.write(bbw.bb);
	}

	protected ByteChannel createChannelToServer(InetSocketAddress socketAddress) throws IOException {
		SocketChannel marketFeedChannel = SocketChannel.open();
		// In blocking mode, connect returns only once the connection is established or has failed,
		// so the pending loop below normally does not run.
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

	protected void reportErrorOnMessageSize(final int actualMsgSize, final int expectedMsgSize, final boolean isHeader) {
		final String errMsg = getName() + " Feed : " + (isHeader ? "Header" : "Message") + " SIZE is less than expected. Size was : " + actualMsgSize + ", Expected : " + expectedMsgSize + '.';
		log.error(errMsg);
	}

	/**
	 * Keeps reading until msgSize bytes have arrived. At end of stream it returns the bytes read
	 * so far, or -1 if none arrived.
	 */
	protected static int readFromChannel(final ByteChannel ch, final ByteBuffer buf, final int msgSize) throws IOException {
		// The limit stops a read from taking bytes of the next packet. The caller clears the
		// buffer, so the position starts at 0.
		buf.limit(msgSize);
		int totalRead = 0;
		while (totalRead < msgSize) {
			int n = ch.read(buf);
			if (n < 0) {
				return totalRead == 0 ? -1 : totalRead;
			}
			totalRead += n;
		}
		return totalRead;
	}

}
