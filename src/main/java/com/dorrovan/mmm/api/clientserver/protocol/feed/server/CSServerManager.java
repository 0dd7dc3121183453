/*
 * Server side of the CS protocol: binds a server socket to the configured address and port, then
 * on a dedicated thread accepts clients one at a time. Each client is wrapped in a CSServerFeed
 * whose parse task runs on that same thread, so the next accept waits until that task returns.
 * Request listeners registered by topic or by property category are kept here, and the manager is
 * passed to each feed. stop ends the loop by disconnecting the current feed and closing the server
 * socket.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed.server;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.clientserver.protocol.CSProperties;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryRequestListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.EnumMap;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class CSServerManager {

    private static final Logger log = Logger.getLogger(CSServerManager.class);

    private static final String serverAddress = CSProperties.instance.getServerAddress();
    private static final int serverPort = CSProperties.instance.getServerPort();

    public static final CSServerManager instance = new CSServerManager();

    private boolean keepListening = true;
    private ServerSocketChannel ssc = null;
    /**
     * Only the most recently accepted client's feed is kept; null before the first accept.
     */
    private CSServerFeed feed = null;
    /**
     * One listener per key; registering the same topic or category again replaces the earlier
     * listener.
     */
    private final EnumMap<CSTopic, CSQueryRequestListener> requestHandlers = new EnumMap<CSTopic, CSQueryRequestListener>(CSTopic.class);
    private final HashMap<String, CSQueryRequestListener> propertyRequestHandlers = new HashMap<String, CSQueryRequestListener>();

    public CSServerFeed getFeed() {
        return feed;
    }

    public void registerRequestListener(CSTopic topic, CSQueryRequestListener listener) {
        requestHandlers.put(topic, listener);
    }

    public CSQueryRequestListener retrieveRequestListener(CSTopic topic) {
        return requestHandlers.get(topic);
    }

    public void registerPropertyRequestListener(String category, CSQueryRequestListener listener) {
        propertyRequestHandlers.put(category, listener);
    }

    public CSQueryRequestListener retrievePropertyRequestListener(String category) {
        return propertyRequestHandlers.get(category);
    }

    public void start() {
        keepListening = true;
        try {
            ssc = ServerSocketChannel.open();
            ssc.socket().bind(new InetSocketAddress(serverAddress, serverPort));
            log.info("server binded [ssc = " + ssc + "]");
        } catch (IOException e) {
            // A bind failure propagates to the caller as a PlatformException and no server thread
            // is started.
            throw new PlatformException("could not open and bind server", e);
        }
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                log.info("server listening");
                while (keepListening) {
                    try {
                        SocketChannel clientChannel = ssc.accept();
                        log.info("Client Attached");
                        clientChannel.configureBlocking(true);
                        feed = new CSServerFeed(clientChannel, CSServerManager.this);
                        // Runs on serverThread, so no other client is accepted until this parse
                        // task returns.
                        feed.getParseFeedTask().run();
                    } catch (AsynchronousCloseException e) {
                        log.info("server closed");
                        break;
                    } catch (Exception e) {
                        // Any other failure is rethrown and ends the server thread.
                        throw new RuntimeException("Error in listening communication in server.", e);
                    }
                }
            }
        }, "serverThread");
        serverThread.start();
    }

    public void stop() {
        // The flag alone does not wake a blocked accept; closing ssc below does.
        keepListening = false;
        if (feed != null)
            try {
                feed.disconnect();
            } catch (Exception e) {
            }
        if (ssc != null)
            try {
                ssc.close();
            } catch (Exception e) {
            }
    }
}
