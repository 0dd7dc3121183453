/*
 * Client side of the CS socket protocol: it opens a blocking TCP channel to the configured server,
 * logs in, then sends subscribe and request commands as '|'-separated token=value strings. Each
 * command gets a fresh query tag, and its reply listener is queued in qrListeners before the text
 * goes to a single worker thread, which frames it and writes it through one shared buffer. The
 * login reply sets loggedIn and notifies connection listeners. Subscriptions made outside a
 * reconnect are recorded so that the post-reconnect listener handed to the reconnect manager can
 * send them again when it fires.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.CSProperties;
import com.dorrovan.mmm.api.clientserver.protocol.CSQueryCommand;
import com.dorrovan.mmm.api.clientserver.protocol.CSToken;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSClientFeed;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSPostReconnectListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryReplyListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryReplyListenerMD;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSReconnectManagerImpl;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSSubscribedDataParser;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class CSLiveFeed extends CSClientFeed<SocketChannel> {

    protected final static Logger log = Logger.getLogger(CSLiveFeed.class);

    /**
     * Read once at class load, so later changes to CSProperties are not seen by this class.
     */
    private static final String serverAddress = CSProperties.instance.getServerAddress();
    private static final int serverPort = CSProperties.instance.getServerPort();
    private static final String username = CSProperties.instance.getUsername();
    private static final String password = CSProperties.instance.getPassword();


    /**
     * One worker thread runs every send in submission order, so frames from concurrent callers
     * never interleave and bbw is touched by only that thread.
     */
    private final ExecutorService sendMsgToServerThread = Executors.newFixedThreadPool(1);
    private final ByteBufferWrapper bbw;
    /**
     * Both fields are public and set only in sendMsgToServer: lastWriteTime is stamped just before
     * each write, and writing is true only during a write submitted with chkTimeout.
     */
    public boolean writing;
    public long lastWriteTime;
    /**
     * Tags start at 1 and come from an atomic counter, so concurrent callers never share a tag for
     * pairing replies with listeners.
     */
    private final AtomicInteger queryTagGen = new AtomicInteger(1);

    private boolean loggedIn;
    private final ReSubscribeListener reSubscribeListener;


    public CSLiveFeed(CSSubscribedDataParser parser) {
        // No channel exists yet; connect assigns it.
        super(null, parser);
        bbw = new ByteBufferWrapper(4 * 1024);
        writing = false;
        lastWriteTime = System.currentTimeMillis();
        loggedIn = false;
        // Takes back the ReSubscribeListener created in createReconnectionManager so subscribe can
        // record into it; both casts hold only while that method returns a CSReconnectManagerImpl
        // holding a ReSubscribeListener.
        reSubscribeListener = (ReSubscribeListener) ((CSReconnectManagerImpl) reconnectManager).postReconnectListener;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }


    @Override
    protected ReconnectManager createReconnectionManager() {
        return new CSReconnectManagerImpl(this, getParseFeedTask(), new ReSubscribeListener());
    }

    @Override
    public void connect(ConnectionListener... listeners) throws IOException {
        // Reset first so isLoggedIn stays false from here until a successful login reply arrives.
        loggedIn = false;
        channel = createChannelToServer();
        // Returns once the login is queued; listeners are notified later, from the reply handler.
        login(listeners);
    }

    protected SocketChannel createChannelToServer() throws IOException {
        SocketChannel marketFeedChannel = SocketChannel.open();
        marketFeedChannel.configureBlocking(true);
        // In blocking mode connect returns only when connected or throws, so isConnectionPending
        // is then false.
        marketFeedChannel.connect(new InetSocketAddress(serverAddress, serverPort));
        // Polls finishConnect every 10 ms while pending; an interrupt during the sleep is logged
        // and polling goes on.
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

    private int nextQueryTag() {
        return queryTagGen.getAndIncrement();
    }

    private void login(ConnectionListener[] listeners) throws IOException {
        // The listener is queued before sending so a fast reply already finds its tag's listener.
        int queryTag = nextQueryTag();
        qrListeners.addLast(new CSQueryReplyListenerMD(queryTag, new LoginResponseListener(listeners)));
        // With tag 7 the text reads QueryCommand=LoginUser|QueryTag=7|Username=…|Password=…, each
        // token and command in its string form.
        String msgStr = CSToken.QueryCommand + "=" + CSQueryCommand.LoginUser + '|' + CSToken.QueryTag + '=' + queryTag + '|' + CSToken.Username + '=' + username + '|' + CSToken.Password + '=' + password;
        // chkTimeout is false here, so writing stays false while this message is written.
        sendMsgToServerWithThread(msgStr, false);
    }

    public void subscribe(CSTopic topic, CSQueryReplyListener replyListener) throws IOException {
        subscribe(topic, replyListener, false);
    }

    public void subscribe(CSTopic topic, CSQueryReplyListener replyListener, boolean reconnect) throws IOException {
        // Only first-time subscriptions are recorded; the resend path passes true so the list does
        // not gain duplicates.
        if (!reconnect)
            reSubscribeListener.subscriptions.addLast(new SubscribeParams(topic, replyListener));
        int queryTag = nextQueryTag();
        qrListeners.addLast(new CSQueryReplyListenerMD(queryTag, replyListener));
        String msgStr = CSToken.QueryCommand + "=" + CSQueryCommand.Subscribe + '|' + CSToken.QueryTag + '=' + queryTag + '|' + CSToken.Topic + '=' + topic;
        sendMsgToServerWithThread(msgStr, false);
    }

    public void request(CSTopic topic, CSQueryReplyListener replyListener, CSKeyVal... data) throws IOException {
        int queryTag = nextQueryTag();
        qrListeners.addLast(new CSQueryReplyListenerMD(queryTag, replyListener));
        String msgStr = CSToken.QueryCommand + "=" + CSQueryCommand.Request + '|' + CSToken.QueryTag + '=' + queryTag + '|' + CSToken.Topic + '=' + topic;
        // Each extra pair is appended as '|' plus its toString form; with no data the text ends at
        // the topic. Requests are not recorded, so they are not resent after a reconnect.
        for (CSKeyVal kv : data)
            msgStr += '|' + kv.toString();
        sendMsgToServerWithThread(msgStr, false);
    }



    private class LoginResponseListener implements CSQueryReplyListener {

        private final ConnectionListener[] listeners;

        public LoginResponseListener(ConnectionListener[] listeners) {
            this.listeners = listeners;
        }

        @Override
        public boolean replyReceived(CSMessage msg) {
            // Walks the reply's key/values until the walk comes back to the header node; each
            // QueryStatus pair found is acted on.
            for (Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
                CSKeyVal kv = node.value;
                if (kv.safeToken == CSToken.QueryStatus) {
                    // Status 0 marks success; any other value reports the error, closes the
                    // channel and tells the extra listeners the feed is disconnected.
                    if (TypeFormat.parseInt(kv.value) == 0) {
                        loggedIn = true;
                        // A failing listener is logged and skipped so the rest, and then
                        // exdConnListeners, are still notified.
                        for (ConnectionListener listener : listeners)
                            try {
                                listener.connected();
                            } catch (Exception ex) {
                                log.error(ex, ex);
                            }
                        exdConnListeners.connected();
                    } else {
                        PlatformUIUtils.reportErrorMsg("Error trying to login to CS Feed. Closing Socket. Will not reconnect. Response was : " + msg.keyvals);
                        try {
                            channel.close();
                        } catch (IOException ex) {
                            log.error(ex, ex);
                        }
                        exdConnListeners.disconnected();
                    }
                }
            }
            return true;
        }
    }

    public void sendMsgToServerWithThread(final String msgBody, final boolean chkTimeout) {
        // getBytes uses the platform default charset, and size is the byte count, not the
        // character count.
        byte[] body = msgBody.getBytes();
        sendMsgToServerWithThread(body, body.length, chkTimeout);
    }

    public void sendMsgToServerWithThread(final byte[] body, final int size, final boolean chkTimeout) {
        // Returns at once; the Future is discarded, so failures show up only in the log written by
        // sendMsgToServer.
        sendMsgToServerThread.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sendMsgToServer(body, size, chkTimeout);
                return null;
            }
        });
    }

    private void sendMsgToServer(byte[] body, int size, boolean chkTimeout) {
        try {
            // The shared buffer is reset for every message, which is sound only because one thread
            // calls this method.
            bbw.bb.clear();
            // frame: two header bytes, body length, body, end byte
            bbw.bb.put((byte) 4).put((byte) 32).putInt(size).put(body, 0, size).put((byte) 3);
            // flip limits the buffer to the frame just built, 7 bytes more than the body, so a
            // 10-byte body gives a 17-byte write.
            bbw.bb.flip();
            // On a channel that is not connected the message is dropped with nothing logged.
            if (channel.isConnected()) {
                lastWriteTime = System.currentTimeMillis();
                writing = chkTimeout;
                // The channel was opened in blocking mode, so this write sends all remaining bytes
                // before returning.
                channel.write(bbw.bb);
                writing = false;
            }
        } catch (Exception e) {
            log.error(e, e);
        } finally {
            // Cleared even when the write throws, so writing never stays true after a failed send.
            writing = false;
        }
    }



    /**
     * Holds every subscription made outside a reconnect and, when fired, sends each one again.
     */
    private class ReSubscribeListener implements CSPostReconnectListener {

        private final Header<SubscribeParams> subscriptions = new Header<SubscribeParams>();

        @Override
        public void happend() {
            for (Node<SubscribeParams> node = subscriptions.next(); node.isNotHeader(); node = node.next()) {
                SubscribeParams params = node.value;
                try {
                    // Passing true keeps the list from growing; each resend still takes a new tag
                    // and queues a new listener entry, and an IOException on one subscription is
                    // logged while the loop goes on.
                    subscribe(params.topic, params.replyListener, true);
                } catch (IOException ex) {
                    log.error(ex, ex);
                }
            }
        }
    }

    /**
     * Pairs a topic with the listener its replies went to, so a resubscription reuses the same
     * listener.
     */
    private class SubscribeParams {

        private final CSTopic topic;
        private final CSQueryReplyListener replyListener;

        private SubscribeParams(CSTopic topic, CSQueryReplyListener replyListener) {
            this.topic = topic;
            this.replyListener = replyListener;
        }
    }
}
