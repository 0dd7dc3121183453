package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacket;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Parser for ICE feed packets.
 */
public class ICEPacketParser {
	
    protected static final Logger log = Logger.getLogger(ICEPacketParser.class);

    private static final int READ_ATTEMPTS = 5;  // How many times to retry read when number of bytes is less than expected

    /**
     * Reused buffer for message headers (3 bytes)
     */
    private ByteBufferWrapper msgHeader = new ByteBufferWrapper(3);

    private final ICEPacketHeaderParser headerParser = new ICEPacketHeaderParser();

    /**
     * Reads the packet header; returns false if it could not be read.
     *
     * @return
     * @throws IOException
     */
    public boolean readHeader(final InputStream stream, ICEPacket packet) throws IOException {
        if (!headerParser.read(stream, packet.header)) {
            log.error("Header was null - skipping");
            return false;
        }

        return true;
    }

    /**
     * Gets next message from datagram package.
     * Returns NULL if error occurs.
     */
    public ICEMulticastMessage readNextMessage(final InputStream stream, final Map<ICEMessageTypes, ICEMulticastMessage> messagesMap) throws IOException {
        //msg header
        msgHeader.bb.clear();

        //read header bytes
        final int headerBytesRead = stream.read(msgHeader.ba);
        if(headerBytesRead == 3) {

            // Header layout: 1 byte type, then a 2-byte length, 3 bytes in all.
            final char type = (char)msgHeader.bb.get(); //will return a char representing the byte (1 byte)
            final ICEMessageTypes msgType = ICEMessageTypes.getByType(type);

            final short length = msgHeader.bb.getShort();
            // A negative short, from a length field above 32767, is rejected here along with zero
            // and over 30000.
            if(length <= ICEMessageTypes.MAX_MESSAGE_BODY_LENGTH && length > 0) {
                //read body
                final ByteBufferWrapper msgBody = new ByteBufferWrapper(length);
                msgBody.bb.clear();
                final int bodyBytesRead = readFromChannel(stream, msgBody.ba, length);
                if(bodyBytesRead == length) {
                    //no error
                    ICEMulticastMessage msg = messagesMap.get(msgType);
                    if (msg == null) {
                    	msg = ICEMessageUtil.getMCMessageByType(msgType, length);
                        messagesMap.put(msgType, msg);
                    }
                    if (msg != null) {
                        msg.deSerialize(msgBody.bb);
                    }

                    // May be null when the type has no known message class; the body is still
                    // consumed.
                    return msg;
                }
                else {
                    log.error("Error getting next message - body length: " + length + " , bodyBytesRead: " + bodyBytesRead );
                }
            }
            else {
                log.error("Error getting next message - body length: " + length + " , max body length: " + ICEMessageTypes.MAX_MESSAGE_BODY_LENGTH);

            }
        }
        else {
            log.error("Error getting next message - header length read: " + headerBytesRead + " , actual header length: " + 3);
        }
        return null;
    }

    /**
     * Reads bytesToRead bytes from the stream to buffer.
     * Retries for READ_ATTEMPTS times if number of bytes read is < expected
     *
     * @param channel
     * @param buffer
     * @param bytesToRead
     * @return
     * @throws IOException
     */
    private static int readFromChannel(final InputStream channel, final byte[] buffer, final int bytesToRead) throws IOException {

        int readBytes = 0;
        int attempt = 0;
        
        // Retries at most READ_ATTEMPTS short reads, but keeps going while nothing at all has been
        // read; only end-of-stream breaks early.
        while ((attempt < READ_ATTEMPTS || readBytes == 0) && readBytes < bytesToRead) {
            final int read = channel.read(buffer, readBytes, bytesToRead - readBytes);
            if (read < 0) {
                break;
            }
            readBytes += read;
            attempt++;
        }
        
        // May be less than bytesToRead; the caller compares it to decide success.
        return readBytes;
    }
}
