/*
 * Receives multicast datagrams on one group and port, splits each into sequenced units and their
 * messages, decodes each message by its type byte into a reused object from a message dictionary,
 * and passes it to the handler with the unit header and its index. connect() binds the socket and
 * joins the group, and must run before the parse task. The task reads datagrams in a loop until
 * reading is cleared or the socket throws, then always calls disconnect(). disconnect() clears
 * both flags, leaves the group and closes the socket, which also ends a receive that is blocked.
 * The main method runs the same unit and message walk over a file, printing each message type
 * instead of dispatching it.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.feed;

import com.dorrovan.mmm.api.batschix.mcpitch.handlers.MCPITCHMsgHandler;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MsgDictionary;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.common.MCPITCH_SeqUnitHeader;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_AddOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_DeleteOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_EOFSessionMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_ModifyOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_OrderExecMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_ReduceSizeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TimeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TradeBreakMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TradeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.util.MCPITCHMsgType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.apache.log4j.Logger;

public class MCPITCHFeed {

    protected static final Logger log = Logger.getLogger(MCPITCHFeed.class);

    /**
     * Gets every decoded message; the message objects passed to it are overwritten by the next
     * message of the same kind within a run.
     */
    private final MCPITCHMsgHandler handler;
    private final InetSocketAddress group;
    private final String netIfcAddress;
    /**
     * Resolved once from netIfcAddress, so joining and leaving the group both use the same
     * interface.
     */
    private final NetworkInterface networkInterface;
    private final String feedId;

    /**
     * Null until connect(); each connect() call replaces it with a new socket.
     */
    private MulticastSocket socket;

    /**
     * Set when the parse task starts and cleared by disconnect(); the loop tests it only between
     * datagrams, so a blocked receive ends when the socket is closed, not when this changes.
     */
    protected boolean reading;
    /**
     * True only from a connect() that gets through all its steps until the next disconnect().
     */
    protected boolean loggedIn = false;

    private final ParseFeedTask parseFeedTask = new ParseFeedTask();

    public MCPITCHFeed(final MCPITCHMsgHandler handler, final String groupAddress, final int groupPort, final String netIfcAddress) {
        this.handler = handler;
        this.group = new InetSocketAddress(groupAddress, groupPort);
        this.netIfcAddress = netIfcAddress;
        this.networkInterface = SelectNetDriver.getInst(netIfcAddress).getNetworkInterface();
        // Host and port label, used only in log and error messages.
        feedId = group.getHostName() + " / " + group.getPort();
    }


    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Mirrors loggedIn, so it turns false as soon as disconnect() starts.
     */
    public boolean shouldReconnect() {
        return isLoggedIn();
    }

    public void connect() throws IOException {
        // Cleared first so that a failure in any step below leaves the feed reported as not logged
        // in.
        loggedIn = false;

        // Binds the wildcard address on the group's port; the membership added by joinGroup lets
        // datagrams sent to the group reach this socket.
        final InetSocketAddress bindAddr = new InetSocketAddress(group.getPort());
        socket = new MulticastSocket(bindAddr);
        socket.joinGroup(group, networkInterface);
        // Requests a 0x80000 (524288) byte kernel receive buffer; the OS may grant a different
        // size.
        socket.setReceiveBufferSize(0x80000);

        log.info("group: " + feedId);
        log.info("networkInterface: " + networkInterface.getName());
        log.info("network: " + ENBSProperties.instance.getNetworkInterfaceIP());

        loggedIn = true;
    }

    public void disconnect() throws IOException {
        loggedIn = false;

        // The socket is released whether or not run() has started; a socket already closed by an
        // earlier disconnect() is left alone.
        {
            reading = false;
            if (socket != null && !socket.isClosed()) {
                try {
                    // Leaving is inside try so the socket is closed even if leaveGroup throws;
                    // that exception still propagates once close() has run.
                    socket.leaveGroup(group, networkInterface);
                }
                finally
                {
                    socket.close();
                }
            }
        }
    }

    private class ParseFeedTask implements Runnable {

        @Override
        public void run() {
            // The finally block reads this flag to tell a stop asked for by disconnect(), which
            // clears it, from a failure that left it set.
            reading = true;
            try {
                log.info("Starting to listen to " + "MCPITCH-"   + feedId);
                // One dictionary per run, so its message objects are reused for every datagram of
                // that run.
                final MCPITCH_MsgDictionary dict = new MCPITCH_MsgDictionary();

                // 0x100000 (1048576) bytes is larger than any UDP payload, so a datagram is never
                // cut short; the code relies on bb reading the bytes that receive() writes into
                // ba.
                final ByteBufferWrapper bbw = new ByteBufferWrapper(0x100000);
                bbw.bb.clear();
                while (reading) {
                    // Resets position to 0 and limit to capacity, so the limit set for the
                    // previous datagram does not cut off this one.
                    bbw.bb.clear();
                    final DatagramPacket pkt = new DatagramPacket(bbw.ba, 0, bbw.ba.length);
                    // Blocks until a datagram arrives; when disconnect() closes the socket it
                    // throws, which ends the loop through the catch block.
                    socket.receive(pkt);// Exception if socket was closed or error during read
                    // Parsing stops at the end of this datagram rather than running into stale
                    // bytes from an earlier, longer one.
                    bbw.bb.limit(pkt.getLength());
                    handlePacketContent(bbw.bb, dict);
                }
            } catch (Exception e) { // anything that aint Throwable:catches or warns on: 'socket read timeout', 'connection reset by peer', 'socket closed', ...

                // This path is also taken when disconnect() closes the socket under a blocked
                // receive, since receive() then throws.
                final String message =
                        "MCPITCH" + "-" + feedId + " : " + "Exception in parse caused it to disconnect. See log for details.";

                log.error(message, e);

                PlatformEnvironment.getInstance().dispatchRecoverableMessage(message);

            } finally {
                // Captured before disconnect() clears reading.
                final boolean wanted2KeepReading = reading;
                try {
                    // Clears both flags; if the socket is already closed it does nothing more.
                    disconnect();
                } catch (Exception e) {
                    log.error(e, e);
                }
                if (wanted2KeepReading && shouldReconnect()) {
                    // no reconnect is attempted here
                }
            }
        }
    }

    /**
     * Walks one datagram: each unit starts with a header whose hdrLen counts from the header's
     * first byte, giving the unit's end. For example, a header at 40 with hdrLen 60 gives an end
     * of 100, and messages are read until the position reaches 100 or hdrCount messages have been
     * read, whichever comes first. Each message starts with a length byte and a type byte, and its
     * body is read by the matching template.
     */
    private void handlePacketContent(final ByteBuffer bb, MCPITCH_MsgDictionary dict) {
        while (bb.position() < bb.limit()) {
            final int hdrPos = bb.position();
            // Advances bb past the header, so the first message starts right after it.
            dict.seqUnitHeader.read(bb);
            final int endPos = hdrPos + dict.seqUnitHeader.hdrLen;
            // A unit claiming more bytes than the datagram holds drops the rest of the datagram;
            // units already dispatched stay dispatched.
            if (endPos > bb.limit()) {
                log.warn("MCPITCH - logical seqUnitHeader size exceeds packet size - illegal partial msg - Abort packet" );
                return;
            }
            for (int msgCounter = 0; (bb.position() < endPos) && (msgCounter < dict.seqUnitHeader.hdrCount); msgCounter++) {
                final int msgPos = bb.position();
                // Masking turns the signed byte into 0 to 255, e.g. byte -4 becomes 252.
                final int msgLen = bb.get() & 0xff;
                final int msgType = bb.get() & 0xff;

                // Long and short variants of a message share one object and differ only in the
                // reader called; the handler tells them apart by the type passed with it.
                if (msgType == MCPITCHMsgType.Time.id) {
                    dict.time.read(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.time, MCPITCHMsgType.Time, msgCounter);
                } else if (msgType == MCPITCHMsgType.AddOrderL.id) {
                    dict.addOrder.readLFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.addOrder, MCPITCHMsgType.AddOrderL, msgCounter);
                } else if (msgType == MCPITCHMsgType.AddOrderS.id) {
                    dict.addOrder.readSFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.addOrder, MCPITCHMsgType.AddOrderS, msgCounter);
                } else if (msgType == MCPITCHMsgType.OrderExec.id) {
                    dict.orderExec.read(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.orderExec, MCPITCHMsgType.OrderExec, msgCounter);
                } else if (msgType == MCPITCHMsgType.ReduceSizeL.id) {
                    dict.reduceSize.readLFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.reduceSize, MCPITCHMsgType.ReduceSizeL, msgCounter);
                } else if (msgType == MCPITCHMsgType.ReduceSizeS.id) {
                    dict.reduceSize.readSFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.reduceSize, MCPITCHMsgType.ReduceSizeS, msgCounter);
                } else if (msgType == MCPITCHMsgType.ModifyOrderL.id) {
                    dict.modifyOrder.readLFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.modifyOrder, MCPITCHMsgType.ModifyOrderL, msgCounter);
                } else if (msgType == MCPITCHMsgType.ModifyOrderS.id) {
                    dict.modifyOrder.readSFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.modifyOrder, MCPITCHMsgType.ModifyOrderS, msgCounter);
                } else if (msgType == MCPITCHMsgType.DeleteOrder.id) {
                    dict.deleteOrder.read(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.deleteOrder, MCPITCHMsgType.DeleteOrder, msgCounter);
                } else if (msgType == MCPITCHMsgType.TradeL.id) {
                    dict.trade.readLFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.trade, MCPITCHMsgType.TradeL, msgCounter);
                } else if (msgType == MCPITCHMsgType.TradeS.id) {
                    dict.trade.readSFormat(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.trade, MCPITCHMsgType.TradeS, msgCounter);
                } else if (msgType == MCPITCHMsgType.TradeBreak.id) {
                    dict.tradeBreak.read(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.tradeBreak, MCPITCHMsgType.TradeBreak, msgCounter);
                } else if (msgType == MCPITCHMsgType.EOFSession.id) {
                    dict.eofSession.read(bb);
                    handler.handleMsg(dict.seqUnitHeader, dict.eofSession, MCPITCHMsgType.EOFSession, msgCounter);
                } else {
                    // The rest of this datagram is dropped; the next datagram is parsed normally.
                    log.warn("MCPITCH - Unknown msgType = " + msgType + " - Abort packet");
                    return;
                }
                final int msgEndPos = bb.position();
                // msgLen covers the whole message, including its length and type bytes. For
                // example, with msgLen 20 and a reader that leaves the position 18 bytes after
                // msgPos, the excess is 2 and the position moves to msgPos + 20. If the reader
                // used more than msgLen, the excess is negative and the position is left as it is.
                final int excessMsgLen = msgLen - (msgEndPos - msgPos);
                if (excessMsgLen > 0) {
                    log.info("MCPITCH - Fixing excess MSG len (Protocol spec mandates we should ignore extra len)");
                    bb.position(msgEndPos + excessMsgLen);
                }
            } // handle all msgs
            // Skips bytes left in the unit, e.g. when hdrCount messages end before the unit's
            // declared length, so the next unit header is read from endPos.
            if (bb.position() < endPos) {
                log.info("MCPITCH - Fixing excess SUH len (Protocol spec mandates we should ignore extra len)");
                bb.position(endPos);
            }
        } // handle all sequence units
    }

    /**
     * Reads a capture file with a single read call, so only the bytes that read returns, at most
     * 1048576, are walked, and the result is printed rather than dispatched.
     */
    public static void main(String[] args) throws IOException {

        final String filename = "/home/user/Market/bats-chi-x/sample/UDP/CXE/2013-01-09_mc_pitch_01.dat";
        final ReadableByteChannel channel = new BufferedByteChannel((new FileInputStream(filename)).getChannel());


        final ByteBufferWrapper bbw = new ByteBufferWrapper(0x100000);
        bbw.bb.clear();
        channel.read(bbw.bb);
        // Sets the limit to the number of bytes read and the position back to 0 for parsing.
        bbw.bb.flip();
        while (bbw.bb.position() < bbw.bb.limit()) {
            System.out.println("### ### ### ### ### ### ### ### ### ### ### ### ### ### ### ### ### ###");
            final int hdrPos = bbw.bb.position();
            // Here the header and message objects are created fresh for each unit, unlike the
            // dictionary shared across a run in handlePacketContent.
            final MCPITCH_SeqUnitHeader hdr = new MCPITCH_SeqUnitHeader();
            hdr.read(bbw.bb);
            final int endPos = hdrPos + hdr.hdrLen;
            if (endPos > bbw.bb.limit()) {
                // A unit running past the bytes read ends the walk, as when the file stops partway
                // through a unit.
                System.out.println("partial pkt - EOF");
                return;
            }

            final MCPITCH_TimeMsg timeMsg = new MCPITCH_TimeMsg();
            final MCPITCH_AddOrderMsg addOrderMsg = new MCPITCH_AddOrderMsg();
            final MCPITCH_OrderExecMsg orderExecMsg = new MCPITCH_OrderExecMsg();
            final MCPITCH_ReduceSizeMsg reduceSizeMsg = new MCPITCH_ReduceSizeMsg();
            final MCPITCH_ModifyOrderMsg modifyOrderMsg = new MCPITCH_ModifyOrderMsg();
            final MCPITCH_DeleteOrderMsg deleteOrderMsg = new MCPITCH_DeleteOrderMsg();
            final MCPITCH_TradeMsg tradeMsg = new MCPITCH_TradeMsg();
            final MCPITCH_TradeBreakMsg tradeBreakMsg = new MCPITCH_TradeBreakMsg();
            final MCPITCH_EOFSessionMsg eofSessionMsg = new MCPITCH_EOFSessionMsg();

            int msgCounter = 0;
            while ((bbw.bb.position() < endPos) && (msgCounter < hdr.hdrCount)) {
                // Incremented before the body is read, so the count here starts at 1, while
                // handlePacketContent passes a 0-based index to the handler.
                msgCounter++;
                final int msgPos = bbw.bb.position();
                final int msgLen = bbw.bb.get() & 0xff;
                final int msgType = bbw.bb.get() & 0xff;

                if (msgType == MCPITCHMsgType.Time.id) {
                    timeMsg.read(bbw.bb);
                    System.out.println("Time");
                } else if (msgType == MCPITCHMsgType.AddOrderL.id) {
                    addOrderMsg.readLFormat(bbw.bb);
                    System.out.println("AddOrderL");
                } else if (msgType == MCPITCHMsgType.AddOrderS.id) {
                    addOrderMsg.readSFormat(bbw.bb);
                    System.out.println("AddOrderS");
                } else if (msgType == MCPITCHMsgType.OrderExec.id) {
                    orderExecMsg.read(bbw.bb);
                    System.out.println("OrderExec");
                } else if (msgType == MCPITCHMsgType.ReduceSizeL.id) {
                    reduceSizeMsg.readLFormat(bbw.bb);
                    System.out.println("ReduceSizeL");
                } else if (msgType == MCPITCHMsgType.ReduceSizeS.id) {
                    reduceSizeMsg.readSFormat(bbw.bb);
                    System.out.println("ReduceSizeS");
                } else if (msgType == MCPITCHMsgType.ModifyOrderL.id) {
                    modifyOrderMsg.readLFormat(bbw.bb);
                    System.out.println("ModifyOrderL");
                } else if (msgType == MCPITCHMsgType.ModifyOrderS.id) {
                    modifyOrderMsg.readSFormat(bbw.bb);
                    System.out.println("ModifyOrderS");
                } else if (msgType == MCPITCHMsgType.DeleteOrder.id) {
                    deleteOrderMsg.read(bbw.bb);
                    System.out.println("DeleteOrder");
                } else if (msgType == MCPITCHMsgType.TradeL.id) {
                    tradeMsg.readLFormat(bbw.bb);
                    System.out.println("TradeL");
                } else if (msgType == MCPITCHMsgType.TradeS.id) {
                    tradeMsg.readSFormat(bbw.bb);
                    System.out.println("TradeS");
                } else if (msgType == MCPITCHMsgType.TradeBreak.id) {
                    tradeBreakMsg.read(bbw.bb);
                    System.out.println("TradeBreak");
                } else if (msgType == MCPITCHMsgType.EOFSession.id) {
                    eofSessionMsg.read(bbw.bb);
                    System.out.println("EOFSession");
                } else {
                    // An unknown type ends the whole file walk, not just the current unit.
                    System.out.println("Unknown msgType = " + msgType);
                    return;
                }
                final int msgEndPos = bbw.bb.position();
                final int excessMsgLen = msgLen - (msgEndPos - msgPos);
                if (excessMsgLen > 0) {
                    System.out.println("Fixing excess msg len");
                    bbw.bb.position(msgEndPos + excessMsgLen);
                }
            }

            // Same skip to the unit's declared end as in handlePacketContent.
            if (bbw.bb.position() < endPos) {
                System.out.println("Fixing Pkt excess len");
                bbw.bb.position(endPos);
            }

        }
        System.out.println("");
    }
}
