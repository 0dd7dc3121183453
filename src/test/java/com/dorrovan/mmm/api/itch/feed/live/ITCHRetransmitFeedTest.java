/*
 * Tests the retransmission feed against a loopback UDP server started before each test. The server
 * thread answers the first datagram it receives with one packet header. The header holds a
 * ten-character session, an eight-byte sequence number and a two-byte count of zero. One test
 * captures what the feed logs and looks for the decoded header among the log messages; the other
 * waits for the feed to report that it is connected. Closing the socket after each test also ends
 * the server thread if no request came.
 */
package com.dorrovan.mmm.api.itch.feed.live;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dorrovan.mmm.api.itch.packets.ITCHPacketHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ITCHRetransmitFeedTest {

    private DatagramSocket server;
    private Thread serverThread;

    /** A loopback retransmission server that answers the 20-byte request with a 20-byte packet header. */
    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, which the tests then pass to the feed.
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 64-byte buffer is larger than the request, so the whole request fits.
                    DatagramPacket request = new DatagramPacket(new byte[64], 64);
                    server.receive(request);
                    // The session's 10 bytes, 8 for the sequence number and 2 for the count fill
                    // the 20 header bytes, so sending capacity() bytes sends the whole header.
                    ByteBuffer reply = ByteBuffer.allocate(ITCHPacketHeader.LENGTH);
                    reply.put("ITCHUSER01".getBytes("US-ASCII")).putLong(5786298L).putShort((short) 0);
                    // The reply goes back to the address the request came from, which is the
                    // feed's own socket.
                    server.send(new DatagramPacket(reply.array(), reply.capacity(), request.getSocketAddress()));
                } catch (Exception e) {
                    // the socket is closed when the test ends
                }
            }
        });
        serverThread.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void decodesTheWholeHeaderOfTheReply() throws Exception {
        // The appender hands each log message to this queue; offer drops messages once 16 are
        // waiting instead of blocking the logging thread.
        final BlockingQueue<Object> logged = new ArrayBlockingQueue<>(16);
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override protected void append(LoggingEvent event) { logged.offer(event.getMessage()); }
            @Override public void close() { }
            @Override public boolean requiresLayout() { return false; }
        };
        // The appender is added to the feed class's logger and removed in finally, so it does not
        // collect messages in later tests.
        Logger log = Logger.getLogger(ITCHRetransmitFeed.class);
        log.addAppender(appender);
        try {
            new ITCHRetransmitFeed(null, null, "127.0.0.1", server.getLocalPort()).connect();
            ITCHPacketHeader header = null;
            Object msg;
            // Waits up to five seconds for each message and stops at the first message that is a
            // header object, or when none arrives in time.
            while (header == null && (msg = logged.poll(5, TimeUnit.SECONDS)) != null) {
                if (msg instanceof ITCHPacketHeader) header = (ITCHPacketHeader) msg;
            }
            assertNotNull("the reply header is decoded", header);
            assertEquals("ITCHUSER01", String.valueOf(header.session));
            assertEquals(5786298L, header.seqNum);
        } finally {
            log.removeAppender(appender);
        }
    }

    @Test
    public void isConnectedOnceTheServerAnswers() throws Exception {
        ITCHRetransmitFeed feed = new ITCHRetransmitFeed(null, null, "127.0.0.1", server.getLocalPort());
        feed.connect();
        // Polls up to 100 times at 50 ms, about five seconds in all, since the answer arrives on
        // another thread.
        for (int i = 0; i < 100 && !feed.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertTrue(feed.isConnected());
    }
}
