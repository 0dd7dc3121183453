/*
 * Test UDP server that binds one datagram socket to a fixed local address and port. On a
 * background thread it logs the text of each received datagram and answers it with a fixed text
 * reply. The reply goes to the source address and port of the packet just received. The socket is
 * not connected, so datagrams from any sender are accepted.
 */
package com.dorrovan.mmm.utils.proxy.udp;

import com.dalrolio.capital.model.exception.PlatformException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class EladTestUDPUnicastServer {
    private static final Logger log = Logger.getLogger(EladTestUDPUnicastServer.class);


    public EladTestUDPUnicastServer() {

        try {
            final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("192.168.170.100", 42099));

            final Thread listenThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // One backing array is reused for every receive; only bytes 0 to getLength
                        // of each packet are valid.
                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (true) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            socket.receive(packet);
                            buffer.flip();
                            buffer.limit(packet.getLength());
                            log.error("recieved packet: " + new String(buffer.array(), 0, packet.getLength()));

                            // reply to the sender of the received packet
                            try {
                                byte[] bytes = "Hey, I'm the server dude!".getBytes();
                                // The reply's destination comes from the received packet, which
                                // receive fills with the sender; each reply goes out before the
                                // next receive, so replies follow arrival order.
                                DatagramPacket packet2 = new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort());
                                socket.send(packet2);
                            } catch (IOException e) {
                                // A failed reply is printed and skipped, and the loop goes on
                                // receiving.
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // A receive failure ends the thread, and nothing restarts it.
                        throw new PlatformException("Disconnected", e);
                    }
                }
            });
            listenThread.start();

        } catch (IOException ex) {
            // If binding fails, this is printed and no thread is started.
            ex.printStackTrace();
        }
    }


    public static void main(String[] args) {
        DOMConfigurator.configure("./log4j.xml");

        new EladTestUDPUnicastServer();
    }
}
