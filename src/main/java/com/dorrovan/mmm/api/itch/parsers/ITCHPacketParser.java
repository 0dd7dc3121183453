/*
 * Reads ITCH packets from a blocking stream. readHeader fills a packet's header, then
 * readNextMessage reads one length-prefixed message body and decodes it into a message object
 * cached per message type. The caller owns the cache map and passes it on every call.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.packets.ITCHPacket;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

public class ITCHPacketParser {

    protected static final Logger log = Logger.getLogger(ITCHPacketParser.class);

    private static final int READ_ATTEMPTS = 5;

    /**
     * Holds the two-byte length prefix; reused by every readNextMessage call.
     */
    private ByteBufferWrapper msgLength = new ByteBufferWrapper(2);
    private final ITCHPacketHeaderParser headerParser = new ITCHPacketHeaderParser();

    public boolean readHeader(InputStream channel, ITCHPacket pack) throws IOException {
        // Returns false both at the end of the stream and on a partial header.
        if (!headerParser.read(channel, pack.header)) {
            log.error("Header was null - skipping");
            return false;
        }
        return true;
    }

    /**
     * Returns null on a short read, an out-of-range length or an unknown type; otherwise it
     * returns the cached instance for its type, which the next message of that type overwrites.
     */
    public ITCHMessage readNextMessage(InputStream channel, Map<ITCHMessageTypes, ITCHMessage> messagesMap) throws IOException {
        msgLength.bb.clear();
        int readBytes = readFromChannel(channel, msgLength.ba, 2);
        // The length prefix is read until both bytes have arrived or the stream ends.
        if(readBytes == 2){
            short bodyLength = msgLength.bb.getShort();
            // The length is read as a signed short, so a prefix above 32767 comes out negative and
            // is rejected together with zero.
            if (bodyLength > ITCHMessageTypes.MAX_MESSAGE_BODY_LENGTH || bodyLength <= 0 ){
                log.error("Error getting next message - body length: " + bodyLength + " , max body length: " + ITCHMessageTypes.MAX_MESSAGE_BODY_LENGTH);
                return null;
            }
            ByteBufferWrapper msgBody = new ByteBufferWrapper(bodyLength);
            msgBody.bb.clear();
            readBytes = readFromChannel(channel, msgBody.ba, bodyLength);
            if (readBytes != bodyLength){
                log.error("Error getting next message - message length: " + bodyLength + " , bodyBytesRead: " + readBytes);
                return null;
            }
            // The first body byte is the type; deSerialize gets the buffer positioned just after
            // it.
            char msgType = (char) msgBody.bb.get();
            ITCHMessageTypes messageType = ITCHMessageTypes.getByType(msgType);
            ITCHMessage message = messagesMap.get(messageType);
            // An instance is created on first use of a type and stored; if none comes back, null
            // is stored and returned.
            if (message == null) {
                message = ITCHMessageUtil.getITCHMsgByType(messageType);
                messagesMap.put(messageType, message);
            }
            if (message != null) {
                message.deSerialize(msgBody.bb);
            }
            return message;
        }else{
            log.error("Error getting next message - header length read: " + readBytes + " , actual header length: " + 2);
        }
        return null;
    }

    /**
     * Loops until len bytes are read or the stream ends. A short count comes back only when the
     * stream ends first.
     */
    private static int readFromChannel(InputStream channel, byte[] byteArr, int len) throws IOException {
        int actualRead = 0;
        for (int i=0; actualRead < len; i++) {
            // continue filling the buffer after the bytes already read
            int read = channel.read(byteArr, actualRead, len - actualRead);
            if (read < 0)
                break;
            actualRead += read;
        }
        return actualRead;
    }
}
