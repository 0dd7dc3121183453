/*
 * Client for a live market-data server over one TCP socket. connect opens a blocking socket,
 * builds the read channel (inflating zlib data when compressed data is configured) and sends a
 * login request. The other public methods send one-off queries or subscriptions. Every request is
 * a '|'-separated list of token=value pairs carrying a fresh tag from the shared counter, framed
 * as bytes 4 and 32, a 4-byte length, the text bytes and byte 3, then written to channel.
 * Subscriptions are recorded in the reconnect listener so they can be resent after a reconnect,
 * and their tags are kept so isSubscribeResponse can recognise their replies.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDClientFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDPostReconnectListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListenerMD;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDReconnectManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDReconnectManagerImpl;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDSubscribedDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDQueryCommand;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.InteractiveDataProperties;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

/**
 * The inherited channel, readChannel, qrListeners and parser are shared by every request method
 * here; channel is null until connect runs, so no request may be sent before it.
 */
public class IDLiveFeed extends IDClientFeed<ByteChannel> {
    protected final static Logger log = Logger.getLogger(IDLiveFeed.class);

    private final String serverAddress;
    private final int serverPort;
    private final String userName;

    private final String password;
    /**
     * When true, login asks the server for compressed data and createReadChannel inflates
     * everything read; writes are never compressed.
     */
    private final boolean compressedData;
    /**
     * Passed unchanged to the reconnect manager built in createReconnectionManager, together with
     * delayBetweenReconnects.
     */
    private final int maxNoOfReconnects;
    private final long delayBetweenReconnects;
    /**
     * When true, the wildcard, snap, depth and subscribe requests append a FeedType field; login
     * and the administration and permission queries never do.
     */
    private boolean addFeedTypeToMessages;

    /** Used to generate tags in the internal query structure */
    private final AtomicInteger queryTagGen = new AtomicInteger(1);
    /**
     * Reset by connect and set only by LoginResponseListener when the login reply carries a status
     * of 0, so it stays false after a refused login or a reply with no status.
     */
    private boolean loggedIn = false;
    /**
     * Holds every subscription made with reconnect=false so it can be replayed; it is handed to
     * the reconnect manager.
     */
    private final ReSubscribeListener reSubscribeListener = new ReSubscribeListener();
    /**
     * Grows by one tag per subscribe request, replays included; tags are never removed.
     */
    private Set<Integer> subscriptionQueryTags = new HashSet<Integer>();

    public IDLiveFeed(IDSubscribedDataParser parser) {
        // Reads every connection setting from the InteractiveDataProperties singleton and leaves
        // the FeedType field off all messages.
        this(
                parser,
                InteractiveDataProperties.getInstance().getServerAddress(),
                InteractiveDataProperties.getInstance().getServerPort(),
                InteractiveDataProperties.getInstance().getUsername(),
                InteractiveDataProperties.getInstance().getPassword(),
                InteractiveDataProperties.getInstance().useCompressedData(),
                InteractiveDataProperties.getInstance().getNoOfReconnects(),
                InteractiveDataProperties.getInstance().getDelayBetweenReconnects(),
                false);
    }

    public IDLiveFeed(IDSubscribedDataParser parser, String serverAddress, int serverPort, String userName, String password, boolean aCompressedData,
                      int maxNoOfReconnects, long delayBetweenReconnects, boolean addFeedTypeToMessages) {
        // The channel is passed as null here; connect creates it later.
        super(null, parser);
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.userName = userName;
        this.password = password;
        compressedData = aCompressedData;
        this.maxNoOfReconnects = maxNoOfReconnects;
        this.delayBetweenReconnects = delayBetweenReconnects;
        this.addFeedTypeToMessages = addFeedTypeToMessages;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    protected IDReconnectManager createReconnectionManager() {
        return new IDReconnectManagerImpl(reSubscribeListener, maxNoOfReconnects, delayBetweenReconnects);
    }

    public void connect(ConnectionListener... listeners) throws IOException {
        // Cleared first so a feed reused for a reconnect does not report a login from the previous
        // connection.
        loggedIn = false;

        channel = createChannelToServer();
        // Must follow createChannelToServer because the read channel wraps channel, and must
        // precede login so the login reply can be read.
        readChannel = createReadChannel();

        login(listeners);
    }

    protected ByteChannel createChannelToServer() throws IOException {
        SocketChannel marketFeedChannel = SocketChannel.open();
        // In blocking mode the connect call itself waits for the connection; the loop below only
        // polls finishConnect every 10 ms while the channel still reports a pending connection.
        marketFeedChannel.configureBlocking(true);
        marketFeedChannel.connect(new InetSocketAddress(serverAddress, serverPort));
        // Waiting for the connection process to complete
        while (marketFeedChannel.isConnectionPending()) {
            marketFeedChannel.finishConnect();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is logged and polling continues.
                log.error(e, e);
            }
        }
        return marketFeedChannel;
    }

    private int nextQueryTag() {
        // The counter starts at 1 and is never reset, so the first login gets tag 1 and later
        // requests, including those sent after a reconnect, get 2, 3 and so on.
        return queryTagGen.getAndIncrement();
    }

    private void login(ConnectionListener[] listeners) throws IOException {
        int queryTag = nextQueryTag();
        // The login listener is queued under the login tag before the request is written.
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, new LoginResponseListener(listeners)));
        String intLoginMsg = IDToken.QueryCommand + "=" + IDQueryCommand.LoginUser + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.Username + '=' +
                             userName + '|' + IDToken.Password + '=' + password;
        if (compressedData) {
            intLoginMsg = intLoginMsg + '|' + IDToken.CompressedData + "=1";
            // Sets the compressed-data flag in the login request; replies are then decoded by the
            // inflating read channel that connect built before calling login.
            log.error("****Using compressed data");
        }
        // Mask the password before logging the login message
        log.error(intLoginMsg.replace(IDToken.Password + "=" + password, IDToken.Password + "=****"));
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        // Frame layout: bytes 4 and 32, the message length as a 4-byte int, the message bytes,
        // then byte 3. A 40-character message gives 2 + 4 + 40 + 1 = 47 bytes, and the whole frame
        // has to fit in the 300-byte wrapper.
        bbw.bb.put((byte) 4).put((byte) 32).putInt(intLoginMsg.length()).put(intLoginMsg.getBytes()).put((byte) 3);
        // Flipping sets the limit to the bytes just put and rewinds the position, so the write
        // sends exactly the frame.
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    public void queryWildCard(String source, String symbolRegExp, IDQueryReplyListener replyListener, IDFeed.FeedType feedType) throws IOException {
        int queryTag = nextQueryTag();
        // The caller's listener is tied to this tag. The query is not remembered for reconnects
        // and its tag is not marked as a subscription.
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, replyListener));
        StringBuffer innerQueryWildCardMsg =
                new StringBuffer(IDToken.QueryCommand + "=" + IDQueryCommand.QueryWildCard + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.SrcID + '=' + source + '|' + IDToken.Symbol + '=' +
                                 symbolRegExp);
        if (addFeedTypeToMessages) {
            innerQueryWildCardMsg.append('|').append(IDToken.FeedType).append("=").append(feedType);
        }
        log.error(innerQueryWildCardMsg);
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(innerQueryWildCardMsg.length()).put(innerQueryWildCardMsg.toString().getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
        // Only wildcard queries reach the audit hook, after the frame has been written.
        auditQuery(bbw);
    }

    public void querySnap(String source, String symbol, IDQueryReplyListener replyListener, IDFeed.FeedType feedType) throws IOException {
        int queryTag = nextQueryTag();
        // One-off snapshot request: it is not replayed after a reconnect and its tag is not
        // recorded in subscriptionQueryTags.
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, replyListener));
        StringBuffer innerSubscribeMsg =
                new StringBuffer(IDToken.QueryCommand + "=" + IDQueryCommand.QuerySnap + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.SrcID + '=' + source + '|' + IDToken.Symbol + '=' + symbol);
        if (addFeedTypeToMessages) {
            innerSubscribeMsg.append('|').append(IDToken.FeedType).append("=").append(feedType);
        }
        log.error(innerSubscribeMsg);
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(innerSubscribeMsg.length()).put(innerSubscribeMsg.toString().getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    public void queryDepth(String source, String symbol, IDQueryReplyListener replyListener, IDFeed.FeedType feedType) throws IOException {
        int queryTag = nextQueryTag();
        // Same one-off handling as querySnap, with the depth query command instead.
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, replyListener));
        StringBuffer innerSubscribeMsg =
                new StringBuffer(IDToken.QueryCommand + "=" + IDQueryCommand.QueryDepth + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.SrcID + '=' + source + '|' + IDToken.Symbol + '=' + symbol);
        if (addFeedTypeToMessages) {
            innerSubscribeMsg.append('|').append(IDToken.FeedType).append("=").append(feedType);
        }
        log.error(innerSubscribeMsg);
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(innerSubscribeMsg.length()).put(innerSubscribeMsg.toString().getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    /**
     * Subscribe to a stream for the given argument and type, and the on connect listener to cause this subscribe to be automatically be restored after disconnect
     * and reconnect
     * @param source the source for the subscription
     * @param symbol the symbol to subscribe for
     * @param feedType the feed type to subscribe for
     * @throws IOException IO
     */
    public final void snapAndSubscribe(String source, String symbol, IDFeed.FeedType feedType) throws IOException {
        // The public entry always records the subscription. Only the reconnect listener calls the
        // private overload with reconnect=true.
        snapAndSubscribe(source, symbol, feedType, false);
    }

    private void snapAndSubscribe(String source, String symbol, IDFeed.FeedType feedType, boolean reconnect) throws IOException {
        // Replays pass reconnect=true so the stored list does not grow by one copy on every
        // reconnect. A caller repeating the same subscription stores it twice and it is replayed
        // twice.
        if (!reconnect) {
            reSubscribeListener.subscriptions.addLast(new SubscribeParams(source, symbol, feedType));
        }
        int queryTag = nextQueryTag();
        // Every reply under this tag goes straight to the shared parser, so the snapshot and the
        // later updates for the subscription are handled the same way.
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, new IDQueryReplyListener() {
            public boolean replyReceived(IDMessage msg) {
                parser.parse(msg);
                return true;
            }
        }));
        StringBuffer innerSubscribeMsg =
                new StringBuffer(IDToken.QueryCommand + "=" + IDQueryCommand.QuerySnapAndSubscribe + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.SrcID + '=' + source + '|' + IDToken.Symbol + '=' +
                                 symbol);
        if (addFeedTypeToMessages) {
            innerSubscribeMsg.append('|').append(IDToken.FeedType).append("=").append(feedType);
        }
        log.info(innerSubscribeMsg);
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(innerSubscribeMsg.length()).put(innerSubscribeMsg.toString().getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
        // Marked after the write, so isSubscribeResponse knows the tag once the request has been
        // sent.
        markQueryTagAsSubscribe(queryTag);
    }

    /**
     * Query the live depth for the given args and subscribe to the live feed and the on connect listener to cause this subscribe to be automatically be restored after disconnect
     * and reconnect
     * @param source the source
     * @param symbol the symbol to subscribe for
     * @param feedType the feed type to subscribe for
     * @throws IOException IO
     */
    public final void queryDepthAndSubscribe(String source, String symbol, IDFeed.FeedType feedType) throws IOException {
        // Same as snapAndSubscribe, but recorded in depthSubscriptions and replayed with a
        // depth-and-subscribe request.
        queryDepthAndSubscribe(source, symbol, feedType, false);
    }

    private void queryDepthAndSubscribe(String source, String symbol, IDFeed.FeedType feedType, boolean reconnect) throws IOException {
        if (!reconnect) {
            // Kept in a separate list so the reconnect listener resends it as a depth
            // subscription, not a snap subscription.
            reSubscribeListener.depthSubscriptions.addLast(new SubscribeParams(source, symbol, feedType));
        }
        int queryTag = nextQueryTag();
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, new IDQueryReplyListener() {
            public boolean replyReceived(IDMessage msg) {
                parser.parse(msg);
                return true;
            }
        }));
        StringBuffer innerSubscribeMsg =
                new StringBuffer(IDToken.QueryCommand + "=" + IDQueryCommand.QueryDepthAndSubscribe + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.SrcID + '=' + source + '|' + IDToken.Symbol + '=' +
                                 symbol);
        if (addFeedTypeToMessages) {
            innerSubscribeMsg.append('|').append(IDToken.FeedType).append("=").append(feedType);
        }
        log.info(innerSubscribeMsg);
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(innerSubscribeMsg.length()).put(innerSubscribeMsg.toString().getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
        markQueryTagAsSubscribe(queryTag);
    }

    /**
     * Subscribe to a stream for the given argument and type, and the on connect listener to cause this subscribe to be automatically be restored after disconnect and
     * reconnect
     * @param source the source for the subscription
     * @param symbol the symbol to subscribe for
     * @param feedType the feed type to subscribe for
     * @throws IOException IO
     */
    public final void subscribe(String source, String symbol, IDFeed.FeedType feedType) throws IOException {
        subscribe(source, symbol, feedType, false);
    }

    /**
     * Unlike the other subscribe methods this one queues no reply listener for its tag. Its
     * entries share the subscriptions list, so after a reconnect they are resent through
     * snapAndSubscribe.
     */
    public void subscribe(String source, String symbol, IDFeed.FeedType feedType, boolean reconnect) throws IOException {
        if (!reconnect) {
            reSubscribeListener.subscriptions.addLast(new SubscribeParams(source, symbol, feedType));
        }
        int queryTag = nextQueryTag();
        StringBuffer innerSubscribeMsg = new StringBuffer(IDToken.QueryCommand + "=" + IDQueryCommand.Subscribe + '|' + IDToken.QueryTag + '=' + queryTag + '|' + IDToken.SrcID + '=' + source);
        // A null symbol leaves out the Symbol field, giving a subscription for the whole source.
        if (symbol != null) {
            innerSubscribeMsg.append('|').append(IDToken.Symbol).append('=').append(symbol);
        }

        if (addFeedTypeToMessages) {
            innerSubscribeMsg.append('|').append(IDToken.FeedType).append("=").append(feedType);
        }
        log.error(innerSubscribeMsg);
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(innerSubscribeMsg.length()).put(innerSubscribeMsg.toString().getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
        markQueryTagAsSubscribe(queryTag);
    }

    /**
     * Request with only a command and a tag: no source, symbol or feed type, not logged, and not
     * recorded for reconnects.
     */
    public void queryAdministrationInfo(IDQueryReplyListener replyListener) throws IOException {
        int queryTag = nextQueryTag();
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, replyListener));
        String administrationInfo = IDToken.QueryCommand + "=" + IDQueryCommand.ListAdministrationInfo + '|' + IDToken.QueryTag + '=' + queryTag;
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(administrationInfo.length()).put(administrationInfo.getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    public void queryUserPermissions(IDQueryReplyListener replyListener) throws IOException {
        int queryTag = nextQueryTag();
        qrListeners.addLast(new IDQueryReplyListenerMD(queryTag, replyListener));
        String systemPermission = IDToken.QueryCommand + "=" + IDQueryCommand.ListUserPermission + '|' + IDToken.QueryTag + '=' + queryTag;
        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte) 4).put((byte) 32).putInt(systemPermission.length()).put(systemPermission.getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    /**
     * Empty hook that subclasses can override; it gets the wrapper whose frame has just been
     * written.
     */
    protected void auditQuery(ByteBufferWrapper bbw) {
    }

    private void markQueryTagAsSubscribe(int queryTag) {
        subscriptionQueryTags.add(queryTag);
    }

    /**
     * Works for any tag produced by the three subscribe paths, including tags from earlier
     * connections, because the set is never cleared.
     */
    protected boolean isSubscribeResponse(int queryTag) {
        return subscriptionQueryTags.contains(queryTag);
    }

    /**
     * Immutable copy of one subscription's arguments, kept so the subscription can be replayed.
     */
    private class SubscribeParams {
        private final String source;
        private final String symbol;
        private final IDFeed.FeedType feedType;

        private SubscribeParams(String source, String symbol, IDFeed.FeedType feedType) {
            this.source = source;
            this.symbol = symbol;
            this.feedType = feedType;
        }
    }

    private class ReSubscribeListener implements IDPostReconnectListener {
        private final Header<SubscribeParams> subscriptions = new Header<SubscribeParams>();
        private final Header<SubscribeParams> depthSubscriptions = new Header<SubscribeParams>();

        /**
         * Snap subscriptions are replayed first, then depth subscriptions. Each replay passes true
         * so it is not recorded again, and gets a new tag.
         */
        public void happened() {
            // Walks from the node after the list header and stops at the first node that reports
            // being the header.
            for (Node<SubscribeParams> node = subscriptions.next(); node.isNotHeader(); node = node.next()) {
                SubscribeParams params = node.value;
                try {
                    snapAndSubscribe(params.source, params.symbol, params.feedType, true);
                } catch (IOException ex) {
                    // A failed resend is logged and the loop goes on with the next subscription.
                    log.error(ex, ex);
                }
            }
            for (Node<SubscribeParams> node = depthSubscriptions.next(); node.isNotHeader(); node = node.next()) {
                SubscribeParams params = node.value;
                try {
                    queryDepthAndSubscribe(params.source, params.symbol, params.feedType, true);
                } catch (IOException ex) {
                    log.error(ex, ex);
                }
            }
        }
    }

    private class LoginResponseListener implements IDQueryReplyListener {
        private final ConnectionListener[] listeners;

        public LoginResponseListener(ConnectionListener[] listeners) {this.listeners = listeners;}

        /**
         * Scans every key-value pair of the reply and acts on each QueryStatus entry found. The
         * reply is always reported as handled, even when no status is present.
         */
        public boolean replyReceived(IDMessage msg) {
            Node<IDKeyVal> node = msg.keyvals.next();
            for (; node.isNotHeader(); node = node.next()) {
                IDKeyVal kv = node.value;
                if (kv.safeToken == IDToken.QueryStatus) {
                    // Status 0 means success. Any other value takes the error branch below.
                    if (TypeFormat.parseInt(kv.value) == 0) {
                        loggedIn = true;
                        log.info("ID connected successfully");
                        for (ConnectionListener listener : listeners) {
                            try {
                                listener.connected();
                            } catch (Exception ex) {
                                log.error(ex, ex);
                            }
                        }
                    } else {
                        PlatformUIUtils.reportErrorMsg("Error trying to login to InteractiveData. Closing Socket. Will not reconnect. Response was : " + msg.keyvals.useManualString());
                        try {
                            // The socket is closed after a refused login and loggedIn stays false.
                            channel.close();
                        } catch (IOException ex) {
                            log.error(ex, ex);
                        }

                    }
                }
            }
            return true;
        }
    }

    protected ReadableByteChannel createReadChannel() {
        if (compressedData) {
            // Every byte read from the socket passes through a zlib inflater, while writes still
            // go to the raw channel.
            return Channels.newChannel(new InflaterInputStream(Channels.newInputStream(channel)));
        }
        // Without compression the read and write sides are the same channel object.
        return channel;
    }
}
