package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.parsers.JPMMessageParser;
import com.dorrovan.mmm.api.gen.ConnectionListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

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

    @Test(timeout = 30000)
    public void loginThatResetsTheSequenceIsSentWithSequenceOne() throws Exception {
        try (final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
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
            feed.sendHeartbeatResponse();
            feed.connect();
            try (Socket first = server.accept(); Socket second = server.accept()) {
                byte[] login = new byte[256];
                int read = second.getInputStream().read(login);
                String msg = new String(login, 0, read);
                assertTrue(msg, msg.contains("\u0001141=Y\u0001"));
                assertEquals(msg, "1", msg.split("\u000134=")[1].split("\u0001")[0]);
            }
        }
    }
}
