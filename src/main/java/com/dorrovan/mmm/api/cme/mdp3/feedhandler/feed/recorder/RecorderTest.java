/*
 * Joins one multicast group on the network interface chosen for a given local address and appends
 * every datagram it receives to a recording file under a date-named directory. Each record is a
 * 12-byte header followed by the raw payload bytes. The header holds the System.nanoTime() value
 * at receipt as a long and the payload length as an int. The loop runs until an IOException is
 * thrown, which is printed and ends main.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.recorder;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.utils.BufferedFileWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class RecorderTest
{
    static final String INET_ADDR    = "224.0.31.130";
    static final int    PORT         = 14382;
    private static final String dateAddition = DateUtils.getTimeDate("yyyyMMdd");

    // Note that the address used must be a multicast address.
    public static void main(String[] args) throws UnknownHostException
    {
        BufferedFileWrapper bfw;
        bfw = new BufferedFileWrapper(   dateAddition + "/"  + "MDP3"
                + "RecordingFile." + dateAddition + '_' + INET_ADDR + '_' + PORT + ".rec",true);
        NetworkInterface networkInterface =  SelectNetDriver.getInst("10.226.14.4").getNetworkInterface();
        byte[] buf = new byte[256];
        InetSocketAddress group = new InetSocketAddress(INET_ADDR, PORT);
        // Every datagram is received straight into this buffer's backing array. A datagram longer
        // than 262144 bytes is cut to that length by DatagramPacket.
        ByteBuffer buffer = ByteBuffer.allocate(262144);
        // Per-record header: 8 bytes of nanoTime followed by 4 bytes of payload length. For a
        // 1200-byte datagram it holds the time and then 1200.
        final ByteBuffer packetInfo = ByteBuffer.allocate(8 + 4);

        try
        {
            MulticastSocket clientSocket = new MulticastSocket(PORT);
            clientSocket.joinGroup(group, networkInterface);
            while (true)
            {
                // Reset the position so each packet is written from its start
                buffer.clear();
                DatagramPacket msgPacket = new DatagramPacket(buffer.array(), buffer.capacity());
                clientSocket.receive(msgPacket);
                // Limiting to the received length makes the write below copy only this datagram's
                // bytes and not stale data from the rest of the buffer.
                buffer.limit(msgPacket.getLength());
                packetInfo.clear();
                packetInfo.putLong(System.nanoTime());
                packetInfo.putInt(buffer.limit());
                // Flipping sets the limit to 12 and the position to 0, so the whole header is
                // written before the payload.
                packetInfo.flip();
                bfw.bc.write(packetInfo);
                bfw.bc.write(buffer);

                String msg = new String(buf, 0, buf.length);
                System.out.println("Socket 1 received msg: " + msg);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
