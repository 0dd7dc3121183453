/*
 * Forwards every datagram from one multicast group to another. A MulticastToMulticastModel names
 * the group to receive from, the local bind address, the interfaces for joining and for sending,
 * and the destination group. The constructor opens and configures both sockets and creates the
 * forwarding thread without starting it. start sets running and starts the thread; stop clears
 * running and closes both sockets. initModels builds a server for every model before starting any
 * of them.
 */
package com.dorrovan.mmm.utils.proxy.udp;

import com.dalrolio.capital.model.exception.PlatformException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class UDPMulticastToMulticastServer {
    private static final Logger log = Logger.getLogger(UDPMulticastToMulticastServer.class);

    /**
     * Checked by the forwarding loop before each receive; start sets it before starting the
     * thread, so the first check passes.
     */
    private boolean running;

    private MulticastSocket receiverSocket;
    private MulticastSocket senderSocket;
    Thread listenToMulticastThread;

    public static class MulticastToMulticastModel {
        public final InetSocketAddress receiveAddress;
        public final InetSocketAddress sendAddress;
        public final String bindAddress;
        public final NetworkInterface networkInterface;
        public final NetworkInterface senderNetworkInterface;

        public MulticastToMulticastModel(InetSocketAddress receiveAddress, InetSocketAddress sendAddress, String bindAddress, NetworkInterface nif, NetworkInterface senderNif) {
            this.receiveAddress = receiveAddress;
            this.sendAddress = sendAddress;
            this.bindAddress = bindAddress;
            this.networkInterface = nif;
            this.senderNetworkInterface = senderNif;
        }
    }

    public UDPMulticastToMulticastServer(MulticastToMulticastModel model) throws IOException {

        try {
            log.info("Started Multicast to Multicast server - " + model.receiveAddress.getHostName() + " / " + model.receiveAddress.getPort());

            // Binds the given local address on the receive group's port, then joins the group on
            // the chosen interface.
            InetSocketAddress bindAddr = new InetSocketAddress(model.bindAddress, model.receiveAddress.getPort());
            receiverSocket = new MulticastSocket(bindAddr);
            receiverSocket.joinGroup(model.receiveAddress, model.networkInterface);

            final InetSocketAddress senderAddr = new InetSocketAddress(model.sendAddress.getAddress(), model.sendAddress.getPort());
            // The sender uses an ephemeral port and its own interface; connect fixes the
            // destination, so this socket can send only to senderAddr.
            senderSocket = new MulticastSocket();
            senderSocket.setNetworkInterface(model.senderNetworkInterface);
            senderSocket.connect(senderAddr);

            // forwards every packet received on the receive group to the send group
            listenToMulticastThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (running) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            receiverSocket.receive(packet);
                            buffer.flip();
                            buffer.limit(packet.getLength());

                            // Forwards the same bytes and length as received, unchanged.
                            DatagramPacket packet2Client = new DatagramPacket(buffer.array(), 0, packet.getLength(), senderAddr);
                            senderSocket.send(packet2Client);
                        }
                    } catch (Exception e) {
                        // Any error ends the thread by rethrowing, including the SocketException
                        // that a blocked receive throws once stop closes the socket.
                        throw new PlatformException("Error on Multicast to Multicast Server: ", e);
                    }
                }
            });
        } catch (IOException ex) {
            // Construction failures reach the caller unchanged.
            throw ex;
        }
    }

    /**
     * Call once per server: a Thread can start only once, so a second call, even after stop,
     * throws IllegalThreadStateException.
     */
    public void start() {
        running = true;
        listenToMulticastThread.start();
    }

    public void stop() {
        // Clearing running alone is checked only between packets; closing the receiver is what
        // ends a receive that is blocked waiting.
        running = false;
        if (null != receiverSocket)
            receiverSocket.close();
        if (null != senderSocket)
            senderSocket.close();
        log.info("Disconnected from sockets");
    }

    /**
     * All servers are built before any is started, so a construction failure for any model
     * propagates before forwarding begins.
     */
    public static UDPMulticastToMulticastServer[] initModels(MulticastToMulticastModel[] models) throws IOException {
        final UDPMulticastToMulticastServer[] servers = new UDPMulticastToMulticastServer[models.length];
        int i = 0;
        for (MulticastToMulticastModel model : models)
            servers[i++] = new UDPMulticastToMulticastServer(model);

        for (UDPMulticastToMulticastServer server : servers)
            server.start();
        return servers;
    }
}
