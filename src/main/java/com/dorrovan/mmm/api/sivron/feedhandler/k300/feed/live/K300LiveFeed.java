/*
 * Pulls K300 market data over a TCP connection that the feed opens itself. The server is read from
 * global properties once, when the class loads. The constructor and reconnect both connect to that
 * server and send its login message before the channel is used. reconnect runs the base reconnect
 * first, then replaces channel with the fresh connection.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300AbstractFeed;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/** Connects to the server as the client and pulls market-data from it */
public class K300LiveFeed extends K300AbstractFeed {

	/**
	 * @see GlobalProperties#getK300Server()
	 */
	public static final K300Servers k300Server = K300Servers.valueOf(GlobalProperties.getInstance().getK300Server());

	public K300LiveFeed(MarketsManager marketsManager) throws IOException {
		super(marketsManager, null);
		channel = connectToK300Server(k300Server);
	}

	public boolean shouldReconnect() {
		return true;
	}

	public void reconnect() throws IOException {
		super.reconnect();
		channel = connectToK300Server(k300Server);
	}

	private SocketChannel connectToK300Server(K300Servers k300Server) throws IOException {
		return connectToK300Server(k300Server.ip, k300Server.port, k300Server.loginMsg);
	}

	/**
	 * Opens a blocking socket, repeats finishConnect with 10 ms pauses while a connect is pending,
	 * then writes the login message; the distributor feed also uses it to reach the address it
	 * learns.
	 */
	protected static SocketChannel connectToK300Server(String ip, int port, char[] loginMsg) throws IOException {
		SocketChannel marketFeedChannel = SocketChannel.open();
		marketFeedChannel.configureBlocking(true);
		marketFeedChannel.connect(new InetSocketAddress(ip, port));

		while( marketFeedChannel.isConnectionPending() ) {
			marketFeedChannel.finishConnect();
	        try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e,e);
			}
		}
	    login(loginMsg, marketFeedChannel);
		return marketFeedChannel;
	}

	/** logs in with the temporary 'char[] loginMsg' */
	private static void login(char[] loginMsg, SocketChannel marketFeedChannel) throws IOException {
		int loginMsgLength = loginMsg.length;
	    byte[] loginByte = new byte[loginMsgLength];

	    // Each char is narrowed to its low 8 bits, so only codes up to 255 pass unchanged; for
	    // example 'A' (65) becomes byte 65.
	    for (int i = 0; i < loginMsgLength; i++) {
	        byte b = (byte) loginMsg[i];
	        loginByte[i] = b;
	    }
	    marketFeedChannel.write(ByteBuffer.wrap(loginByte));
	}
}
