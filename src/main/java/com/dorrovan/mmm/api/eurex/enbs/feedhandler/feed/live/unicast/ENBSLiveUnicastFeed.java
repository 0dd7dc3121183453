/*
 * Receives a feed over UDP unicast. connect binds a datagram socket, either to any free local port
 * or to a fixed local address, connects it to the remote address, sends a fixed login datagram,
 * and hands incoming datagrams to the base class through a UnicastInputStream. For every feed type
 * except ReferenceInfoFeed, a background thread then keeps resending a fixed ack datagram while
 * loggedIn stays true. disconnect clears loggedIn, which ends that loop, and then closes the
 * socket.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.unicast;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSAbstractFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * This is an implementation of {@link ENBSFeed} that uses the Unicast protocol.
 *
 */
public class ENBSLiveUnicastFeed extends ENBSAbstractFeed {
    /**
     * These three settings are read once from ENBSProperties.instance when the class loads, so
     * later property changes do not reach existing or new feeds.
     */
    public static final boolean useUnicastAnyLocalPort = ENBSProperties.instance.useUnicastAnyLocalPort();
    public static final boolean useUnicastSpecificLocalPort = ENBSProperties.instance.useUnicastSpecificLocalPort();
    public static final int unicastSpecificLocalPort = ENBSProperties.instance.getUnicastSpecificLocalPort();

    private final InetSocketAddress address;
    private final InetSocketAddress localAddress;
    private DatagramSocket socket = null;
    private boolean loggedIn = false;

    public ENBSLiveUnicastFeed(ENBSTemplatesProvider templatesProvider, ENBSFeedType feedType, FASTMessageParser fastMsgParser, String groupAddress, int groupPort) {
        super(templatesProvider, feedType, fastMsgParser);
        address = new InetSocketAddress(groupAddress, groupPort);
        // Wildcard local address whose port is the configured one or else the group port. For
        // example, with the specific-port flag off and groupPort 59000, this binds local port
        // 59000. It is only used when useUnicastAnyLocalPort is false.
        localAddress = new InetSocketAddress(
                useUnicastSpecificLocalPort ? unicastSpecificLocalPort : groupPort);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void connect() throws IOException {
        // Cleared first so isLoggedIn reports false while a reconnect is still in progress.
        loggedIn = false;
        if (useUnicastAnyLocalPort) {
            // If local bind port is not specified, move to the next available local port
            socket = new DatagramSocket();
        } else {
            // If a local bind port was specified, try to open this specific port on the local socket
            socket = new DatagramSocket(localAddress);
        }
        
        socket.setReceiveBufferSize(10*1024*1024); // Sets the unicast SO_RCVBUF size to 10mb.
        // Connecting fixes the peer, so the login and ack packets below need no destination
        // address of their own.
        socket.connect(address);

        byte[] bytes = "login!LOGIN_SECRET_PLACEHOLDER".getBytes();
        DatagramPacket loginPacket = new DatagramPacket(bytes, bytes.length);
        socket.send(loginPacket);

        // The base class reads the feed from channelIS, so it must be set before this feed counts
        // as logged in.
        channelIS = new UnicastInputStream(socket);
        // Must be true before the ack thread starts, because its loop checks this flag and would
        // otherwise exit at once.
        loggedIn = true;
        setupAckToServerService();
    }

    private void setupAckToServerService() {
        if (feedType != ENBSFeedType.ReferenceInfoFeed) {
            Thread unicastAckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] bytes = "kca!ACK_SECRET_PLACEHOLDER".getBytes();
                        DatagramPacket ackPacket = new DatagramPacket(bytes, bytes.length);
                        // Calls Stuff.zzz(10000L) between sends; the loop ends once disconnect
                        // clears loggedIn, or when a send throws IOException.
                        while (loggedIn) {
                            socket.send(ackPacket);
                            Stuff.zzz(10000L);
                        }
                    } catch (IOException e) {
                        log.error("ENBS-" + feedType + ": Unicast feed - error sending ack packet to server.");
                    }
                }
            });
            unicastAckThread.start();
        }
    }

    public void disconnect() throws IOException {
        // Cleared before closing so the ack loop stops on its next check.
        loggedIn = false;
        try {
            super.disconnect();
        } finally {
            // The socket is still null if connect was never called.
            if (socket != null) {
                socket.close();
            }
        }
    }
}
