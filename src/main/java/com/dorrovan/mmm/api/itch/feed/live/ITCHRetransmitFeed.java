/*
 * Requests a retransmission from an ITCH server over UDP. connect starts a thread that sends a
 * single request datagram, built from a username, a sequence value and a message count, and then
 * waits up to ten seconds for one reply. isConnected turns true only after the reply's packet
 * header is decoded, so it stays false while waiting and after any failure in the send, receive or
 * decode. retransmitEnd cancels a pending completion future when a retransmission is flagged as
 * running.
 */
package com.dorrovan.mmm.api.itch.feed.live;

import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.packets.ITCHPacketHeader;
import com.dorrovan.mmm.api.itch.packets.ITCHRequestPacket;
import com.dorrovan.mmm.api.itch.parsers.ITCHDeltaParser;
import com.dorrovan.mmm.api.mx.feedHandler.RetransmitFeedListener;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ITCHRetransmitFeed implements Feed, RetransmitFeedListener {
    protected static final Logger log = Logger.getLogger(ITCHRetransmitFeed.class);
    /**
     * Written on the parse thread once a reply is decoded, and read by other threads through
     * isConnected().
     */
    public boolean isConnected;
    protected boolean reading;
    protected InetAddress socketAddress;
    protected DatagramSocket socket;
    protected AtomicInteger msgSeq;
    private final FeedHandler feedHandler;
    private final ParseFeedTask parseFeedTask = new ParseFeedTask();
    private Executor messageParsingExec = Executors.newFixedThreadPool(1);
    protected ITCHDeltaParser parser;
    private final int port;
    protected ITCHRequestPacket packet;
    private boolean collectingFixedData;
    private boolean isRetransmitting = false;
    private boolean parseMessages;
    private int requestedMessages;
    private int messagesLeftToRetransmit;
    private int lastKeyDefinitionReceived;
    private int lastFixedDataMessageProcessed;
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture retransmitDone;

    /**
     * A failed address lookup or socket creation is only logged and leaves that field null, so the
     * later send in run fails inside its catch block.
     */
    public ITCHRetransmitFeed(FeedHandler feedHandler, ITCHDeltaParser parser, String ipAddress, int port) {
        this.feedHandler = feedHandler;
        this.parser = parser;
        this.port = port;
        try {
            socketAddress = InetAddress.getByName(ipAddress);
            socket = new DatagramSocket();
        } catch (IOException e) {
            log.info("Failed requesting retransmission from server: " + e);
        }
    }


    /**
     * This is the thread responsible for parsing the incoming stream.
     */
    private class ParseFeedTask implements Runnable {

        @Override
        public void run() {
            reading = true;

            // Connect
            try {
                log.info("Starting to listen to ITCH retransmission channel");

                // Passed as the request's sequence field, following the layout comment below.
                int seconds = 5786298;
                // The login message: 20 bytes
                //  username; Seq-num; Num-messages
                packet = new ITCHRequestPacket(ITCHMessageUtil.toRawChars("ITCHUSER01", 10), seconds, (short) 10);

                // The buffer is sized to the request's fixed length, and the datagram carries the
                // whole backing array bbw.ba.
                ByteBufferWrapper bbw = new ByteBufferWrapper(ITCHRequestPacket.MESSAGE_LENGTH);
                bbw.bb.clear();
                bbw.bb.put(packet.serialize());
                bbw.bb.flip();
                DatagramPacket loginPacket = new DatagramPacket(bbw.ba, bbw.ba.length, socketAddress, port);
                socket.send(loginPacket);

                // Tell the socket to time out if receive() waits too much
                socket.setSoTimeout(10000);

                // A reply longer than 2048 bytes is truncated by receive.
                byte[] receiveData = new byte[2048];
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                // The call below returns a single datagram, not the stream.
                socket.receive(receivePacket);
                String data = new String(receivePacket.getData());
                ITCHPacketHeader header = new ITCHPacketHeader();
                // Only the first 20 bytes of the reply are decoded as the packet header.
                ByteBuffer responseASCIIBuffer = ByteBuffer.wrap(Arrays.copyOf(receivePacket.getData(), ITCHPacketHeader.LENGTH));
                header.deSerialize(responseASCIIBuffer);

                log.info(header);
                // Reached only after the send, the receive and the header decode all succeed; a
                // receive that waits past the timeout throws SocketTimeoutException into the catch
                // below.
                isConnected = true;

            } catch (Exception e) {
                // A failed attempt is logged and reported as recoverable; nothing here retries it.
                log.error(e, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + ": Exception in parse caused it to disconnect.");
            }
        }
    }

    @Override
    public void connect() throws IOException {
        // Returns before the request is answered; isConnected turns true later, on the parse
        // thread.
        isConnected = false;
        new Thread(parseFeedTask, "ITCH Retransmit parse task").start();
    }

    @Override
    public boolean shouldReconnect() {
        // Returning false keeps this one-shot request feed out of automatic reconnection.
        return false;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void disconnect() throws IOException {
    }

    public void closeChannel() {
        // Only the flag is cleared; the socket is left as it is.
        isConnected = false;
    }

    @Override
    public void retransmitBegin() {
    }

    @Override
    public void retransmitEnd() {
        // Acts only while a retransmission is flagged; a pending completion task is cancelled with
        // interruption.
        if (isRetransmitting) {
            isRetransmitting = false;
            if (retransmitDone != null && !retransmitDone.isDone())
                retransmitDone.cancel(true);
        }
    }


    @Override
    public String getName() {
        return "ITCH retransmit";
    }

}
