package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300AbstractFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.server.K300DataDistributor;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/** Connects to the K300 data provider, then to a K300 data distributor and pulls market-data from it */
public class K300LiveWithDistributorFeed extends K300AbstractFeed {

	/**
	 * The first connection asks for fix data; reconnects use loginMessageNoFixData instead.
	 */
	public static final String loginMessageWithFixData = "FixData";
	public static final String loginMessageNoFixData = "NoFixData";

	private final K300Servers distributorProviderServer;
	private SocketChannel providerChannel;

	public K300LiveWithDistributorFeed(MarketsManager marketsManager, K300Servers distributorProviderServer) throws IOException {
		super(marketsManager, null);
		this.distributorProviderServer = distributorProviderServer;
		channel = connectToK300ServerProvider(loginMessageWithFixData);
	}

	public boolean shouldReconnect() {
		return true;
	}

	public void reconnect() throws IOException {
		super.reconnect();
		// Reconnects through the provider again but without fix data.
		channel = connectToK300ServerProvider(loginMessageNoFixData);
	}

	/**
	 * Two steps: ask the provider to start a distributor, then connect to the address it returns
	 * and log in.
	 */
	private SocketChannel connectToK300ServerProvider(String loginMsg) throws IOException {
		// connect to the provider and ask it to start a data distributor
		// The provider keeps this client registered while its connection is open, so only the
		// previous connection is closed here.
		if (providerChannel != null) {
			providerChannel.close();
		}
		SocketChannel distributorChannel = SocketChannel.open();
		providerChannel = distributorChannel;
		distributorChannel.configureBlocking(true);
		distributorChannel.connect(new InetSocketAddress(distributorProviderServer.ip, distributorProviderServer.port));

		while (distributorChannel.isConnectionPending()) {
			distributorChannel.finishConnect();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e,e);
			}
		}

		// ask the server to start data distributor on a specific port
		byte[] array = ByteBuffer.allocate(4).putInt(K300DataDistributor.dataDistributorPort).array();
		distributorChannel.socket().getOutputStream().write(array, 0, array.length);
		distributorChannel.socket().getOutputStream().flush();

		// wait for 20 bytes containing address and port of the data distributor
		ByteBufferWrapper msgHeader = new ByteBufferWrapper(20);
		// Reads until 20 bytes arrive, end of stream or an empty read, or 5 attempts. A read
		// returning -1 lowers msgSize and ends the loop.
		int trys = 0;
		int msgSize = 0;
		do {
			msgSize += distributorChannel.read(msgHeader.bb);
			trys++;
		} while (msgSize < 20 && msgSize > 0 && trys < 5);

		if (msgSize == 20) {
			String addressAndPort = new String(msgHeader.ba);
			// Reply layout: bytes 0-14 hold the address padded with spaces; bytes 15-19 hold the
			// port digits. A port with spaces makes parseInt throw NumberFormatException.
			return K300LiveFeed.connectToK300Server(addressAndPort.substring(0,15).trim(), Integer.parseInt(addressAndPort.substring(15)), loginMsg.toCharArray());
		}

		distributorChannel.close();
		String message = "Could not read address and port from K300 data distributor provider";
		log.error(message);
		// Any reply shorter than 20 bytes ends the connect with a PlatformException.
		throw new PlatformException(message);
	}
}
