package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.unicast;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;

/**
 * An {@code UnicastInputStream} enables the reading of bytes from a {@link DatagramSocket} as an {@link InputStream} object/
 *
 */
public class UnicastInputStream extends InputStream {
    private static final int BUFFER_SIZE = 256 * 1024;
    private DatagramSocket socket;
    private ByteBuffer buffer;

    /**
     * Constructs an {@code UnicastInputStream} object with a default
     * buffer size.
     *
     * @param socket the channel from which the data should be read.
     */
    public UnicastInputStream(DatagramSocket socket) {
        this(socket, BUFFER_SIZE);
    }

    /**
     * Constructs an {@code UnicastInputStream} object with the given
     * buffer size.
     * 
     * @param socket the channel from which the data should be read.
     * @param bufferSize the size of the underlying buffer
     */
    public UnicastInputStream(DatagramSocket socket, int bufferSize) {
        this.socket = socket;
        this.buffer = ByteBuffer.allocate(bufferSize);
        // Flipping the empty buffer sets limit to zero, so the first read sees no remaining bytes
        // and receives a datagram.
        this.buffer.flip();
    }

    @Override
    public int read() throws IOException {
        // A closed socket reads as end of stream, even if bytes of the last datagram are still
        // buffered.
        if (socket.isClosed()) {
            return -1;
        }
        
        // refill the buffer with the next datagram once it has been consumed
        if (!buffer.hasRemaining()) {
            buffer.clear();
            // A datagram longer than the buffer capacity (256 KB by default) is truncated by the
            // socket, and the rest is lost.
            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
            socket.receive(packet);
            
            buffer.flip();
            // The limit is set to the received length so only the bytes of this datagram are
            // returned; an empty datagram leaves nothing remaining, and the get below then throws.
            buffer.limit(packet.getLength());
        }
        
        // Masking keeps the result in 0..255, so a byte value of 0xFF is not mistaken for end of
        // stream (-1).
        return buffer.get() & 0xFF;
    }
}
