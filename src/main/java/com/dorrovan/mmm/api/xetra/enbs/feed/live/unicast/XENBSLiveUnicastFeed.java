/*
 * Receives a unicast UDP feed. connect opens a datagram socket bound by the port settings,
 * connects it to the remote address and sends one login datagram. It then wraps the socket in a
 * UnicastInputStream stored in the inherited channelIS. disconnect clears the logged-in flag, lets
 * the parent close the channel stream and then closes the socket.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.live.unicast;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.unicast.UnicastInputStream;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSAbstractFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class XENBSLiveUnicastFeed extends XENBSAbstractFeed {
    /**
     * When this flag is set, connect binds any free local port, and the specific-port settings
     * below are ignored.
     */
    public final static boolean useUnicastAnyLocalPort = XENBSProperties.instance.useUnicastAnyLocalPort();
    public final static boolean useUnicastSpecificLocalPort = XENBSProperties.instance.useUnicastSpecificLocalPort();
    public final static int unicastSpecificLocalPort = XENBSProperties.instance.getUnicastSpecificLocalPort();

    private final InetSocketAddress address;
    private final InetSocketAddress localAddress;
    private DatagramSocket socket = null;
    private boolean loggedIn = false;

    public XENBSLiveUnicastFeed(XENBSTemplatesProvider templatesProvider, XENBSFeedType feedType, XENBSMessageParser fastMsgParser, String groupAddress, int groupPort) {
        super(templatesProvider, feedType, fastMsgParser);
        this.address = new InetSocketAddress(groupAddress, groupPort);
        // Binds the wildcard local address. The port is the configured specific port, or else the
        // remote port, so a group port of 59000 with no specific port binds local port 59000. It
        // is used only when any-local-port is off.
        this.localAddress = new InetSocketAddress(useUnicastSpecificLocalPort ? unicastSpecificLocalPort : groupPort);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void connect() throws IOException {
        // Cleared first so a connect that throws part way leaves the feed reported as not logged
        // in.
        loggedIn = false;
        // Local socket
        if (useUnicastAnyLocalPort) {
            socket = new DatagramSocket();
        } else {
            socket = new DatagramSocket(localAddress);
        }
        // Connect to network address
        socket.connect(address);
        // Login
        byte[] bytes = "login!LOGIN_SECRET_PLACEHOLDER".getBytes();
        DatagramPacket loginPacket = new DatagramPacket(bytes, bytes.length);
        // The socket is already connected, so the packet needs no destination of its own.
        socket.send(loginPacket);
        channelIS = new UnicastInputStream(socket);
        // Set only after the login was sent and the stream was created.
        loggedIn = true;
    }

    @Override
    public void disconnect() throws IOException {
        loggedIn = false;
        // The finally block closes the socket even when the parent's disconnect throws.
        try {
            // Close channel input stream
            super.disconnect();
        } finally {
            // Close socket
            if (socket != null) {
                socket.close();
            }
        }
    }
}
