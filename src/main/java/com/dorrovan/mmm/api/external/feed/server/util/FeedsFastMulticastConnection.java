/*
 * Sends FAST-encoded deltas and snapshots to a multicast group through a socket set to the
 * configured interface and TTL. Every message is preceded by a header whose packet number comes
 * from an atomic counter, so concurrent senders still get distinct numbers. The class keeps no
 * per-receiver state.
 */
package com.dorrovan.mmm.api.external.feed.server.util;

import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.external.feed.server.api.parsers.MarketAPISerializer;

import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.openfast.Message;
import org.openfast.MessageOutputStream;
import org.openfast.session.Connection;
import org.openfast.session.multicast.MulticastConnection;
import org.openfast.template.MessageTemplate;

public class FeedsFastMulticastConnection extends FeedsFastConnection {
    protected final Connection connection;
    protected final MessageOutputStream sender;
    protected final MarketAPISerializer serializer;

    protected final int streamID;
    /**
     * Holds the last packet number used; because of incrementAndGet, a counter started at 1 stamps
     * the first header with 2.
     */
    protected final AtomicInteger packetSeqNumCounter;


    public FeedsFastMulticastConnection(String ip, int port, int streamID, int initialPacketSeqNum) throws Exception {
        this.streamID = streamID;
        this.packetSeqNumCounter = new AtomicInteger(initialPacketSeqNum);

        // The no-argument constructor binds to an ephemeral local port; the group port is handed
        // to the connection separately.
        MulticastSocket multicastSocket = new MulticastSocket();
        multicastSocket.setTimeToLive(FeedsServerProperties.instance.getTTL());

        InetSocketAddress multicastGroup = new InetSocketAddress(ip, port);
        multicastSocket.setNetworkInterface(networkInterface);
        // Only the address of the built group socket address is used; the port is passed in
        // directly.
        connection = new MulticastConnection(multicastSocket, port, multicastGroup.getAddress());

        sender = new MessageOutputStream(connection.getOutputStream());

        // Each template is registered under its ID parsed as an integer, the same way
        // FastTcpClient registers them.
        for (MessageTemplate template : templates) {
            sender.registerTemplate(Integer.parseInt(template.getId()), template);

        }
        serializer = new MarketAPISerializer(sender.getTemplateRegistry());
    }

    @Override
    public void disconnect() {
        connection.close();
        sender.close();
    }


    @Override
    public Message encodeAndSend(MarketAPIMarketDelta delta, boolean flush) {
        Message message = serializer.encode(delta);

        if (message != null) {
            writeMessage(message, flush);
        }

        return message;
    }

    @Override
    public Message encodeAndSend(MarketAPIMarketSnapshot snapshot, boolean flush) {
        Message message = serializer.encode(snapshot);

        if (message != null) {
            writeMessage(message, flush);
        }

        return message;
    }


    private void writeMessage(Message msg, boolean flush) {
        // A number is consumed only when encoding produced a message, whereas the TCP connection
        // consumes one on every call.
        sender.writeMessage(serializer.encodeHeader(packetSeqNumCounter.incrementAndGet(), streamID));
        sender.writeMessage(msg, flush);
    }


    @Override
    public int getLastPacketNumSent() {
        // Returns the number on the most recent header, or the initial value if nothing has been
        // sent yet.
        return packetSeqNumCounter.get();
    }

    @Override
    public boolean hasListeners() {
        // Returns true regardless of receivers, since this class tracks none.
        return true;
    }
}
