/*
 * Runs a blocking TCP relay on a background thread that binds the configured proxy address and
 * port and accepts clients in a loop. For each accepted client it opens a separate connection to
 * the configured real server. It then starts two pump threads, one copying client bytes to the
 * server and one copying server bytes back, each with its own 1 MiB buffer. When either pump
 * reaches end of stream or fails, it closes both channels, which makes the other pump's blocked
 * read or write throw and end too.
 */
package com.dorrovan.mmm.utils.proxy;

import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class EladProxy {
    private static final Logger log = Logger.getLogger(EladProxy.class);

    /**
     * The four endpoint settings are read once, when the class loads, so later changes in
     * GlobalProperties do not reach a running proxy.
     */
    private static final String proxyAddress = GlobalProperties.getInstance().getEladProxyProxyAddress();
    private static final int proxyPort = GlobalProperties.getInstance().getEladProxyProxyPort();
    private static final String serverAddress = GlobalProperties.getInstance().getEladProxyServerAddress();
    private static final int serverPort = GlobalProperties.getInstance().getEladProxyServerPort();

    public EladProxy() {

        // All accept work runs on this thread, so the constructor returns right after start; a
        // bind failure is only logged and leaves no listener.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ServerSocketChannel ssc = ServerSocketChannel.open();
                    ssc.socket().bind(new InetSocketAddress(proxyAddress, proxyPort));

                    log.info("proxy binded [ssc = " + ssc + "]");

                    while (true) {

                        // accept blocks until a client arrives, because the server channel keeps
                        // its default blocking mode.
                        final SocketChannel clientChannel = ssc.accept();
                        final SocketChannel realServerChannel;
                        try {
                            // The pump threads below rely on plain blocking reads and writes on
                            // both channels.
                            clientChannel.configureBlocking(true);
                            // every accepted client gets its own connection to the real server
                            realServerChannel = connectToRealServer();
                        } catch (Exception e) {
                            // If the real server cannot be reached, only this client is dropped
                            // and the loop goes on to accept the next one.
                            log.info("Error connecting to realServer. Disconnecting client.", e);
                            try {
                                clientChannel.close();
                            } catch (IOException e1) {
                            }
                            continue;
                        }
                        Thread client2RealServerThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each pump owns its buffer, so the two directions share nothing
                                // but the two channels.
                                final ByteBufferWrapper bbw = new ByteBufferWrapper(1024 * 1024);
                                try {

                                    while (true) {
                                        // The clear, read, flip, write cycle makes each write send
                                        // exactly the bytes just read: reading 300 bytes leaves
                                        // position 300, and flip turns that into limit 300,
                                        // position 0.
                                        bbw.bb.clear();
                                        int size = clientChannel.read(bbw.bb);
                                        // A return of -1 means the client closed its side;
                                        // returning still runs the finally block, so both channels
                                        // get closed.
                                        if (size <= 0)
                                            return;
                                        bbw.bb.flip();
                                        // In blocking mode a socket channel write returns only
                                        // after all remaining bytes are written.
                                        realServerChannel.write(bbw.bb);
                                    }
                                } catch (Exception e) {
                                    log.info("Error trying to read from client / send to realServer. Disconnecting both.", e);
                                } finally {
                                    // Closing both channels here is what stops the opposite pump;
                                    // close errors are ignored because the connection is being
                                    // torn down anyway.
                                    try {
                                        realServerChannel.close();
                                    } catch (IOException e) {
                                    }
                                    try {
                                        clientChannel.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        });

                        // This pump mirrors the one above, copying server replies to the client
                        // with the same buffer cycle and the same close-both rule.
                        Thread realServer2ClientThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final ByteBufferWrapper bbw = new ByteBufferWrapper(1024 * 1024);
                                try {
                                    while (true) {
                                        bbw.bb.clear();
                                        int size = realServerChannel.read(bbw.bb);
                                        if (size <= 0)
                                            return;
                                        bbw.bb.flip();
                                        clientChannel.write(bbw.bb);
                                    }
                                } catch (Exception e) {
                                    log.info("Error trying to read from realServer / send to client. Disconnecting both.", e);
                                } finally {
                                    try {
                                        realServerChannel.close();
                                    } catch (IOException e) {
                                    }
                                    try {
                                        clientChannel.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        });

                        // Both pumps start only once both channels exist, and every client gets
                        // its own pair of threads, so many clients can be relayed at once.
                        realServer2ClientThread.start();
                        client2RealServerThread.start();
                    }
                } catch (Exception ex) {
                    // Reached when opening or binding the server channel fails, or when accept
                    // throws; the accept loop then ends and no further clients are served.
                    log.info("Error binding proxy server. Proxy is closed.", ex);
                }
            }
        });


        t.start();

    }


    /**
     * Logging is configured from log4j.xml in the working directory. main returns while the
     * non-daemon accept thread keeps the JVM running.
     */
    public static void main(String[] args) throws IOException {
        DOMConfigurator.configure("./log4j.xml");

        log.info("Proxy : " + proxyAddress + " / " + proxyPort);
        log.info("Server : " + serverAddress + " / " + serverPort);
        log.info("=================================================");

        new EladProxy();
    }

    /**
     * Opens a blocking channel to the configured server. The loop finishes any connection still
     * pending, polling every 10 ms.
     */
    private static SocketChannel connectToRealServer() throws IOException {
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(true);
        channel.connect(new InetSocketAddress(serverAddress, serverPort));
        while (channel.isConnectionPending()) {
            channel.finishConnect();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                log.error(e, e);
            }
        }
        return channel;
    }
}
