/*
 * Connects to the FNX server over a blocking socket, logs in and sends market data requests, each
 * framed the same way and given a fresh query tag. Every outgoing query first registers its tag
 * and reply listener in qrListeners, so the reply can be routed back. loggedIn turns true only
 * when the login reply reports status 0. Requests made without the reconnect flag are recorded and
 * replayed after each reconnect whose login succeeds.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXClientFeed;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXKeyVal;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXMessage;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXPostReconnectListener;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListener;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListenerMD;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXReconnectManager;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXReconnectManagerImpl;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXSubscribedDataParser;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXToken;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FixnetixProperties;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class FNXLiveFeed extends FNXClientFeed<ByteChannel> {
    protected static final Logger log = Logger.getLogger(FNXLiveFeed.class);

    private static final String serverAddress = FixnetixProperties.instance.getServerAddress();
    private static final int serverPort = FixnetixProperties.instance.getServerPort();
    private static final String username = FixnetixProperties.instance.getUsername();
    private static final String password = FixnetixProperties.instance.getPassword();

    /**
     * Shared by login and requests; it starts at 1 and is never reset, so tags stay unique across
     * the reconnects of this instance.
     */
    private final AtomicInteger queryTagGen = new AtomicInteger(1);

    private boolean loggedIn = false;

    /**
     * Holds every subscription made without the reconnect flag, and also serves as the reconnect
     * manager's post-reconnect listener.
     */
    private final ReSubscribeListener reSubscribeListener = new ReSubscribeListener();

    public FNXLiveFeed(FNXSubscribedDataParser subscribedDataParser) {
        super(null, subscribedDataParser);
    }

    public boolean isLoggedIn(){
        return loggedIn;
    }

    @Override
    protected FNXReconnectManager createReconnectionManager() {
        return new FNXReconnectManagerImpl(reSubscribeListener);
    }

    public void connect(ConnectionListener... listeners) throws IOException {
        loggedIn = false;
        channel = createChannelToServer();
        login(listeners);
    }

    protected ByteChannel createChannelToServer() throws IOException {
        SocketChannel marketFeedChannel;

        marketFeedChannel = SocketChannel.open();
        // In blocking mode, connect returns only once the connection is established or has failed,
        // so the loop below normally finds nothing pending.
        marketFeedChannel.configureBlocking(true);
        marketFeedChannel.connect(new InetSocketAddress(serverAddress, serverPort));

        // Polls finishConnect every 10 ms while a connection is still pending; an interrupt is
        // logged and polling continues.
        while(marketFeedChannel.isConnectionPending()){
            marketFeedChannel.finishConnect();
            try { Thread.sleep(10); } catch (InterruptedException e) { log.error(e, e);}
        }

        return marketFeedChannel;
    }

    private int nextQueryTag(){
        return queryTagGen.getAndIncrement();
    }

    private void login(ConnectionListener[] listeners) throws IOException {
        int queryTag = nextQueryTag();
        //register a listener on that queryTag. using the callback it will parse the login response
        qrListeners.addLast(new FNXQueryReplyListenerMD(queryTag, new LoginResponseListener(listeners)));

        // The body is pipe-separated token=value pairs: command, query tag, user name and
        // password.
        String intLoginMsg =  FNXToken.QueryCommand+"=LoginUser|"+
                FNXToken.QueryTag+'='+queryTag+
                '|'+FNXToken.Username+'='+username+
                '|'+FNXToken.Password+'='+password;

        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        // Frame: two fixed lead bytes, the body length as an int, the body, then a trailing byte,
        // so a 40-character body gives a 47-byte frame.
        bbw.bb.put((byte)4).put((byte)32).putInt(intLoginMsg.length()).put(intLoginMsg.getBytes()).put((byte)3);
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    public final void request(String source, String symbol, FNXQueryReplyListener replyListener) throws IOException {
        request(source, symbol, replyListener, false);
    }

    public void request(String source, String symbol, FNXQueryReplyListener replyListener, boolean reconnect) throws IOException {
        // Replayed requests pass true so that the subscription list is not appended to again;
        // otherwise each reconnect would duplicate every entry.
        if(!reconnect) reSubscribeListener.subscriptions.addLast(new SubscribeParams(source, symbol, replyListener));

        int queryTag = nextQueryTag();
        // Each request, including a replay, gets a new tag, so the same reply listener may be
        // registered under several tags over time.
        qrListeners.addLast(new FNXQueryReplyListenerMD(queryTag, replyListener));

        String innerSubscribeMsg =  FNXToken.QueryCommand+"=Request|"+
                FNXToken.QueryTag+'='+queryTag+
                '|'+FNXToken.SrcID+'='+source+
                '|'+FNXToken.Symbol+'='+symbol;

        ByteBufferWrapper bbw = new ByteBufferWrapper(300);
        bbw.bb.clear();
        bbw.bb.put((byte)4).put((byte)32).putInt(innerSubscribeMsg.length()).put(innerSubscribeMsg.getBytes()).put((byte)3);
        bbw.bb.flip();
        channel.write(bbw.bb);

        // The write has advanced the buffer's position, so a hook that reads the bytes must rewind
        // or flip it first.
        auditRequest(bbw);
    }

    /** hook for subclasses, called with every request that was sent */
    protected void auditRequest(ByteBufferWrapper bbw) {
    }

    /**
     * Handles the single reply to a login query, then asks to be removed by returning true.
     */
    private class LoginResponseListener implements FNXQueryReplyListener {

        private final ConnectionListener[] listeners;

        public LoginResponseListener(ConnectionListener[] listeners){
            this.listeners = listeners;
        }

        public boolean replyReceived(FNXMessage msg) {
            // Walks every key/value node after the header; only QueryStatus entries act, so a
            // reply without one notifies nobody and leaves loggedIn false.
            for(Node<FNXKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()){
                FNXKeyVal kv = node.value;

                if(kv.safeToken == FNXToken.QueryStatus){
                    if(TypeFormat.parseInt(kv.value) == 0){
                        loggedIn = true;
                        // Each listener runs in its own try, so one throwing listener does not
                        // stop the rest; after a reconnect, this is where the counter resets and
                        // resubscription starts.
                        for(ConnectionListener listener : listeners){
                            try{
                                listener.connected();
                            } catch (Exception ex){
                                log.error(ex, ex);
                            }
                        }
                    } else {
                        // Any nonzero status closes the channel and reports the reply; no
                        // reconnect is scheduled from here.
                        PlatformUIUtils.reportErrorMsg("Error trying to login to FixNetix. Closing Socket. Will not reconnect. Response was : "+msg.keyvals);
                        try {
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

    private class ReSubscribeListener implements FNXPostReconnectListener {

        private final Header<SubscribeParams> subscriptions = new Header<SubscribeParams>();

        public void happend() {
            // Each replay uses reconnect true, so the list itself is unchanged; an IOException on
            // one subscription is logged and the loop moves to the next.
            for(Node<SubscribeParams> node = subscriptions.next(); node.isNotHeader(); node = node.next()){
                final SubscribeParams params = node.value;
                try {
                    request(params.source, params.symbol, params.replyListener, true);
                } catch (IOException e) {
                    log.error(e, e);
                }
            }
        }
    }

    private class SubscribeParams {
        private final String source;
        private final String symbol;
        private final FNXQueryReplyListener replyListener;

        private SubscribeParams(String source, String symbol, FNXQueryReplyListener replyListener) {
            this.source = source;
            this.symbol = symbol;
            this.replyListener = replyListener;
        }
    }
}
