/*
 * Records the raw payloads of one multicast group into a playback file, named after the group's
 * address and port, inside a directory for the date. connect binds to the group port and joins the
 * group on the interface configured in properties, and must precede the task returned by
 * getParseFeedTask. That task appends each received datagram's bytes to the file until reading is
 * cleared or the socket closes. If the loop ends while reading is still set, the task leaves the
 * group, closes the socket and hands itself to the reconnect manager. disconnect instead clears
 * reading first, so no reconnect follows, and then closes the file.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.recorder.multicast;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSReconnectManager;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSReconnectManagerImpl;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BufferedFileWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Multicast feed for ENBS market data. Receives ENBS packets from multicast
 * and records them into a dated playback file.
 */
public class ENBSLiveMulticastRecorderFeed implements ENBSFeed {

    protected static final Logger log = Logger.getLogger(ENBSLiveMulticastRecorderFeed.class);

    /**
     * Computed once when the class loads, so every recorder in the process uses that same date for
     * its directory and file name.
     */
    private static final String dateAddition = DateUtils.getTimeDate("yyyyMMdd");
    private final Runnable recordFeedTask = new RecordFeedTask();
    private final InetSocketAddress bindAddr;
    private final InetSocketAddress group;
    private final NetworkInterface networkInterface;

    private final BufferedFileWrapper bfw;

    private MulticastSocket socket = null;
    private boolean reading = false;

    public ENBSLiveMulticastRecorderFeed(String groupAddress, int groupPort) {
        File dir = new File(dateAddition);
        // The dated directory is relative to the working directory and is created only when it is
        // absent.
        if (!dir.exists()) {
            dir.mkdir();
        }

        group = new InetSocketAddress(groupAddress, groupPort);
        // Binds to the wildcard address on the group's port, so datagrams arriving on that port on
        // any local interface reach the socket.
        bindAddr = new InetSocketAddress(groupPort);
        networkInterface = SelectNetDriver.getInst(ENBSProperties.instance.getNetworkInterfaceIP()).getNetworkInterface();
        bfw = new BufferedFileWrapper(dateAddition+"/"+"CEFUPlaybackFile." + dateAddition + '_'
                + groupAddress + '_'
                + groupPort + ".play", true);
    }

    @Override
    public Runnable getParseFeedTask() {
        return recordFeedTask;
    }

    @Override
    public boolean autoInit() {
        return true;
    }

    @Override
    public boolean shouldReconnect() {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void connect() throws IOException {
        socket = new MulticastSocket(bindAddr);
        socket.joinGroup(group, networkInterface);
    }

    @Override
    public void disconnect() throws IOException {
        // Clearing reading before closing the socket makes the task's finally block treat the
        // resulting receive failure as a deliberate stop rather than a reason to reconnect.
        reading = false;
        try {
            if (socket != null) {
                try {
                    socket.leaveGroup(group, networkInterface);
                } finally {
                    socket.close();
                }
            }
        } finally {
            // Waits 500 ms after closing the socket, before flushing and closing the file.
            Stuff.zzz(500);
            closeRecFile();
        }
    }

    private void closeRecFile() throws IOException {
        try {
            // The flush sits in a try so that the file channel is closed even if the flush throws.
            bfw.bc.flush();
        } finally {
            bfw.fc.close();
        }
    }

    private class RecordFeedTask implements Runnable {
        @Override
        public void run() {
            ENBSReconnectManager reconnectManager = new ENBSReconnectManagerImpl();
            reading = true;

            try {
                log.info("Starting to listen to ENBS - "
                        + group.getHostName() + " / " + group.getPort());

                // 256 KiB is larger than any UDP datagram, so received packets are never
                // truncated.
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                while (reading && !socket.isClosed()) {
                    buffer.clear();
                    DatagramPacket packet = new DatagramPacket(buffer.array(),
                            buffer.capacity());
                    socket.receive(packet);

                    // receive fills the backing array without moving the position, so flip leaves
                    // position 0. Setting the limit to the packet length then writes exactly that
                    // packet's bytes. Packets are written back to back with no length framing.
                    buffer.flip();
                    buffer.limit(packet.getLength());
                    bfw.bc.write(buffer);

                }
            } catch (Exception e) {
                log.error(e, e);
                PlatformEnvironment
                        .getInstance()
                        .dispatchRecoverableMessage(
                                "ENBS - " + group.getHostName() + " / " + group.getPort() +
                                " : Exception in parse caused it to disconnect. See log for details.");

            } finally {
                // reading is still true here only when the loop stopped without disconnect having
                // been called, for example on a receive error.
                boolean wanted2KeepReading = reading;

                if (wanted2KeepReading) {
                    reading = false;
                    try {
                        if (socket != null) {
                            try {
                                socket.leaveGroup(group, networkInterface);
                            } finally {
                                socket.close();
                            }
                        }
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                    // The feed and this task are passed to the reconnect manager.
                    reconnectManager.reconnect(
                            ENBSLiveMulticastRecorderFeed.this, this);
                }
            }
        }
    }

}
