/*
 * Serves cached product reference data over unicast UDP: the processor reads the multicast
 * reference stream once, then the collected messages are replayed, one encoded FAST message per
 * datagram, to the client that last sent a datagram to the cache address. The constructor starts a
 * receive thread on the unicast socket, opens the feed and starts a parse thread; clientAddress
 * links them. A client known at completion gets the cache from the callback, and any request after
 * completion is answered at once.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.fixdata.cache;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.multicast.ENBSLiveMulticastFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.openfast.Message;
import org.openfast.MessageOutputStream;
import org.openfast.template.MessageTemplate;

public class ENBSProductFixedDataCacheServer {
	private static final Logger log = Logger.getLogger(ENBSProductFixedDataCacheServer.class);

    /**
     * Sender of the most recent datagram on the unicast socket, written by the receive thread and
     * read by the completion callback; each new request replaces it.
     */
    private InetSocketAddress clientAddress = null;

    public ENBSProductFixedDataCacheServer(final MulticastToUnicastModel model, String... prodId) {

        final ENBSProductFixedDataCacheProcessor fixedDataProcessor =
                    new ENBSProductFixedDataCacheProcessor(prodId);

        final ENBSTemplatesProvider templatesProvider = new ENBSTemplatesProvider();

        try {

            // The same bound socket receives client requests and sends the replay.
            final DatagramSocket unicastSocket = new DatagramSocket(model.unicastAddress);

            Thread listenToUnicastClientsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 256 KiB buffer reused for every datagram; the socket cuts a larger
                        // datagram to this size.
                        ByteBuffer buffer = ByteBuffer.allocate(262144);
                        while(true){

                            buffer.clear();

                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            unicastSocket.receive(packet);

                            // Bounds the buffer to the bytes just received; the payload is only
                            // logged and does not change what is sent.
                            buffer.flip();
                            buffer.limit(packet.getLength());

                            log.error("received packet from Client, setting proxy address: " + new String(buffer.array(), 0, packet.getLength()));
                            clientAddress = new InetSocketAddress(packet.getAddress(), packet.getPort());

                            // A request before completion only records the address, and the
                            // callback then sends to it.
                            if (fixedDataProcessor.isFixedDataProcessed()) {
                                dispatchCacheToUdpClient(fixedDataProcessor, templatesProvider, unicastSocket, clientAddress);
                            }
                        }
                    } catch(Exception e) {
                        // Any failure, including a PlatformException from a dispatch, ends this
                        // loop and its thread, so later requests are no longer read.
                        throw new PlatformException("Disconnected From Client", e);
                    }
                }
            });

            listenToUnicastClientsThread.start();

            final ENBSLiveMulticastFeed feed = new ENBSLiveMulticastFeed(
                            templatesProvider, ENBSFeedType.ReferenceInfoFeed, fixedDataProcessor, model.multicastAddress);

            // Registered before connect and before the parse thread starts, so the completion
            // callback cannot be missed.
            fixedDataProcessor.registerListener(new ENBSProductFixedDataCacheProcessor.Listener() {
                @Override
                public void fixDataProcessed() {

                    log.error("Fixed Data Processed!");

                    // With no client yet, delivery waits for the first request.
                    if (clientAddress != null) {
                        dispatchCacheToUdpClient(fixedDataProcessor, templatesProvider, unicastSocket, clientAddress);
                    }

                    try {
                        // The processor ignores further messages anyway; a disconnect failure is
                        // logged and not rethrown.
                        feed.disconnect();
                    } catch(Exception e) {
                        log.error("Error trying to disconnect from feed");
                    }
                }
            });

            feed.connect();

            new Thread(feed.getParseFeedTask(), "ENBS-Ref-Listener").start();

        } catch(IOException ex) {
            // Setup IOExceptions are printed and not rethrown, so the constructor returns normally
            // even if the socket could not be bound.
            ex.printStackTrace();
        }
    }

    private static void dispatchCacheToUdpClient(ENBSProductFixedDataCacheProcessor fixedDataProcessor, ENBSTemplatesProvider templatesProvider, DatagramSocket unicastSocket, InetSocketAddress clientAddress) {
        try {
            // A new encoder is built per call, so each dispatch starts from fresh encoder state.
            ByteArrayOutputStream os = new ByteArrayOutputStream(256 * 1024);
            MessageOutputStream messageOS = new MessageOutputStream(os);
            for (MessageTemplate template : templatesProvider.templates) {
                // Templates without an id are skipped; the rest are registered under their id for
                // encoding.
                if (template.getId() != null) {
                    messageOS.registerTemplate(new Integer(template.getId()), template);
                }
            }
            Header<Message> msgs = fixedDataProcessor.msgs;
            Node<Message> node = msgs.next();
            // Walks from msgs.next() until isNotHeader() reports the header, sending messages in
            // the order they were collected.
            while (node.isNotHeader()) {
                // Reset before each write so each datagram carries exactly one encoded message.
                os.reset();
                messageOS.writeMessage(node.value, true);
                byte[] msgBytes = os.toByteArray();
                DatagramPacket packet2Client = new DatagramPacket(msgBytes, 0, msgBytes.length, clientAddress);
                unicastSocket.send(packet2Client);
                Stuff.zzz(5L);
                node = node.next();
            }
        } catch (IOException ex) {
            // PlatformException is unchecked, so it reaches the calling thread: the receive loop
            // or the parse thread.
            throw new PlatformException("Problem dispatching cache to client");
        }
    }

    public static void main(String[] args) {

        DOMConfigurator.configure("./log4j.xml");

        String referenceStreamIp = ENBSProperties.instance.getServiceBRefInfoStreamAddress();
        int referenceStreamPort = ENBSProperties.instance.getServiceBRefInfoStreamPort();

        String cacheIp = ENBSProperties.instance.getFixDataCacheAddress();
        int cachePort = ENBSProperties.instance.getFixDataCachePort();

        MulticastToUnicastModel model = new MulticastToUnicastModel(
            new InetSocketAddress(referenceStreamIp, referenceStreamPort),
            new InetSocketAddress(cacheIp, cachePort));

        // Threads started by the constructor are non-daemon, so they keep the JVM running after
        // main returns.
        new ENBSProductFixedDataCacheServer(model,
            ENBSProperties.instance.getProductsForFixData());
    }

    /**
     * Pairs the multicast address given to the feed with the local address the unicast socket
     * binds to.
     */
    private static class MulticastToUnicastModel {

        private final InetSocketAddress multicastAddress;
        private final InetSocketAddress unicastAddress;

        private MulticastToUnicastModel(InetSocketAddress multicastAddress, InetSocketAddress unicastAddress) {
            this.multicastAddress = multicastAddress;
            this.unicastAddress = unicastAddress;
        }
    }
}
