/*
 * Serves one client socket on the server side and parses that client's incoming messages itself.
 * parse reads the query command and tag from a message and hands it to login, subscribe or request
 * handling, and each handler replies with the same tag and a status of 0 for success or -1 for
 * failure. A successful login sets a flag that subscribe and request both require. Subscribe
 * records the client's tag per topic so that publish can label pushed data with it. All replies
 * and pushes go through one single-thread executor, which frames each body into a shared buffer
 * and writes it to the channel one at a time, in submission order.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed.server;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.CSProperties;
import com.dorrovan.mmm.api.clientserver.protocol.CSQueryCommand;
import com.dorrovan.mmm.api.clientserver.protocol.CSToken;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSClientFeed;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryRequestListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSSubscribedDataParser;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CSServerFeed extends CSClientFeed<SocketChannel> implements CSSubscribedDataParser {

    /**
     * Read once when the class loads, so every feed checks logins against the same pair.
     */
    private static final String rUsername = CSProperties.instance.getUsername();
    private static final String rPassword = CSProperties.instance.getPassword();

    private final CSServerManager serverManager;

    // messages sent after the client has gone are dropped
    private final ExecutorService sendMsgToClientThread = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Reused for every outgoing frame and touched only from the single send thread, so frames
     * never share it concurrently.
     */
    private final ByteBufferWrapper bbw;
    /**
     * Written by handleSubscribe and read by publish; the value is the tag the client sent with
     * its Subscribe query.
     */
    private final Map<CSTopic, Integer> subscriptionTags = new ConcurrentHashMap<CSTopic, Integer>();
    /**
     * Exposed so other code can see whether a timeout-checked write is under way and when the last
     * write started.
     */
    public boolean writing;
    public long lastWriteTime;
    /**
     * Set only by handleLogin, so a later failed login clears an earlier success.
     */
    private boolean authenticated;


    public CSServerFeed(SocketChannel channel, CSServerManager serverManager) {
        // this cannot be passed to the super constructor, so the empty parser is given there and
        // replaced by this on the next line.
        super(channel, CSSubscribedDataParser.empty);
        parser = this;
        bbw = new ByteBufferWrapper(2 * 1024);
        writing = false;
        lastWriteTime = System.currentTimeMillis();
        this.serverManager = serverManager;
    }


    @Override
    public boolean isLoggedIn() {
        // On the server side the feed counts as logged in, does not connect and never reconnects.
        return true;
    }

    @Override
    public void connect(ConnectionListener... listeners) throws IOException {
    }

    @Override
    public boolean shouldReconnect() {
        return false;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // the feed serves one client connection, so its sending thread ends with it
        sendMsgToClientThread.shutdown();
    }

    @Override
    public void parse(CSMessage msg) {
        CSQueryCommand command = null;
        int queryTag = 0;
        // Walks the message's key-value list from the node after the header until it comes back
        // round to the header.
        for (Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
            CSKeyVal kv = node.value;
            if (kv.safeToken != null) {
                switch (kv.safeToken) {
                    case QueryCommand:
                        try {
                            // An unknown command name makes valueOf throw, leaving command null so
                            // the message is ignored with no reply.
                            command = CSQueryCommand.valueOf(kv.value);
                        } catch (Exception ex) {
                            command = null;
                        }
                        break;
                    case QueryTag:
                        // The tag stays 0 if the message has none; a non-numeric tag throws out of
                        // parse.
                        queryTag = Integer.parseInt(kv.value);
                        break;
                }
            }
        }
        if (command == null)
            return;
        switch (command) {
            case LoginUser:
                handleLogin(queryTag, msg);
                break;
            case Subscribe:
                handleSubscribe(queryTag, msg);
                break;
            case Request:
                handleRequest(queryTag, msg);
                break;
        }
    }


    private void handleRequest(int queryTag, CSMessage msg) {
        CSTopic topic = null;
        for (Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
            CSKeyVal kv = node.value;
            // Only the first Topic entry is used, because of the break below.
            if (kv.safeToken != CSToken.Topic)
                continue;
            try {
                topic = CSTopic.valueOf(kv.value);
            } catch (Exception ex) {
                topic = null;
            }
            break;
        }
        // Stays -1 for an unknown or missing topic, or before a successful login.
        int status = -1;
        if (topic != null && authenticated) {
            if (topic == CSTopic.PropertyChange)
                status = handlePropertyChangeRequest(msg, topic);
            else
                status = handleNormalRequest(msg, topic);
        }
        // With tag 7 and status 0 the body is the tag token, "=7|", the status token and "=0".
        String msgStr = CSToken.QueryTag + "=" + queryTag + '|' + CSToken.QueryStatus + '=' + status;
        sendMsgToClientWithThread(msgStr, false);
    }

    private int handleNormalRequest(CSMessage msg, CSTopic topic) {
        CSQueryRequestListener handler = serverManager.retrieveRequestListener(topic);
        try {
            // Both a false result and any exception from the listener give -1.
            boolean success = handler.requestReceived(msg);
            if (!success)
                return -1;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private int handlePropertyChangeRequest(CSMessage msg, CSTopic topic) {
        String category = null;
        // The category decides which property listener receives the message; without one the
        // request fails with -1.
        for (Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
            CSKeyVal kv = node.value;
            if (kv.safeToken == CSToken.PropertyChangeCategory){
                category = kv.value;
                break;
            }
        }
        if (category != null) {
            CSQueryRequestListener handler = serverManager.retrievePropertyRequestListener(category);
            try {
                boolean success = handler.requestReceived(msg);
                if (!success)
                    return -1;
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    private void handleLogin(int queryTag, CSMessage msg) {
        String username = null;
        String password = null;
        for (Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
            CSKeyVal kv = node.value;
            if (kv.safeToken != null) {
                switch (kv.safeToken) {
                    case Username:
                        username = kv.value;
                        break;
                    case Password:
                        password = kv.value;
                        break;
                }
            }
        }
        int status = -1;
        // A missing username or password leaves the value null, so equals fails and the status
        // stays -1.
        if (rUsername.equals(username) && rPassword.equals(password))
            status = 0;
        // Each login attempt resets the flag, so a failed retry revokes access.
        authenticated = status == 0;
        String msgStr = CSToken.QueryTag + "=" + queryTag + '|' + CSToken.QueryStatus + '=' + status;
        sendMsgToClientWithThread(msgStr, false);
    }

    private void handleSubscribe(int queryTag, CSMessage msg) {
        CSTopic topic = null;
        for (Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
            CSKeyVal kv = node.value;
            if (kv.safeToken != CSToken.Topic)
                continue;
            try {
                topic = CSTopic.valueOf(kv.value);
            } catch (Exception ex) {
                topic = null;
            }
            break;
        }
        int status = -1;
        if (topic != null && authenticated) {
            // Also stores the tag on the shared topic constant, which publish falls back to when
            // this feed has no tag recorded for the topic.
            topic.subscriptionTag = queryTag;
            subscriptionTags.put(topic, queryTag);
            status = 0;
        }
        String msgStr = CSToken.QueryTag + "=" + queryTag + '|' + CSToken.QueryStatus + '=' + status;
        sendMsgToClientWithThread(msgStr, false);
    }


    public void publish(CSTopic topic, CSKeyVal... data) {
        Integer tag = subscriptionTags.get(topic);
        // With tag 5 the body starts with the tag token, "=5|", the topic token, "=" and the
        // topic, and each key-value is then added after a '|'.
        String msg = CSToken.QueryTag + "=" + (tag != null ? tag : topic.subscriptionTag) + '|' + CSToken.Topic + '=' + topic;
        for (CSKeyVal kv : data)
            msg += '|' + kv.toString();
        // Only pushed data is sent with the timeout check; query replies pass false.
        sendMsgToClientWithThread(msg, true);
    }

    public void sendMsgToClientWithThread(final String msgBody, final boolean chkTimeout) {
        // Encodes with the platform's default charset.
        byte[] body = msgBody.getBytes();
        sendMsgToClientWithThread(body, body.length, chkTimeout);
    }

    public void sendMsgToClientWithThread(final byte[] body, final int size, final boolean chkTimeout) {
        // The returned future is not kept; sendMsgToClient catches its own exceptions and logs
        // them.
        sendMsgToClientThread.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sendMsgToClient(body, size, chkTimeout);
                return null;
            }
        });
    }

    private void sendMsgToClient(byte[] body, int size, boolean chkTimeout) {
        try {
            // Clearing first discards whatever the previous frame left in the shared buffer.
            bbw.bb.clear();
            // frame: two header bytes, body length, body, end byte
            bbw.bb.put((byte) 4).put((byte) 32).putInt(size).put(body, 0, size).put((byte) 3);
            // Flipping sets the limit to the frame's end and the position to zero, so the write
            // sends exactly the size plus 7 bytes.
            bbw.bb.flip();
            // When the client is gone the frame is built but never written, and lastWriteTime
            // keeps its old value.
            if (channel.isConnected()) {
                lastWriteTime = System.currentTimeMillis();
                writing = chkTimeout;
                channel.write(bbw.bb);
                writing = false;
            }
        } catch (Exception e) {
            log.error(e, e);
        } finally {
            // Ensures the flag is cleared even when the write throws, so a failed write never
            // looks as if it is still in progress.
            writing = false;
        }
    }
}
