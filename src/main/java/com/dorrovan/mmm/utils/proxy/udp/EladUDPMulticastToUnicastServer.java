/*
 * Relays UDP multicast traffic to one unicast client for each configured pair. main reads matching
 * lists of multicast and unicast groups from ENBSProperties, selects the network interface through
 * SelectNetDriver, and builds one relay per pair. Each relay binds a unicast socket, and any
 * packet that arrives on it makes its sender the target. A multicast socket joined to the group
 * feeds the second thread, which forwards every datagram unchanged through the unicast socket to
 * the latest target. The two threads share only clientAddress.
 */
package com.dorrovan.mmm.utils.proxy.udp;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class EladUDPMulticastToUnicastServer {
    private static final Logger log = Logger.getLogger(EladUDPMulticastToUnicastServer.class);

    /**
     * Written by the unicast listener and read by the multicast forwarder; null means no client
     * has registered yet, and each new sender replaces the one before.
     */
    private InetSocketAddress clientAddress = null;

    public EladUDPMulticastToUnicastServer(MulticastToUnicastModel model) {

        try {
            // The same unicast socket learns the client's address and sends the multicast data, so
            // the client receives from the address and port it sent to.
            final DatagramSocket unicastSocket = new DatagramSocket(model.unicastAddress);
            final MulticastSocket multicastSocket;

            // the last client that sent a packet becomes the receiver of the multicast stream
            Thread listenToUnicastClientsThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (true) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            unicastSocket.receive(packet);
                            buffer.flip();
                            buffer.limit(packet.getLength());
                            // The payload is only logged; any datagram, whatever it holds,
                            // registers its source.
                            log.error("received packet from Client, setting proxy address: " + new String(buffer.array(), 0, packet.getLength()));

                            // Overwritten on every packet, so the most recent sender is the one
                            // that gets the stream.
                            clientAddress = new InetSocketAddress(packet.getAddress(), packet.getPort());
                        }
                    } catch (Exception e) {
                        throw new PlatformException("Disconnected Fro Client", e);
                    }
                }
            });
            listenToUnicastClientsThread.start();

            // Binds to the wildcard address on the group's port, so datagrams for that port are
            // received on any local address.
            InetSocketAddress bindAddr = new InetSocketAddress(model.multicastAddress.getPort());
            multicastSocket = new MulticastSocket(bindAddr);
            // The group is joined on the interface from SelectNetDriver, which main sets up with
            // the configured interface address before any relay is built.
            multicastSocket.joinGroup(model.multicastAddress, SelectNetDriver.getInst("").getNetworkInterface());

            Thread listenToMulticastThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (true) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            multicastSocket.receive(packet);
                            buffer.flip();
                            buffer.limit(packet.getLength());

                            // Datagrams that arrive before any client has registered are
                            // discarded.
                            if (clientAddress != null) {
                                // Forwards exactly the received bytes, from offset 0 for getLength
                                // bytes: a 1200-byte multicast datagram goes out as a 1200-byte
                                // unicast datagram.
                                DatagramPacket packet2Client = new DatagramPacket(buffer.array(), 0, packet.getLength(), clientAddress);
                                unicastSocket.send(packet2Client);
                            }
                        }
                    } catch (Exception e) {
                        throw new PlatformException("Disconnected From Multicast Or error sending to unicast client", e);
                    }
                }
            });
            listenToMulticastThread.start();
        } catch (IOException ex) {
            // A failure here is only printed; if it comes from the multicast socket, the unicast
            // listener already started keeps running.
            ex.printStackTrace();
        }
    }


    public static void main(String[] args) {

        DOMConfigurator.configure("./log4j.xml");

        // Must run before the relays are created, because each relay's constructor asks
        // SelectNetDriver for the interface.
        SelectNetDriver.getInst(ENBSProperties.instance.getNetworkInterfaceIP());
        MulticastToUnicastModel[] models = createMulticastToUnicastModels(
                ENBSProperties.instance.getUDPMultiCastGroups(),
                ENBSProperties.instance.getUDPUniCastGroups());

        for (MulticastToUnicastModel model : models)
            new EladUDPMulticastToUnicastServer(model);
    }

    /**
     * Endpoints of one relay: the multicast group and port to join, and the local unicast address
     * and port to bind.
     */
    private static class MulticastToUnicastModel {
        private final InetSocketAddress multicastAddress;
        private final InetSocketAddress unicastAddress;

        private MulticastToUnicastModel(InetSocketAddress multicastAddress, InetSocketAddress unicastAddress) {
            this.multicastAddress = multicastAddress;
            this.unicastAddress = unicastAddress;
        }
    }

    // groups are separated by ';', each one given as address/port
    private static MulticastToUnicastModel[] createMulticastToUnicastModels(String multicast, String unicast) {
        // Entries are paired by index: multicast "A/5000;B/5001" with unicast "C/6000;D/6001"
        // gives A:5000 to C:6000 and B:5001 to D:6001.
        final String[] multicastArr = multicast.split(";");
        final String[] unicastArr = unicast.split(";");
        // The array is sized by the unicast list, and each index also reads multicastArr[i]. The
        // multicast list therefore needs at least as many entries, and any extra ones are ignored.
        final MulticastToUnicastModel[] recorders = new MulticastToUnicastModel[unicastArr.length];

        for (int i = 0; i < unicastArr.length; i++) {
            String unicastGroup = unicastArr[i];
            String[] addressAndPort = unicastGroup.split("/");
            String uAddress = addressAndPort[0];
            // Each entry must be an address, a '/', then an integer port.
            int uPort = TypeFormat.parseInt(addressAndPort[1]);

            String multicastGroup = multicastArr[i];
            String[] mAddressAndPort = multicastGroup.split("/");
            String mAddress = mAddressAndPort[0];
            int mPort = TypeFormat.parseInt(mAddressAndPort[1]);

            recorders[i] = new MulticastToUnicastModel(
                    new InetSocketAddress(mAddress, mPort),
                    new InetSocketAddress(uAddress, uPort));
        }

        return recorders;
    }
}
