/*
 * Test UDP peer that binds a datagram socket to a fixed local address and port and connects it to
 * a fixed remote address on the same port. Two activities share this one socket: a listener thread
 * that logs the text of each datagram received, and a GlobalTimer task that sends a short text
 * datagram every second. Because the socket is connected, outgoing packets need no destination and
 * only datagrams from the connected peer are received.
 */
package com.dorrovan.mmm.utils.proxy.udp;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class EladTestUDPUnicastClient {
    private static final Logger log = Logger.getLogger(EladTestUDPUnicastClient.class);


    public EladTestUDPUnicastClient() {

        try {
            final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("192.168.170.100", 50099));
            socket.connect(new InetSocketAddress("10.128.81.35", 50099));

            final Thread listenThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // 256 KiB exceeds the largest UDP payload, so no datagram is cut short;
                        // one backing array is reused for every receive.
                        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);

                        while (true) {
                            buffer.clear();
                            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                            socket.receive(packet);
                            // receive fills the array directly and leaves the buffer position at
                            // 0, so flip followed by limit(getLength) marks exactly the received
                            // bytes as valid.
                            buffer.flip();
                            buffer.limit(packet.getLength());
                            // The bytes are decoded with the platform default charset.
                            log.error("recieved packet: " + new String(buffer.array(), 0, packet.getLength()));
                        }
                    } catch (Exception e) {
                        // A receive error ends only the listener thread; the timer keeps sending.
                        throw new PlatformException("Disconnected", e);
                    }
                }
            });
            listenThread.start();

            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    try {
                        byte[] bytes = "Hey dude!".getBytes();
                        DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
                        // Send errors are only printed, so the task keeps firing every second.
                        socket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 1000);

        } catch (IOException ex) {
            // If binding or connecting fails, neither the listener nor the timer is started.
            ex.printStackTrace();
        }
    }


    public static void main(String[] args) {
        DOMConfigurator.configure("./log4j.xml");

        new EladTestUDPUnicastClient();
    }
}
