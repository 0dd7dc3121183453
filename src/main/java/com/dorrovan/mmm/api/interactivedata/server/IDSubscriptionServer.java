/*
 * Runs a proxy that keeps one live upstream feed, configured from the fast properties file, and
 * accepts downstream client connections on a configured IP and port. Each accepted socket becomes
 * an IDServerFeed that is parsed on its own thread and kept in the clients list. A periodic timer
 * task scans that list to drop clients stuck in a write, and shutdown walks it to disconnect
 * everyone. The symbolsToClients map is handed to the upstream parser at construction, so the
 * parser and this class share one map object. Callers construct the server, then call connect and
 * startListen, and finally shutdown.
 */
package com.dorrovan.mmm.api.interactivedata.server;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.live.IDLiveFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDProxyServerParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.InteractiveDataProperties;
import com.dorrovan.mmm.api.interactivedata.server.feed.IDServerFeed;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class IDSubscriptionServer implements ConnectionListener {

	private static final Logger log = Logger.getLogger(IDSubscriptionServerRunner.class);

	private static final String FastPropertiesFile = "./InteractiveData.fast.properties";

	private final IDFeed fastFeed;
	private ServerSocketChannel ssc;

	/**
	 * Holds every accepted client. The accept thread adds to it while the timer task and shutdown
	 * iterate it, and this class takes no lock around any of these.
	 */
	private final Header<IDServerFeed> clients = new Header<IDServerFeed>();
	
	/**
	 * The parser receives this same instance, not a copy. This class never reads or writes the map
	 * itself.
	 */
	public final Map<String,Header<IDServerFeed>> symbolsToClients = new HashMap<String, Header<IDServerFeed>>();

	public IDSubscriptionServer() {
		IDProxyServerParser idProxyServerParser = new IDProxyServerParser(symbolsToClients);

		InteractiveDataProperties fastProperties = InteractiveDataProperties.getInstanceByFileName(FastPropertiesFile);

		// The anonymous subclass only forwards querySnap to its parent, so it behaves like a plain
		// IDLiveFeed.
		fastFeed = new IDLiveFeed(idProxyServerParser, fastProperties.getServerAddress(), fastProperties.getServerPort(), fastProperties.getUsername(),
				fastProperties.getPassword(), fastProperties.useCompressedData(), fastProperties.getNoOfReconnects(), fastProperties.getDelayBetweenReconnects(), false) {
			public void querySnap(String source, String symbol, IDQueryReplyListener replyListener, FeedType feedType) throws IOException {
				super.querySnap(source, symbol, replyListener, feedType);
			};
		};

		// The check starts at construction, before any client exists, so it scans an empty list
		// until startListen accepts connections.
		initializeSlowClientsKiller();
	}
	private String getKey(String source,String symbol) {
		return symbol + "!!" + source;
	}

	private void initializeSlowClientsKiller() {
		final long timeout = GlobalProperties.getInstance().getIDServerSlowClientTimeout();

		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			public void onTimer() {
				long time = System.currentTimeMillis();
				for (Node<IDServerFeed> node = clients.next(); node.isNotHeader(); node = node.next()) {
					IDServerFeed client = node.value;
					// A client counts as stuck only while a write is in progress. For example,
					// with a 5000 ms timeout, a client marked writing whose last write started
					// 6000 ms ago gets disconnected, while an idle client is never touched.
					if ((client.writing) && (time - client.lastWriteTime) > timeout) {
						log.error("Disconnecting client for waiting too long : " + client.getAddress());
						try{
							// Errors are swallowed so that one failing client does not stop the
							// scan of the remaining clients.
							client.disconnect();
						}catch(Exception e){}
					}
				}
			}
		}, 1000, timeout);
	}


	public void connect() {
		connect(fastFeed, "ListenerToFastID");
	}

	/**
	 * The feed is connected with this object as its listener before its parse task gets its own
	 * thread. Any failure becomes a fatal PlatformException thrown to the caller.
	 */
	private void connect(IDFeed feed, String threadName) {
		try {
			feed.connect(this);
			new Thread(feed.getParseFeedTask(), threadName).start();

		} catch(Exception ex) {
			throw new PlatformException("Error trying to connect to InteractiveData.",ExceptionSeverity.fatal, ex);
		}
	}

	public void disconnect() {
		disconnect(fastFeed);
	}

	/**
	 * Errors are only logged, so shutdown still goes on to close the server socket and the
	 * clients.
	 */
	private void disconnect(IDFeed feed) {
		try {
			feed.disconnect();
		} catch(Exception ex) {
			log.error("Error trying to disconnect KReader.", ex);
		}
	}

	public void connected() {
		log.info("Server Connected to ID");
	}


	public void startListen() {

		// Both values come from the same properties file as the upstream feed settings.
		int proxyPort =	com.dorrovan.mmm.api.interactivedata.feedhandler.util.InteractiveDataProperties.getInstanceByFileName(FastPropertiesFile).getProxyPort();
		String proxyIP = com.dorrovan.mmm.api.interactivedata.feedhandler.util.InteractiveDataProperties.getInstanceByFileName(FastPropertiesFile).getProxyIP();

		try {

			ssc = ServerSocketChannel.open();
			ssc.socket().bind( new InetSocketAddress(proxyIP, proxyPort ) );


			log.info("server binded [ssc = " + ssc + "]");
		} catch (IOException e) {
			// If the bind fails, the exception is thrown before the accept thread is created, so
			// nothing listens.
			throw new RuntimeException("could not open and bind server", e);
		}

		Thread serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				log.info("server listening");
				try {
					while (true) {
						// This call blocks until a client arrives. When shutdown closes ssc, it
						// throws AsynchronousCloseException, which ends the loop quietly.
						SocketChannel clientChannel = ssc.accept();
						try {
							clientChannel.configureBlocking(true);
							IDServerFeed newIDServerFeed = new IDServerFeed(clientChannel, IDSubscriptionServer.this);
							clients.addLast(newIDServerFeed);
							log.info("Client Attached : " + newIDServerFeed.getAddress());
							// Each client is read by its own thread over a blocking channel, so
							// one thread runs per connected client.
							Thread clientThread = new Thread(newIDServerFeed.getParseFeedTask());
							clientThread.start();
						} catch(Exception e) {
							// A setup failure closes only that client's socket, and the loop keeps
							// accepting others.
							log.error("Error setting up accepted client.", e);
							try { clientChannel.close(); } catch(IOException ce) {}
						}
					}
				} catch(AsynchronousCloseException e) {
					log.info("server closed");
					return;
				} catch(Exception e) {
					// Any other error ends the accept thread, so no further clients are accepted.
					throw new RuntimeException("Error in listening communication in SivronSocketOrderExecuter.", e);
				}
			}
		});
		serverThread.start();
	}

	public void shutdown() {
		log.info("IDSubscriptionServer.shutdown() -- Shutting down");

		// The upstream feed is dropped first. Closing ssc then stops the accept thread, and
		// finally each client is disconnected, with errors ignored at every step.
		disconnect();

		try { ssc.close(); } catch(Exception e) {}
		for (Node<IDServerFeed> node = clients.next(); node.isNotHeader(); node = node.next()) {
			try { node.value.disconnect(); } catch(Exception e) {}
		}
	}

	public Header<IDServerFeed> getClients() {
		return clients;
	}

	/**
	 * Returns the single upstream feed whatever feedType is passed.
	 */
	public IDFeed getFeed(IDFeed.FeedType feedType) {

		return fastFeed;
	}
}
