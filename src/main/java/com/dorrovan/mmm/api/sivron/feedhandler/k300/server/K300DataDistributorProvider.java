/*
 * Runs a TCP registration server that tells each connecting client where to get the data feed:
 * either from a client that is already registered or from this process's own distributor. The
 * constructor binds the server socket and starts this thread. run accepts connections on this
 * thread and registers them on the shared selector, which a second thread waits on before calling
 * readFromClient. A client sends its own listen port as a 4-byte int, is recorded in
 * connectedClients, and gets back a fixed 20-byte host/port reply chosen by
 * createDistributorAddressMessage; in the shown code only the selector thread touches
 * connectedClients and readBBW.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.server;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class K300DataDistributorProvider extends Thread {
	private static final Logger log = Logger.getLogger(K300DataDistributorProvider.class);
	private static final int port = 111;
	/**
	 * Upper bound on how many new clients one registered client is handed by
	 * createDistributorAddressMessage; once its count reaches this, it is passed over.
	 */
	private static final int maxNumberOfClients = 5;

	private ServerSocketChannel server;
	private Selector selector;
	/**
	 * One read buffer, sized 1000, shared by all clients; it is cleared before every read, so each
	 * read event is handled on its own.
	 */
	private ByteBufferWrapper readBBW = new ByteBufferWrapper(1000);
	/**
	 * Registered clients in registration order; that order decides which client is offered first
	 * as a feed source.
	 */
	private List<ConnectedClientsInfo> connectedClients = new ArrayList<ConnectedClientsInfo>();

	public K300DataDistributorProvider() {
		try {
			this.selector = Selector.open();
			this.server = ServerSocketChannel.open();
			this.server.socket().bind(new InetSocketAddress(port));

			// The thread starts only after the selector and the bound socket exist; if opening or
			// binding fails, the error is logged and no thread runs.
			this.start();
		} catch (IOException e) {
			log.error(e);
		}
	}

	@Override
	public void run() {
		// This inner thread only services reads: select returns at least every 500 ms, and any
		// exception from readFromClient cancels that client's key so its channel is no longer
		// selected.
		Thread acceptThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						int readyChannels = selector.select(500L);
						if (readyChannels == 0) {
							continue;
						}
						Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();
						while (keyIterator.hasNext()) {
							SelectionKey key = keyIterator.next();
							try {
								if (key.isReadable()) {
									SocketChannel client = (SocketChannel) key.channel();
									readFromClient(client);
								}
							} catch (Exception e) {
								key.cancel();
							}

							// The selector never clears its selected-key set itself, so without
							// this removal the same key would be handled again after the next
							// select.
							keyIterator.remove();
						}
					} catch (IOException e) {
						log.error(e);
					}
				}
			}
		};

		acceptThread.start();
		while (true) {
			try {
				// Blocking accept on this thread. Each new channel must be non-blocking before
				// register will accept it, and it is registered for reads only, so the client's
				// first message is taken as its port.
				SocketChannel clientSocket = server.accept();
				clientSocket.configureBlocking(false);
				clientSocket.socket().setTcpNoDelay(true);
				clientSocket.register(selector, SelectionKey.OP_READ);
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Handles one read event. End of stream or a read failure drops the client. Fewer than 4 bytes
	 * drops and closes it. A second message from a socket that is already registered is ignored.
	 * Otherwise the first 4 bytes are the client's listen port.
	 */
	private void readFromClient(SocketChannel client) throws IOException {
		Socket clientSocket = client.socket();

		int size;
		try {
			readBBW.bb.clear();
			size = client.read(readBBW.bb);
		} catch (IOException e) {
			log.error("Can not read from client", e);
			removeClient(clientSocket);
			throw e;
		}

		if (size < 0) {
			removeClient(clientSocket);
			// closing the channel also cancels its key, so end of stream is not reported again
			client.close();
			return;
		}

		// Integer.SIZE / Byte.SIZE is 4, the byte length of the port int.
		if (size < Integer.SIZE / Byte.SIZE) {
			log.warn("Invalid port message from client : " + clientSocket.getRemoteSocketAddress());
			removeClient(clientSocket);
			client.close();
			return;
		}

		if (isRegistered(clientSocket)) {
			log.warn("Client already registered : " + clientSocket.getRemoteSocketAddress());
			return;
		}

		byte[] clientPortByteArr = new byte[size];
		System.arraycopy(readBBW.ba, 0, clientPortByteArr, 0, size);
		// getInt reads only the first 4 bytes, big-endian, and ignores any extra bytes that were
		// read; e.g. 00 00 23 28 gives 9000.
		int clientPort = ByteBuffer.wrap(clientPortByteArr).getInt();

		// Values outside the TCP port range 0 to 65535 are rejected. The client was not yet added
		// to the list, so only its channel is closed.
		if (clientPort < 0 || clientPort > 0xFFFF) {
			log.warn("Invalid port from client : " + clientSocket.getRemoteSocketAddress() + ", port=" + clientPort);
			client.close();
			return;
		}

		log.info("Client connected : " + clientSocket.getRemoteSocketAddress().toString() + ", port="
				+ clientPort);

		// write address of distributor to client
		byte[] distributorAddress = createDistributorAddressMessage(clientSocket, clientPort);
		ByteBuffer wrap = ByteBuffer.wrap(distributorAddress);
		client.write(wrap);

		// The client is added only after its reply is built, so it is not in the list while its
		// own source is chosen; from now on it can be offered to later clients.
		connectedClients.add(new ConnectedClientsInfo(clientSocket, clientPort));
	}

	/**
	 * Matches by socket identity, not by the host and port that equals uses.
	 */
	private boolean isRegistered(Socket clientSocket) {
		for (ConnectedClientsInfo connectedClient : connectedClients) {
			if (connectedClient.socket == clientSocket) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when the socket was never registered, e.g. for a client that disconnects before
	 * sending its port.
	 */
	private void removeClient(Socket clientSocket) {
		ConnectedClientsInfo toRemove = null;
		for( ConnectedClientsInfo connectedClient : connectedClients ){
			if( connectedClient.socket == clientSocket ){
				toRemove = connectedClient;
				break;
			}
		}
		
		if( toRemove != null ){
			connectedClients.remove(toRemove);
		}
	}
	
	/**
	 * Scans registered clients in order and skips any with the requester's host name and listen
	 * port. It picks the first with fewer than maxNumberOfClients assignments and increments that
	 * client's count. E.g. with counts A=5 and B=2, B is returned and becomes 3. If no client
	 * qualifies, the reply points at this server's local address on the distributor port.
	 */
	private byte[] createDistributorAddressMessage(Socket currentClientSocket, int clientPort) {
		SocketAddress currentClientAddress = currentClientSocket.getRemoteSocketAddress();

		for (ConnectedClientsInfo connectedClientsInfo : connectedClients) {
			if (isSameClient(currentClientAddress, connectedClientsInfo.address, clientPort,
					connectedClientsInfo.port)) {
				continue;
			}

			if (connectedClientsInfo.numberConnected < maxNumberOfClients) {
				connectedClientsInfo.numberConnected++;
				return createAddressMessage(connectedClientsInfo.socket.getInetAddress().getHostAddress(),
						connectedClientsInfo.port);
			}
		}

		return createAddressMessage(currentClientSocket.getLocalAddress().getHostAddress(), K300DataDistributor.dataDistributorPort);
	}

	private boolean isSameClient(SocketAddress currentClientAddress, String listenerAddress,
			int currentClientPort, int listenerPort) {
		// Compares host names on both sides, since the stored address was also taken with
		// getHostName at registration.
		boolean sameHost = ((InetSocketAddress) currentClientAddress).getHostName().equals(listenerAddress);
		boolean samePort = currentClientPort == listenerPort;
		return sameHost && samePort;
	}

	/**
	 * Fixed layout: host padded with spaces to 15 bytes, enough for any dotted IPv4 address, then
	 * the port as zero-padded text in 5 bytes, e.g. "01234".
	 */
	private byte[] createAddressMessage(String host, int port) {
		byte[] bytes = new byte[20];
		K300DataDistributor.addToBytes(bytes, 0, StringUtils.padWithSpaces(host, 15));
		K300DataDistributor.addToBytes(bytes, 15, StringUtils.padWithZeros(String.valueOf(port), 5));
		return bytes;
	}

	/**
	 * Per-client record: the socket, its remote host name, the port it listens on, and how many
	 * clients it has been given as a source.
	 */
	private static class ConnectedClientsInfo {
		public final Socket socket;
		public final String address;
		public final int port;
		public int numberConnected = 0;

		private ConnectedClientsInfo(Socket socket, int port) {
			this.socket = socket;
			this.address = ((InetSocketAddress) socket.getRemoteSocketAddress()).getHostName();
			this.port = port;
		}

		/**
		 * Equality uses only host name and listen port and ignores socket and count; hashCode
		 * combines the same two fields so the two agree.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ConnectedClientsInfo that = (ConnectedClientsInfo) o;

			return port == that.port && !(address != null ? !address.equals(that.address) : that.address != null);

		}

		@Override
		public int hashCode() {
			int result = address != null ? address.hashCode() : 0;
			result = 31 * result + port;
			return result;
		}

		@Override
		public String toString() {
			return "ConnectedClientsInfo{" + "number=" + numberConnected + ", port=" + port + '}';
		}
	}
}
