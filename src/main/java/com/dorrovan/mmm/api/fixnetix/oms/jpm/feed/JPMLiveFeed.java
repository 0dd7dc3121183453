/*
 * Opens a blocking socket to the configured server, logs in, and sends every outgoing message
 * through one shared 4096-byte buffer and one sequence counter. connect creates the channel and
 * sends the login request. The inherited parse task reads from that channel and hands each decoded
 * message to the parser through handleMsg. Each send method takes the lock on this, draws the next
 * sequence number, builds the bytes with the given message builder and the current market time,
 * and writes them. loggedIn gates reconnection, because shouldReconnect returns it, so a connect
 * that throws does not lead to a reconnect.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.CancelOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.HeartbeatResponse;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.LoginRequest;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.NewOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.UpdateOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.parsers.JPMMessageParser;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMProperties;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class JPMLiveFeed extends JPMAbstractFeed<ByteChannel> {
	protected static final Logger log = Logger.getLogger(JPMLiveFeed.class);

	private static final boolean verbose = GlobalProperties.getInstance().jpmOMSFixIsVerbose();

	/**
	 * These settings are read from JPMProperties once, when the class loads, so later changes to
	 * the properties are not seen by this class.
	 */
	public static final String serverAddress = JPMProperties.instance.getServerAddress();
	public static final int serverPort = JPMProperties.instance.getServerPort();
	public static final String senderCompID = JPMProperties.instance.getSenderCompID();
	public static final String senderSubID = JPMProperties.instance.getSenderSubID();
	public static final String targetCompID = JPMProperties.instance.getTargetCompID();
	public static final String account = JPMProperties.instance.getAccount();
	public static final int heartBtInt = JPMProperties.instance.getHeartBtInt();
	public static final boolean resetOnLogon = JPMProperties.instance.isResetOnLogon();
	
	/**
	 * Reused by every send. Each caller of sendMessage holds the lock on this, so two sends never
	 * fill it at the same time.
	 */
	private final ByteBufferWrapper bbw = new ByteBufferWrapper(4096);

	/**
	 * Starts at 1; a login with resetOnLogon starts it at 1 again, otherwise a reconnect continues
	 * the numbering from the last message sent.
	 */
	private final AtomicInteger sequence = new AtomicInteger(1);
	
	private final JPMMessageParser parser;
	private final LoginRequest loginRequest;
	private final HeartbeatResponse heartbeatResponse;
	/**
	 * Set once connect has opened the channel and sent the login request; while false
	 * shouldReconnect refuses to reconnect.
	 */
	private boolean loggedIn = false;
	
	public JPMLiveFeed(final JPMMessageParser	parser) {
		// channel stays null until connect assigns the socket.
		super(null); // Channel used here is established only when connection happens
		this.parser = parser;
		this.loginRequest = new LoginRequest(senderCompID, senderSubID, targetCompID, heartBtInt, resetOnLogon);
		this.heartbeatResponse = new HeartbeatResponse(senderCompID, senderSubID, targetCompID);
	}
	
	public boolean isLoggedIn() {
		return this.loggedIn;
	}
	
	/**
	 * Called from the superclass constructor and again at the start of each parse run.
	 * getParseFeedTask already returns the task during the first call, because the superclass
	 * field initializer runs before its constructor body. Fields of this subclass are still unset
	 * at that point.
	 */
	@Override
	protected ReconnectManager createReconnectionManager() {
		return new JPMReconnectManagerImpl(this, getParseFeedTask());
	}
	
	@Override
	protected void handleMsg(JPMMessage msg) {
		// Each decoded message goes to the parser, which also holds the listeners registered at
		// login.
		this.parser.parse(msg);
	}
	
	
	@Override
	public void connect(ConnectionListener... listeners) throws IOException {
		// Cleared first so that shouldReconnect reports false if opening the socket or sending the
		// login throws.
		this.loggedIn = false;
		this.channel = createChannelToServer();
		// Wrap the socket channel in a buffered channel.
		this.channel = new BufferedByteChannel(this.channel, true, false);
		login(listeners);
		// Set once the login request has been written, without waiting for any reply.
		this.loggedIn = true;
	}
	
	/**
	 * Connect to the server.
	 * <p>
	 * @return {@link SocketChannel} Connected to server. Defaults to Blocking.
	 * @throws IOException if opening or connecting the channel fails
	 */
	protected SocketChannel createChannelToServer() throws IOException {
		final SocketChannel marketFeedChannel = SocketChannel.open();
		// In blocking mode connect returns only once connected, or throws, so the loop below
		// normally does not run.
		marketFeedChannel.configureBlocking(true);

		marketFeedChannel.connect(new InetSocketAddress(serverAddress, serverPort));
		// While a connection is still pending, finishConnect is retried every 10 ms. An interrupt
		// is logged and the loop carries on.
		while(marketFeedChannel.isConnectionPending()) {
			marketFeedChannel.finishConnect();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
		}
		return marketFeedChannel;
	}
	
	private int nextSeqNum() {
		// getAndIncrement returns the current number and then advances it. For example, with
		// resetOnLogon the login carries 1 and the next send carries 2.
		return this.sequence.getAndIncrement();
	}

	private void login(final ConnectionListener[] listeners) throws IOException {
		// The lock keeps the order of sequence numbers the same as the order of writes across
		// threads. Each send method below holds it the same way.
		synchronized (this) {
			// Listeners are registered with the parser before the login request is sent.
			this.parser.register(listeners);
			// Without the flag the counter carries on from before the reconnect. For example, if
			// the last message sent used 56, the login uses 57.
			if (resetOnLogon) {
				this.sequence.set(1);
			}
			final long currTime = MarketTimeManager.instance.getMarketTime();
			final byte[] msg = this.loginRequest.prepareLoginReq(nextSeqNum(), currTime);
			sendMessage(msg);
		}
	}
	
	public void sendHeartbeatResponse() throws IOException {
		synchronized (this) {
			final long currTime = MarketTimeManager.instance.getMarketTime();
			final byte[] msg = this.heartbeatResponse.prepareHeartbeatResponse(nextSeqNum(), currTime);
			sendMessage(msg);
		}
	}
	
	public void sendNewOrder(NewOrder newOrder, Order order) throws IOException {
		synchronized (this) {
			final long currTime = MarketTimeManager.instance.getMarketTime();
			final byte[] msg = newOrder.prepareNewOrder(nextSeqNum(), currTime, order.getUserReference(), order.getBuySell(), order.getAmount(), order.getPrice());
			sendMessage(msg);
		}
	}

	public void sendUpdateOrder(UpdateOrder updateOrder, Order order2Update, String newURef, int newAmount, float newPrice) throws IOException {
		synchronized (this) {
			final long currTime = MarketTimeManager.instance.getMarketTime();
			final byte[] msg = updateOrder.prepareUpdateOrder(nextSeqNum(), currTime, newURef, order2Update.getUserReference(), order2Update.getBuySell(), newAmount, newPrice);
			sendMessage(msg);
		}
	}
	
	public void sendCancelOrder(CancelOrder cancelOrder, String cancelURef, Order order) throws IOException {
		synchronized (this) {
			final long currTime = MarketTimeManager.instance.getMarketTime();
			final byte[] msg = cancelOrder.prepareCancelOrder(nextSeqNum(), currTime, cancelURef, order.getUserReference(), order.getBuySell(), order.getAmount());
			sendMessage(msg);
		}
	}
	
	private void sendMessage(final byte[] msg) throws IOException {
		final ByteBuffer bb = this.bbw.bb;
		bb.clear();
		// put throws BufferOverflowException for a message longer than 4096 bytes, before anything
		// is written.
		bb.put(msg, 0, msg.length);
		// flip sets the limit to the message length and the position to 0, so write takes exactly
		// these bytes.
		bb.flip();
		this.channel.write(bb);
		if (verbose) {
			System.out.println("Outgoing : (" + new String(msg, 0, msg.length) + ")");
		}

	}
}
