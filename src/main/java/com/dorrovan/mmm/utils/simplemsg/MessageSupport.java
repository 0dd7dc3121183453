package com.dorrovan.mmm.utils.simplemsg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * base class for sending and reading message commands
 */
public abstract class MessageSupport {

    public static class Template {
        /**
         * Largest allowed message body, 1,048,576 bytes, not counting the length header.
         */
        public static final int MAX_MSG_LENGTH = 0x100000; //1M

        /**
         * bytes used to represent message length
         */
        public static final int HLen = Integer.SIZE / Byte.SIZE;
        /**
         * bytes used to encode the command character
         */
        public static final int HCmd = 1;

        /**
         * index of first eq field
         */
        public static final int ELen = 10;
    }

    //bb is BigEndian of bytes

    /**
     * send a buffer on the channel
     *
     * @param channel - the connection instance
     * @param bb      the buffer
     * @return send information or an exception is thrown
     */
    protected boolean send(SocketChannel channel, ByteBuffer bb) {
        try {
            int i = channel.write(bb);
            // A single write may send only part of the buffer, and then this returns false instead
            // of retrying.
            return i == bb.limit() - bb.position();
        } catch (IOException ex) {
            // The "IO" at the start of this message is what AbstractClient checks for before
            // reconnecting.
            throw new RuntimeException("IO error sending.", ex);
        } catch (Exception ex) {
            throw new RuntimeException("error sending.", ex);
        }
    }

    /**
     * send part of a buffer on the channel
     *
     * @param channel      - the connection instance
     * @param bb           - the buffer
     * @param position     - position in buffer
     * @param limit        - limit of buffer
     * @return  -returns send information or an exception is thrown
     */
    protected boolean send(SocketChannel channel, ByteBuffer bb, int position, int limit) {
        try {
            // The position must be set before the limit: a limit below the current position would
            // move the position back.
            bb.position(position);
            bb.limit(limit);
            return send(channel, bb);
        } catch (Exception ex) {
            throw new RuntimeException("error sending.", ex);
        }
    }

    /**
     * returns a byte buffer command
     *
     * @param bb - buffer
     * @return the command or an exception is set to -1
     */
    public static byte command(ByteBuffer bb) {
        try {
            // Absolute get, so the buffer's position is unchanged. A buffer of 4 bytes or fewer
            // gives -1.
            return bb.get(Template.HLen);
        } catch (Exception e) {

            return -1;
        }
    }
}
