/*
 * Relays datagrams from a multicast group to unicast clients on the local host. Each server owns
 * two sockets and two threads. One thread reads the unicast socket and records the address of each
 * local sender. The other reads the multicast group and resends each datagram through the unicast
 * socket to every recorded address. The constructor opens the sockets and builds the threads,
 * start() launches both, and stop() clears the flag and closes the sockets.
 */
package com.dorrovan.mmm.utils.proxy.udp;

import com.dalrolio.capital.model.exception.PlatformException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class UDPMulticastToUnicastServer {
    private static final Logger log = Logger.getLogger(UDPMulticastToUnicastServer.class);

    /**
     * Filled only by the client thread. Each address is added at most once and is never removed.
     */
    private List<InetSocketAddress> clientAddresses = null;
    /**
     * Loop condition for both threads. It is set in start() before either thread starts.
     */
    private boolean running;

    private MulticastSocket multicastSocket;
    private DatagramSocket unicastSocket;

    Thread listenToUnicastClientsThread;
    Thread listenToMulticastThread;

    public static class MulticastToUnicastModel {
        public final InetSocketAddress multicastAddress;
        public final InetSocketAddress unicastAddress;
        public final String bindAddress;
        public final NetworkInterface networkInterface;

        public MulticastToUnicastModel(InetSocketAddress multicastAddress, InetSocketAddress unicastAddress, String bindAddress, NetworkInterface nif) {
            this.multicastAddress = multicastAddress;
            this.unicastAddress = unicastAddress;
            this.bindAddress = bindAddress;
            this.networkInterface = nif;
        }
    }

    /**
     * Binds the unicast socket to the model's unicast address. Binds the multicast socket to the
     * bind address on the group's port and joins the group on the given interface. The threads are
     * built here but not started.
     */
    public UDPMulticastToUnicastServer(MulticastToUnicastModel model) throws IOException {

        try {
            log.info("Started Multicast to Unicast server - " + model.multicastAddress.getHostName() + " / " + model.multicastAddress.getPort());

            // written by the client listener while the multicast thread iterates over it
            clientAddresses = new CopyOnWriteArrayList<>();
            unicastSocket = new DatagramSocket(model.unicastAddress);

            // every client on this host that sends a packet is registered as a receiver of the multicast stream
            listenToUnicastClientsThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // 256 KiB is larger than any standard UDP payload, so a received datagram
                        // is not cut short.
                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (running) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            unicastSocket.receive(packet);
                            // The receive call writes into the backing array, not through the
                            // buffer, so flip leaves limit at 0; the next line sets it to the
                            // datagram size, for example 1200.
                            buffer.flip();
                            buffer.limit(packet.getLength());
                            // The lookup returns null when the sender's address is not bound to a
                            // local interface, so remote senders are never registered.
                            if (NetworkInterface.getByInetAddress(packet.getAddress()) == null)
                                continue;
                            log.info("received packet from Client, setting proxy address: " + packet.getAddress().getHostName() + " / "
                                    + packet.getPort() + " for " + model.multicastAddress.getHostName() + " / " + model.multicastAddress.getPort());


                            // The key is IP plus source port, so two clients on one host with
                            // different ports each get their own copy.
                            InetSocketAddress clientAddress = new InetSocketAddress(packet.getAddress(), packet.getPort());
                            if (!clientAddresses.contains(clientAddress))
                                clientAddresses.add(clientAddress);
                        }
                    } catch (Exception e) {
                        throw new PlatformException("Disconnected Fro Client", e);
                    }
                }
            });

            InetSocketAddress bindAddr = new InetSocketAddress(model.bindAddress, model.multicastAddress.getPort());
            multicastSocket = new MulticastSocket(bindAddr);
            multicastSocket.joinGroup(model.multicastAddress, model.networkInterface);

            listenToMulticastThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (running) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            multicastSocket.receive(packet);
                            buffer.flip();
                            buffer.limit(packet.getLength());

                            // Iterates a snapshot of the list. A client added during the loop is
                            // served from the next datagram, and with no clients the datagram is
                            // dropped.
                            for (InetSocketAddress clientAddress : clientAddresses) {
                                // Offset 0 and the received length limit the copy to the
                                // datagram's bytes, not the whole buffer.
                                DatagramPacket packet2Client = new DatagramPacket(buffer.array(), 0, packet.getLength(), clientAddress);
                                unicastSocket.send(packet2Client);
                            }
                        }
                    } catch (Exception e) {
                        throw new PlatformException("Disconnected From Multicast Or error sending to unicast client", e);
                    }
                }
            });
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Call once only, because Thread.start throws if the same thread is started again.
     */
    public void start() {
        running = true;
        listenToUnicastClientsThread.start();
        listenToMulticastThread.start();
    }

    /**
     * Closing a socket makes a blocked receive throw, which ends that thread through its catch
     * block.
     */
    public void stop() {
        running = false;
        if (null != multicastSocket)
            multicastSocket.close();
        if (null != unicastSocket)
            unicastSocket.close();
    }

    /**
     * Constructs every server before starting any. A constructor failure therefore propagates
     * before any thread runs.
     */
    public static UDPMulticastToUnicastServer[] initModels(MulticastToUnicastModel[] models) throws IOException {
        final UDPMulticastToUnicastServer[] servers = new UDPMulticastToUnicastServer[models.length];
        int i = 0;
        for (MulticastToUnicastModel model : models)
            servers[i++] = new UDPMulticastToUnicastServer(model);

        for (UDPMulticastToUnicastServer server : servers)
            server.start();
        return servers;
    }
}
