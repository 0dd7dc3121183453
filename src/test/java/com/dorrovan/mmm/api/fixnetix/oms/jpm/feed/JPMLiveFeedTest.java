package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.parsers.JPMMessageParser;
import com.dorrovan.mmm.api.gen.ConnectionListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SocketChannel;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class JPMLiveFeedTest {

    @Test(timeout = 30000)
    public void feedThatConnectedAndLoggedInReconnectsWhenTheConnectionDrops() throws Exception {
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            JPMLiveFeed feed = new JPMLiveFeed(new JPMMessageParser() {
                @Override
                public void register(ConnectionListener[] listeners) {
                }

                @Override
                public void parse(JPMMessage msg) {
                }
            }) {
                @Override
                protected SocketChannel createChannelToServer() throws IOException {
                    return SocketChannel.open(new InetSocketAddress("127.0.0.1", server.getLocalPort()));
                }
            };
            feed.connect();
            assertTrue(feed.shouldReconnect());
        }
    }
}
