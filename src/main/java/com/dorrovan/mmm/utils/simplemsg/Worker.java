/*
 * Reads length-prefixed messages from one endpoint's channel in a loop and hands each to the
 * callback. Each message is a 4-byte big-endian length followed by that many bytes. One buffer is
 * reused for every message, so the callback must finish with it before returning. On EOF or any
 * error the loop ends. If the callback is a SimpleServer, the endpoint is then removed from its
 * map by id and the channel closed.
 */
package com.dorrovan.mmm.utils.simplemsg;

import com.dorrovan.mmm.utils.simplemsg.impl.SimpleServer;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * this class is used to manage the connection
 */
public class Worker implements Runnable {

    private final static org.apache.log4j.Logger log = Logger.getLogger(Worker.class);

    private final EndPoint endPoint;
    private final MessageCallback callback;

    public Worker(MessageCallback callback, EndPoint endPoint) {
        this.callback = callback;
        this.endPoint = endPoint;
    }

    public void run() {
        SocketChannel agentChannel = null;

        try {
            // Sized for the largest body plus the header: 1,048,576 + 4 bytes.
            ByteBuffer bb = ByteBuffer.allocate(MessageSupport.Template.MAX_MSG_LENGTH + MessageSupport.Template.HLen);


            agentChannel = endPoint.channel;

            while (true) {
                bb.clear();
                // First reads exactly the 4 length bytes, looping because a read may return fewer.
                bb.limit(MessageSupport.Template.HLen);
                long i = 0;
                while (bb.hasRemaining()) {
                    i = agentChannel.read(bb);
                    if (i == -1)
                        break;
                }

                if (i == -1) {
                    log.info("recieved EOF");
                    return;
                }

                // ByteBuffer is big-endian by default, so bytes 00 00 00 06 give a length of 6,
                // and the body then fills positions 4 through 9.
                int len = bb.getInt(0);

                if (len < 0)
                    throw new RuntimeException("invalid message length " + len);

                if (len > MessageSupport.Template.MAX_MSG_LENGTH)
                    throw new RuntimeException("message length exceeded max msg length " + MessageSupport.Template.MAX_MSG_LENGTH);

                int left = len;
                int tries = 0;
                while (left > 0) {
                    // Capping the limit at the message end keeps a read from taking bytes of the
                    // next message.
                    bb.limit(len + MessageSupport.Template.HLen);
                    i = agentChannel.read(bb);
                    tries++;
                    if (i == -1) {
                        log.info("recieved EOF");
                        return;
                    }
                    left -= i;
                }
                // The size passed is the header plus the body; callbacks read by absolute index,
                // with the command byte at index 4.
                callback.onMessage(bb, len + MessageSupport.Template.HLen, endPoint);

            }
        } catch (Exception e) {
            log.error("exception occured ", e);
        } finally {
            // Only SimpleServer callbacks get their endpoint removed and their channel closed
            // here; for other callbacks the channel stays open.
            if (callback instanceof SimpleServer) {
                try {
                    ((SimpleServer) callback).getEndPointsMap().remove(endPoint.id);
                    endPoint.channel.close();
                    log.info("closed end point " + endPoint);
                } catch (Exception e) {
                    log.error("could not close end point" + endPoint, e);
                }
            }
        }
    }



}
