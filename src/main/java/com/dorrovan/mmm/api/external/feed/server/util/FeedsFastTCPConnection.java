/*
 * Serves FAST deltas and snapshots to any number of TCP clients that connect to a local server
 * socket. A task scheduled on the global timer accepts clients in a loop and appends each one to a
 * linked list. Every send walks that list, writes the same packet number to each client and drops
 * any client whose send throws. disconnect clears the loop flag, closes the clients and then
 * closes the server socket.
 */
package com.dorrovan.mmm.api.external.feed.server.util;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.error.FastException;

public class FeedsFastTCPConnection extends FeedsFastConnection {
    private static final Logger log = Logger.getLogger(FeedsFastTCPConnection.class);

    /**
     * Shared between the accept task, which appends to it, and the send methods, which iterate
     * over it and remove nodes.
     */
    private Header<FastTcpClient> clients = new Header<FastTcpClient>();
    private final ServerSocket serverSocket;
    private final String  name;

    protected final int streamID;
    protected final AtomicInteger packetSeqNumCounter;

    /**
     * Loop condition for the accept task; clearing it alone does not unblock a waiting accept,
     * which is why disconnect also closes the server socket.
     */
    private boolean connected = false;


    protected FeedsFastTCPConnection(String name, int port, int streamID, int initialPacketSeqNum) throws Exception {
        this.name = name;
        this.streamID = streamID;
        this.packetSeqNumCounter = new AtomicInteger(initialPacketSeqNum);

        // Binding happens here, so a port already in use fails the constructor before the accept
        // task is scheduled.
        serverSocket = new ServerSocket(port);
        connected = true;
        startListenToClients();
    }

    private void startListenToClients() {
        // Scheduled with zero delay; the task does not return until the accept loop ends.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                try {
                    while (connected) {
                        log.info("Waiting for new connection for " + name);
                        Socket clientSocket = serverSocket.accept();

                        log.info("new Connection Arrived for " + name);
                        clients.addLast(new FastTcpClient(clientSocket, templates));
                    }
                } catch (IOException ioe) {
                    log.error("IOException on socket listen for " + name + ": " + ioe);
                }
            }
        }, 0);
    }


    @Override
    public void disconnect() {
        connected = false;

        try {
            for (Node<FastTcpClient> node=clients.next(); node.isNotHeader(); node=node.next()) {
                node.value.disconnect();
            }

            serverSocket.close();
        } catch (IOException e) {
            log.error("Error closing socket");
        }
    }


    @Override
    public Message encodeAndSend(MarketAPIMarketDelta delta, boolean flush) {
        // Taken once per call and shared by every client, and consumed even when there are no
        // clients.
        int packetSeqNum = packetSeqNumCounter.incrementAndGet();

        Message message = null;
        Message encode=null;
        for (Node<FastTcpClient> node=clients.next(); node.isNotHeader(); node=node.next()) {
            try {
                // The delta is encoded once, with the first client's serializer, and that message
                // is reused for the rest; if encoding yields null, the next client tries again.
                if (encode==null) {
                    encode = node.value.serializer.encode(delta);
                }

                Message clientMessage = node.value.encodeAndSend(encode, flush, packetSeqNum, streamID);
                // The result is the message from the last client that returned one, or null when
                // there are no clients.
                if (clientMessage != null) message = clientMessage;
            } catch (FastException e) { //maybe this is because the client closed
                if (isConnectionClosed(e)) {
                    log.error(name + " Client closed");
                } else {
                    log.error(name+" Error sending message to client, disconnecting this client", e);
                }
                // Whatever the cause, the failing client is unlinked and its socket closed.
                removeClient(node);
            } catch (Exception e) {
                log.error(name+" Error sending message to client, disconnecting this client", e);
                removeClient(node);
            }
        }

        return message;
    }

    @Override
    public Message encodeAndSend(MarketAPIMarketSnapshot snapshot, boolean flush) {
        int packetSeqNum = packetSeqNumCounter.incrementAndGet();

        Message message = null;
        for (Node<FastTcpClient> node=clients.next(); node.isNotHeader(); node=node.next()) {
            try {
                // Unlike deltas, each client encodes the snapshot with its own serializer.
                Message clientMessage = node.value.encodeAndSend(snapshot, flush, packetSeqNum, streamID);
                if (clientMessage != null) message = clientMessage;
            } catch (FastException e) { //maybe this is because the client closed
                if (isConnectionClosed(e)) {
                    log.error(name + " Client closed");
                } else {
                    log.error(name+" Error sending message to client, disconnecting this client", e);
                }

                removeClient(node);
            } catch (Exception e) {
                log.error(name+" Error sending message to client, disconnecting this client", e);

                removeClient(node);
            }
        }

        return message;
    }

    private void removeClient(Node<FastTcpClient> node) {
        // Unlinked before closing, so the client is off the list even if closing throws.
        node.remove();
        try {
            node.value.disconnect();
        } catch (Exception e) {
            log.error(name + " Error closing client socket", e);
        }
    }

    private boolean isConnectionClosed(FastException e) {
        // Matches the socket exception messages of a reset or aborted peer; the result only
        // chooses the log line, since the client is removed either way.
        return (e.getCause() instanceof SocketException) &&
                (e.getCause().getMessage().equals("Connection reset by peer: socket write error") ||
                        e.getCause().getMessage().equals("Software caused connection abort: socket write error"));
    }


    @Override
    public int getLastPacketNumSent() {
        return packetSeqNumCounter.get();
    }

    @Override
    public boolean hasListeners() {
        // True while at least one accepted client remains in the list.
        return clients.size()>0;
    }
}
