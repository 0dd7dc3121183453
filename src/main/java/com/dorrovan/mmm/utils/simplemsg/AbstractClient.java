/*
 * Opens a blocking TCP connection and starts a "server connection" thread running a Worker. The
 * Worker reads framed messages and passes them back to this object's onMessage. Sending writes a
 * buffer on the channel, and an IO failure there triggers a reconnect and retry. connect must run
 * before send or close, since both use the channel it opens.
 */
package com.dorrovan.mmm.utils.simplemsg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * this class is used to do basic connection to the server
 */
public abstract class AbstractClient extends MessageSupport implements MessageCallback {
    private final static org.apache.log4j.Logger log = Logger.getLogger(AbstractClient.class);
    protected String id;
    private String host;
    private int port;
    protected SocketChannel channel;
    /**
     * Counts reconnect attempts over the client's lifetime; it is only ever incremented.
     */
    private int reconnectionCounter = 0;

    public AbstractClient(String host
            , int port) {
        this.host = host;
        this.port = port;

    }

    public AbstractClient connect() {
        try {
            channel = SocketChannel.open();
            channel.connect(new InetSocketAddress(host, port));
            // A channel from SocketChannel.open is blocking, so connect normally finishes before
            // this check; otherwise this loop polls every 10 ms until it completes.
            while (channel.isConnectionPending()) {
                channel.finishConnect();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            channel.configureBlocking(true);
            log.info("connected: " + channel);
        } catch (IOException e) {
            throw new RuntimeException("could not connect", e);
        }

        try {
            // The reader's endpoint is labelled "SVR", the peer this client talks to.
            EndPoint endPointChannel = new EndPoint("SVR", channel);

            new Thread(new Worker(this, endPointChannel), "server connection").start();

        } catch (Exception e) {
            throw new RuntimeException("exception occured", e);
        }

        return this;
    }

    public boolean send(ByteBuffer bb) {
        try {
            return send(channel, bb);
        } catch (Exception e) {
            log.error("error sending message [" + new String(bb.array()) + "]", e);
            // Only failures whose message starts with "IO", such as MessageSupport's "IO error
            // sending.", lead to a reconnect; attempts stop once the counter reaches 100.
            if (e.getMessage().startsWith("IO")) {
                reconnectionCounter++;
                if (reconnectionCounter < 100) {
                    log.error("Reconnecting, " + reconnectionCounter + " attempt");
                    connect();
                    send(bb);
                }
            }
        }
        return false;

    }

    public void close() {
        try {
            channel.close();
        } catch (Exception ex) {
            log.error(ex, ex);
        }
    }
}
