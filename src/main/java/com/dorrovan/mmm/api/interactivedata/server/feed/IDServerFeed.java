/*
 * Serves one client socket in a subscription server: each incoming key/value message is scanned
 * for a query command, and the command is sent to an upstream feed from the subscription server,
 * whose replies are relayed to the client with the client's query tag written in. All outgoing
 * messages pass through one worker thread that frames them and writes them to the channel.
 * Wildcard query results are cached in a static holder shared by every instance, keyed by source
 * and symbol, and saved through DB4OHelper on a separate save thread. Each subscription is linked
 * both into the server's symbolsToClients lists and into this feed's own list, so the reconnect
 * manager can unlink them.
 */
package com.dorrovan.mmm.api.interactivedata.server.feed;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDAbstractFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDReconnectManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDQueryCommand;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;
import com.dorrovan.mmm.api.interactivedata.server.IDSubscriptionServer;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateMidnight;

public class IDServerFeed extends IDAbstractFeed<SocketChannel> {

	private final IDSubscriptionServer subscriptionServer;
	/**
	 * Holds the nodes this feed occupies in the server's per-symbol subscriber lists, so each one
	 * can be unlinked directly without searching those lists.
	 */
	private final Header<Node<IDServerFeed>> mySubscriptions = new Header<Node<IDServerFeed>>();
	/**
	 * Static, so every client feed shares one cache; reads and writes of its map synchronize on
	 * the map itself because the save thread also writes it.
	 */
	private static FixDataHolder fixDataHolder;
	/**
	 * A single thread, so cache updates and file saves run one at a time, in the order they were
	 * submitted.
	 */
	private static final ExecutorService saveFixDataExecutor = Executors
			.newFixedThreadPool(1);

	static {
		// reuse the stored fix data only if it was saved today
		final FixDataHolder dataHolder = loadFixData();
		// Compares primitive long millis of local midnight; a holder stamped today matches
		// exactly, while one from any earlier day differs, so an empty holder is used instead.
		if (dataHolder != null
				&& dataHolder.fixDataDate == new DateMidnight().getMillis()) {
			fixDataHolder = dataHolder;
		} else {
			fixDataHolder = new FixDataHolder();
		}
	}

	/**
	 * Set to the chkTimeout flag only while a channel write is in progress; lastWriteTime records
	 * when the latest write attempt started.
	 */
	public boolean writing = false;
	public long lastWriteTime = System.currentTimeMillis();

	public IDServerFeed(final SocketChannel channel,
			final IDSubscriptionServer subscriptionServer) {
		super(channel);
		this.subscriptionServer = subscriptionServer;

		// The executor field is initialised before this constructor body runs, despite being
		// declared further down. When the 100000-slot queue is full, the handler logs, discards
		// every queued message and runs the rejected one; after shutdown, rejected messages are
		// dropped silently.
		sendMsgToClientThread.setRejectedExecutionHandler(new RejectedExecutionHandler() {
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						if (!executor.isShutdown()) {
							log.error("Cleared Queue for client : " + getAddress());
							executor.getQueue().clear();
							executor.execute(r);
						}
					}
				});
	}

	/**
	 * Clients count as logged in unconditionally; a LoginUser query only gets a success reply.
	 */
	public boolean isLoggedIn() {
		return true;
	}

	/**
	 * Does nothing, since the channel passed to the constructor is already the accepted client
	 * connection.
	 */
	public void connect(final ConnectionListener... connectionListener)
			throws IOException {
	}

	public boolean shouldReconnect() {
		return true;
	}

	@Override
	public void disconnect() throws IOException {
		super.disconnect();
		// the feed serves one client connection, so its sending thread ends with it;
		// messages sent after that are dropped by the rejection handler
		sendMsgToClientThread.shutdown();
	}

	@Override
	protected IDReconnectManager createReconnectionManager() {

		// Unlinks this feed from every server subscriber list it joined, and removes the matching
		// entry from its own list, then reports success.
		return new IDReconnectManager() {
			public boolean reconnect(final IDFeed feed, final Runnable listenTask) {
				for (Node<Node<IDServerFeed>> n = mySubscriptions.next(); n
						.isNotHeader(); n = n.next()) {
					Node<IDServerFeed> node = n.value;
					node.remove();
					n.remove();
				}
				return true;
			}
		};
	}

	@Override
	protected void handleMsg(final IDMessage msg) {
		// A message lacking a QueryTag leaves the tag at 0, and the other fields stay null. When a
		// token repeats, its later value wins.
		int queryTag = 0;
		String srcID = null;
		String symbol = null;
		IDQueryCommand queryType = null;
		IDFeed.FeedType feedType = null;

		for (Node<IDKeyVal> n = msg.keyvals.next(); n.isNotHeader(); n = n
				.next()) {
			IDKeyVal kv = n.value;
			if (kv.safeToken == null) {
				continue;
			}
			switch (kv.safeToken) {
			case QueryCommand:
				queryType = IDQueryCommand.getByName(kv.value);
				break;
			case QueryTag:
				// A non-numeric tag throws NumberFormatException, and an unknown feed type makes
				// valueOf throw IllegalArgumentException.
				queryTag = Integer.parseInt(kv.value);
				break;
			case SrcID:
				srcID = kv.value;
				break;
			case Symbol:
				symbol = kv.value;
				break;

			case FeedType:
				feedType = IDFeed.FeedType.valueOf(kv.value);
				break;
			}
		}

		// Needed because switching on a null enum throws; messages without a recognised command
		// are ignored.
		if (queryType == null) {
			return;
		}

		// Example: QueryCommand Subscribe with SrcID X and Symbol Y reaches addSubscribeRequest(X,
		// Y, feedType); commands not listed here do nothing.
		switch (queryType) {
		case LoginUser:
			sendLoginResponse(queryTag);
			break;
		case QueryWildCard:
			queryWildCard(queryTag, srcID, symbol, feedType);
			break;
		case Subscribe:
			addSubscribeRequest(srcID, symbol, feedType);
			break;
		case QuerySnapAndSubscribe:
			querySnapAndSubscribe(queryTag, srcID, symbol, feedType);
			break;
		case QueryDepthAndSubscribe:
			queryDepthAndSubscribe(queryTag, srcID, symbol, feedType);
			break;
		case ListAdministrationInfo:
			queryListAdministration(queryTag);
			break;
		case ListUserPermission:
			queryUserPermission(queryTag);
			break;
		}
	}

	/**
	 * fixDataDate is stamped when the holder is created, and later saves keep that stamp. So a
	 * reloaded holder survives only if it was created on the current day.
	 */
	private static class FixDataHolder {
		/**
		 * Map srcID_symbol - IDMessages(Header of IDKeyVal set)
		 */
		public final Map<String, Header<Header<IDKeyVal>>> srcAndSymbolsToFixedDataMessages = new HashMap<String, Header<Header<IDKeyVal>>>();
		public final long fixDataDate = new DateMidnight().getMillis();
	}

	public static String generateKey(String source, String symbol) {
		// Heartbeat requests share one key, the source itself, whatever the symbol; any other
		// source X with symbol Y gives "X_Y".
		return IDExchange.Heartbeat.srcID.equals(source) ? source : source + "_" + symbol;
	}

	/**
	 * On a cache hit, the stored replies are replayed with this client's tag. On a miss, the query
	 * goes upstream, and the replies are collected and cached once the last row arrives. The key
	 * ignores feedType, and two clients missing at once both query upstream, the later save
	 * replacing the earlier.
	 */
	private void queryWildCard(final int queryTag, final String source,
			final String symbolRegExp, final IDFeed.FeedType feedType) {
		final String symbolKey;
		try {
			symbolKey = generateKey(source, symbolRegExp);

			final Header<Header<IDKeyVal>> messages;
			synchronized (fixDataHolder.srcAndSymbolsToFixedDataMessages) {
				messages = fixDataHolder.srcAndSymbolsToFixedDataMessages
						.get(symbolKey);
			}

			if (messages != null) {
				for (Node<Header<IDKeyVal>> n = messages.next(); n
						.isNotHeader(); n = n.next()) {
					String message = serializeMsgWithQueryTag(n.value,
							queryTag);
					sendMsgToClientWithThread(message, false);
				}
			} else {
				final Header<Header<IDKeyVal>> newMessages = new Header<Header<IDKeyVal>>();

				subscriptionServer.getFeed(feedType).queryWildCard(source,
						symbolRegExp, new IDQueryReplyListener() {

							public boolean replyReceived(IDMessage msg) {
								boolean lastRow = isLastFixDataReply(msg.keyvals);
								final String message = serializeMsgWithQueryTag(
										msg.keyvals, queryTag);

								// Stores the same keyval objects whose tag
								// serializeMsgWithQueryTag just overwrote, so cached rows carry
								// the last requester's tag; replays rewrite it anyway.
								newMessages.addLast(msg.keyvals);

								if (lastRow)
									updateAndSaveFixDataOnDifferentThread(
											symbolKey, newMessages);

								sendMsgToClientWithThread(message, false);
								return lastRow;
							}
						}, feedType);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Overwrites the QueryTag value in place, then joins each pair as token=value separated by '|'
	 * and drops the trailing separator. For example, pairs a=1 and b=2 give "a=1|b=2"; an empty
	 * list gives "".
	 */
	private String serializeMsgWithQueryTag(Header<IDKeyVal> msgData,
			int queryTag) {
		String message = "";
		String queryTagStr = Integer.toString(queryTag);

		for (Node<IDKeyVal> n = msgData.next(); n.isNotHeader(); n = n.next()) {
			final IDKeyVal kv = n.value;
			if (kv.safeToken == IDToken.QueryTag) {
				kv.value = queryTagStr;
			}

			message += n.value.token + "=" + n.value.value + '|';
		}

		message = message.endsWith("|") ? message.substring(0,
				message.length() - 1) : message;
		return message;
	}

	private void querySnapAndSubscribe(final int queryTag,
			final String source, final String symbol, final IDFeed.FeedType feedType) {
		// The snapshot query is issued before the subscription is registered.
		querySnap(queryTag, source, symbol, feedType);
		addSubscribeRequest(source, symbol, feedType);
	}

	private void queryDepthAndSubscribe(final int queryTag,
			final String source, final String symbol, final IDFeed.FeedType feedType) {
		queryDepth(queryTag, source, symbol, feedType);
		addSubscribeRequest(source, symbol, feedType);
	}

	private void querySnap(final int queryTag, final String source,
			final String symbol, final IDFeed.FeedType feedType) {
		try {
			subscriptionServer.getFeed(feedType).querySnap(source, symbol, new IDQueryReplyListener() {

						// Same serialisation as serializeMsgWithQueryTag, but a row containing a
						// QueryStatus token marks the end of the reply; that row is still
						// forwarded. Pairs without a recognised token are copied unchanged.
						public boolean replyReceived(IDMessage msg) {
							boolean LastRow = false;
							String message = "";
							for (Node<IDKeyVal> n = msg.keyvals.next(); n
									.isNotHeader(); n = n.next()) {
								final IDKeyVal kv = n.value;

								if (kv.safeToken == null) {
									message += n.value.token + "="
											+ n.value.value + "|";
									continue;
								}

								switch (kv.safeToken) {
								case QueryTag:
									kv.value = Integer.toString(queryTag);
									break;

								case QueryStatus:
									LastRow = true;
								}
								message += n.value.token + "=" + n.value.value
										+ "|";
							}
							message = message.endsWith("|") ? message
									.substring(0, message.length() - 1)
									: message;
							sendMsgToClientWithThread(message, false);

							return LastRow;

						}
					}, feedType);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void addSubscribeRequest(final String source, final String symbol, final IDFeed.FeedType feedType) {
		// The subscriber list is created and put in the map before the upstream subscribe, so an
		// IOException there leaves an empty list registered.
		String key = generateKey(source, symbol);
		Header<IDServerFeed> subscribers = subscriptionServer.symbolsToClients
				.get(key);
		try {
			if (subscribers == null) {
				subscribers = new Header<IDServerFeed>();
				subscriptionServer.symbolsToClients.put(key, subscribers);
			}

			// Upstream subscribe is called on every request, even repeats from the same client,
			// but alreadyExists keeps this feed in the list only once.
			subscriptionServer.getFeed(feedType).subscribe(source, symbol, feedType);
			if (!alreadyExists(subscribers)) {
				// addLast returns the new node, and keeping it in mySubscriptions lets reconnect
				// unlink it later.
				Node<IDServerFeed> n = subscribers.addLast(this);
				mySubscriptions.addLast(n);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Works like querySnap, except the row carrying QueryStatus is only used as the end marker and
	 * is not sent to the client.
	 */
	private void queryDepth(final int queryTag, final String source,
			final String symbol, final IDFeed.FeedType feedType) {
		try {
			subscriptionServer.getFeed(feedType).queryDepth(source, symbol, new IDQueryReplyListener() {
						public boolean replyReceived(IDMessage msg) {
							boolean LastRow = false;
							String message = "";
							for (Node<IDKeyVal> n = msg.keyvals.next(); n
									.isNotHeader(); n = n.next()) {
								final IDKeyVal kv = n.value;

								if (kv.safeToken == null) {
									message += n.value.token + "="
											+ n.value.value + "|";
									continue;
								}

								switch (kv.safeToken) {
								case QueryTag:
									kv.value = Integer.toString(queryTag);
									break;

								case QueryStatus:
									LastRow = true;
								}
								message += n.value.token + "=" + n.value.value
										+ "|";
							}
							if (!LastRow) {
								message = message.endsWith("|") ? message
										.substring(0, message.length() - 1)
										: message;
								sendMsgToClientWithThread(message, false);
							}
							return LastRow;
						}
					}, feedType);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean alreadyExists(final Header<IDServerFeed> subscribers) {
		// Linear identity scan over every subscriber of the key.
		for (Node<IDServerFeed> n = subscribers.next(); n.isNotHeader(); n = n
				.next()) {
			if (n.value == this) {
				return true;
			}
		}
		return false;
	}

	private void sendLoginResponse(final int queryTag) {
		// Built from the tokens' string forms, giving a tag pair and a QueryStatus of 0.
		String loginResponseMsg = IDToken.QueryTag + "=" + queryTag + "|"
				+ IDToken.QueryStatus + "=0";
		sendMsgToClientWithThread(loginResponseMsg, false);
	}

	private void queryListAdministration(final int queryTag) {

		try {

			// Called with a null feed type; replies are forwarded with the client's tag until the
			// last fix-data row.
			subscriptionServer.getFeed(null).queryAdministrationInfo(
					new IDQueryReplyListener() {
						public boolean replyReceived(IDMessage msg) {
							boolean lastRow = isLastFixDataReply(msg.keyvals);
							final String message = serializeMsgWithQueryTag(
									msg.keyvals, queryTag);
							sendMsgToClientWithThread(message, false);
							return lastRow;
						}
					});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void queryUserPermission(final int queryTag) {
		try {
			subscriptionServer.getFeed(null).queryUserPermissions(new IDQueryReplyListener() {
						public boolean replyReceived(IDMessage msg) {
							boolean lastRow = isLastFixDataReply(msg.keyvals);
							final String message = serializeMsgWithQueryTag(
									msg.keyvals, queryTag);
							sendMsgToClientWithThread(message, false);
							return lastRow;
						}
					});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One worker thread keeps outgoing messages in submission order, and the queue holds up to
	 * 100000 pending messages before the rejection handler clears it.
	 */
	private final ThreadPoolExecutor sendMsgToClientThread = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100000));

	/**
	 * Reused for every frame; only the single sending thread touches it, so writes never
	 * interleave in it.
	 */
	private final ByteBufferWrapper bbw = new ByteBufferWrapper(2048);

	public void sendMsgToClientWithThread(final String msgBody,
			final boolean chkTimeout) {

		// Converts with the platform default charset.
		sendMsgToClientWithThread(msgBody.getBytes(), msgBody.length(),
				chkTimeout);
	}

	public void sendMsgToClientWithThread(final byte[] body, final int size,
			final boolean chkTimeout) {
		// The returned Future is discarded; the callable is expected to call sendMsgToClient on
		// the worker thread.
		sendMsgToClientThread.submit(new SendMessgeToClientCallable(size,
				chkTimeout, body, this));
	}

	/**
	 * Clears the buffer, fills one frame (6 bytes plus the body, so a 10-byte body gives 16
	 * bytes), and flips the buffer for reading. It writes only if the channel is still connected;
	 * write errors are logged rather than rethrown.
	 */
	void sendMsgToClient(final byte[] body, final int size,
			final boolean chkTimeout) {

		try {
			// frame: 0x04 0x20, body length, body, 0x03
			bbw.bb.clear();
			bbw.bb.put((byte) 4).put((byte) 32).putInt(size).put(body, 0, size)
					.put((byte) 3);
			bbw.bb.flip();

			if (channel.isConnected()) {
				lastWriteTime = System.currentTimeMillis();
				writing = chkTimeout;
				channel.write(bbw.bb);
				writing = false;
			}

		} catch (Exception err) {
			log.error(err, err);
		} finally {
			// Resets the flag even when the write threw, so a failed write never leaves it set.
			writing = false;
		}

	}

	public int getQueueSize() {
		// Counts messages queued but not yet picked up by the sending thread.
		return sendMsgToClientThread.getQueue().size();
	}

	public String getAddress() {
		String address = "0";

		try {
			if (channel != null && channel.socket() != null
					&& channel.socket().getInetAddress() != null
					&& channel.socket().getInetAddress().getHostAddress() != null)
				address = channel.socket().getInetAddress().getHostAddress();
		} catch (Exception err) {
			address = "0.0.0.0";

		}

		return address;
	}

	@Override
	protected void reportError(final String error) {
		// Appends the client address so errors can be traced to a connection.
		super.reportError(error + " from Address : " + getAddress());
	}

	public static FixDataHolder loadFixData() {
		// May return null; the static initialiser handles that by starting an empty holder.
		return DB4OHelper.load(getFixDataFileName(), FixDataHolder.class);
	}

	public void updateAndSaveFixDataOnDifferentThread(final String symbolKey,
			final Header<Header<IDKeyVal>> newMessages) {
		// The map update and the file save run in the same task, so other feeds see the new cache
		// entry only after this task runs. Until then, misses for the key still go upstream. The
		// whole holder is saved each time.
		saveFixDataExecutor.submit(new Callable<Object>() {
			public Object call() throws Exception {
				synchronized (fixDataHolder.srcAndSymbolsToFixedDataMessages) {
					fixDataHolder.srcAndSymbolsToFixedDataMessages.put(symbolKey,
							newMessages);
				}
				return DB4OHelper.save(getFixDataFileName(), fixDataHolder);
			}
		});
	}

	private static String getFixDataFileName() {
		// The same name is used for loading and saving, so both refer to one store.
		return "fixData.db4";
	}

}
