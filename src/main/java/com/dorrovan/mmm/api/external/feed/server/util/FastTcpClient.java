/*
 * Wraps one accepted TCP client socket with a FAST message output stream and a serializer built
 * over that stream's template registry. Each send writes a header carrying the packet sequence
 * number and stream ID, then the message itself.
 */
package com.dorrovan.mmm.api.external.feed.server.util;

import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.external.feed.server.api.parsers.MarketAPISerializer;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageOutputStream;
import org.openfast.template.MessageTemplate;

public class FastTcpClient {
    private static final Logger log = Logger.getLogger(FastTcpClient.class);

    private final Socket socket;
    protected MessageOutputStream sender;
    protected MarketAPISerializer serializer;
    protected boolean connected = false;


    public FastTcpClient(Socket socket, MessageTemplate[] templates) {
        this.socket = socket;

        try {
            this.sender = new MessageOutputStream(socket.getOutputStream());
            for (MessageTemplate template : templates) {
                // Templates are registered under their ID parsed as an integer; a non-numeric ID
                // throws NumberFormatException, which the IOException handler does not catch.
                sender.registerTemplate(Integer.parseInt(template.getId()), template);
            }
            serializer = new MarketAPISerializer(sender.getTemplateRegistry());

            connected = true;
        } catch (IOException e) {
            // On an I/O failure the error is only logged and connected stays false; the
            // constructor still returns normally.
            log.error("Error initializing client", e);
        }
    }

    public void disconnect() throws IOException {
        connected = false;

        this.socket.close();
    }


    public Message encodeAndSend(Message message, boolean flush, int packetSeqNum, int streamID) {
        if (message != null) {
            send(message, flush, packetSeqNum, streamID);
        }

        return message;
    }

    /**
     * Encodes the snapshot with this client's own serializer; a null encoding sends nothing and
     * returns null.
     */
    public Message encodeAndSend(MarketAPIMarketSnapshot snapshot, boolean flush, int packetSeqNum, int streamID) {
        Message message = serializer.encode(snapshot);
        if (message != null) {
            send(message, flush, packetSeqNum, streamID);
        }

        return message;
    }

    private void send(Message msg, boolean flush, int packetSeqNum, int streamID) {
        // The header is written without the flush flag, which applies only to the message written
        // after it.
        sender.writeMessage(serializer.encodeHeader(packetSeqNum, streamID));
        sender.writeMessage(msg, flush);
    }
}
