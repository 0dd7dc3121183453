/*
 * Binds a server socket and accepts clients on a "listening" thread. Each accepted connection gets
 * its own thread running a Worker, which feeds framed messages to this object's onMessage. stop
 * closes the server channel, which ends the accept loop.
 */
package com.dorrovan.mmm.utils.simplemsg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * this class is used as an abstract servers
 */
public abstract class AbstractServer extends MessageSupport implements Runnable, MessageCallback {

    private final static org.apache.log4j.Logger log = Logger.getLogger(AbstractServer.class);

    private String host;
    private int port;
    private Thread thread;
    protected ServerSocketChannel ssc;

    public AbstractServer(String host, int port) {

        this.host = host;
        this.port = port;
    }

    public AbstractServer(int port) {
        // Binds to the address "localhost" resolves to, so only local clients can connect.
        this("localhost", port);
    }

    public AbstractServer start() {


        try {
            this.ssc = ServerSocketChannel.open();
            // Binding happens before any thread starts, so a bind failure reaches the caller of
            // start as a RuntimeException.
            this.ssc.socket().bind(new InetSocketAddress(host, port));
            log.info("server binded [ssc = " + ssc + "]");
        } catch (IOException e) {
            throw new RuntimeException("could not open and bind server", e);
        }

        this.thread = new Thread(this, "listening");
        this.thread.start();
        return this;
    }

    public void run() {

        log.info("server listening");

        try {
            while (true) {

                // Blocks until a client connects; each connection is read in blocking mode by its
                // own Worker.
                SocketChannel agentChannel = ssc.accept();
                agentChannel.configureBlocking(true);
                // The endpoint starts with no id.
                Thread t1 = new Thread(new Worker(this, new EndPoint(null, agentChannel)));
                t1.start();
            }

        } catch (AsynchronousCloseException e) {

            // Closing the channel from stop while accept is waiting lands here and ends the
            // listening thread quietly.
            log.info("server closed");

        } catch (IOException e) {
            throw new RuntimeException("Error in listening communication in SivronSocketOrderExecuter.", e);
        }
    }

    public void stop()
    {
        try
        {
            ssc.close();
        }
        catch (Exception e)
        {
            log.error("Could not close server socket channel");
        }
    }
}
