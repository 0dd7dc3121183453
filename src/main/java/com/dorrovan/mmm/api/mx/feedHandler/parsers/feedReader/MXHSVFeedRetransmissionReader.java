/*
 * Reads one framed message per call from a TCP byte channel: skip to STX, read the header, take
 * the message type from it, read the body sized by that type, skip to ETX, then build the message
 * with the sequence number parsed from the header.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVReadingUtils;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Reads messages from the TCP retransmission channel.
 */
public class MXHSVFeedRetransmissionReader implements MXHSVFeedReader {
    private final ByteChannel channel;
    /**
     * Header and body buffers are allocated once and reused on every call, so one reader serves
     * one thread at a time.
     */
    private final ByteBufferWrapper msgHeader = new ByteBufferWrapper(MXHSVReadingUtils.HEADER_LENGTH);
    private final ByteBufferWrapper msgBody = new ByteBufferWrapper(MXHSVReadingUtils.MAX_PACKET_LENGTH);

    public MXHSVFeedRetransmissionReader(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public MXHSVMessage readMessage(boolean reportErrors) throws IOException {
        MXHSVReadingUtils.alignTo(channel, MXHSVReadingUtils.STX, reportErrors);
        String header = MXHSVReadingUtils.readNextMsgHeader(channel, msgHeader.bb);
        // The header is the sequence number followed by the type code, which lies between
        // SEQ_NUM_LENGTH and HEADER_LENGTH.
        MXHSVMessageType msgType = MXHSVMessageType.getByType(header.substring(MXHSVMessage.SEQ_NUM_LENGTH, MXHSVMessage.HEADER_LENGTH));
        String body = MXHSVReadingUtils.readMsgBody(channel, msgType, msgBody.bb);
        MXHSVReadingUtils.alignTo(channel, MXHSVReadingUtils.ETX, reportErrors);
        // Integer.parseInt throws NumberFormatException if the sequence characters are not a
        // decimal number.
        return new MXHSVMessage(Integer.parseInt(header.substring(0, MXHSVMessage.SEQ_NUM_LENGTH)), msgType, body);
    }
}
