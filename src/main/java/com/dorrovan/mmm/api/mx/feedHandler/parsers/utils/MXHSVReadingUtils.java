/*
 * Reads feed headers and bodies from a ByteChannel and defines the framing constants (STX, ETX,
 * header and maximum packet length) that the stream reader also uses. Every bulk read goes through
 * readFromChannel, which limits the buffer to the requested size, retries a bounded number of
 * times and flips the buffer, so callers decode exactly the bytes read. Byte scanning reuses one
 * static one-byte buffer. Size and alignment mismatches are logged and dispatched as recoverable
 * platform messages.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.utils;

import com.google.common.base.Charsets;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import org.apache.log4j.Logger;

public class MXHSVReadingUtils {
    private static final Logger log = Logger.getLogger(MXHSVReadingUtils.class);
    /**
     * Only assigned here, so the header and body size checks in this class always report.
     */
    private static boolean reportErrors = true;
    /**
     * The one-byte scratch buffer is shared by every readUntil call.
     */
    private static ByteBufferWrapper alignBuffer = new ByteBufferWrapper(1);
    private static final int READ_ATTEMPTS = 5;

    public static final char BLANK = ' ';
    public static final byte STX = 2;
    public static final byte ETX = 3;
    public static final int HEADER_LENGTH = 11;
    public static final int MAX_PACKET_LENGTH = 1000;

    /**
     * The count includes the aligner byte, so anything but 1 is reported, including -1 at end of
     * stream.
     */
    public static void alignTo(final ByteChannel channel, final byte aligner, final boolean reportErrors) throws IOException {
        int readBytes = readUntil(channel, aligner);
        if (reportErrors && readBytes != 1)
            reportMisalignment(readBytes, aligner);
    }

    public static int readUntil(ByteChannel channel, byte lookingFor) throws IOException {
        return readUntil(channel, lookingFor, MAX_PACKET_LENGTH);
    }

    /**
     * Unlike the stream reader, it returns -1 at end of stream instead of throwing, and it stops
     * after the target byte or after maxBytesToRead + 1 bytes.
     */
    public static int readUntil(ByteChannel channel, final byte lookingFor, final int maxBytesToRead) throws IOException {
        int readBytes = 0;
        do{
            alignBuffer.bb.clear();
            int read = readFromChannel(channel, alignBuffer.bb, 1);
            if (read < 0)
                return -1;
            readBytes+=read;
        } while (alignBuffer.ba[0] != lookingFor && readBytes <= maxBytesToRead);
        return readBytes;
    }

    /**
     * The buffer must hold at least HEADER_LENGTH bytes; after the flip only the bytes actually
     * read are decoded.
     */
    public static String readNextMsgHeader(ByteChannel channel, ByteBuffer msgHeader) throws IOException {
        int readChars = readFromChannel(channel, msgHeader, HEADER_LENGTH);
        if (reportErrors && readChars != HEADER_LENGTH)
            reportErrorOnHeaderSize(readChars, HEADER_LENGTH);
        return Charsets.UTF_8.decode(msgHeader).toString();
    }

    /**
     * The body buffer is reused for the group read, which clears it, so the fixed part must be
     * decoded first. The trailing ETX is not consumed here.
     */
    public static String readMsgBody(ByteChannel channel, MXHSVMessageType msgType, ByteBuffer msgBodyBuffer) throws IOException {
        int expectedMsgLength = msgType.getMessageFixedLength();
        int readBytes = readFromChannel(channel, msgBodyBuffer, expectedMsgLength);
        String msgString = Charsets.UTF_8.decode(msgBodyBuffer).toString();
        if (msgType.isMsgLengthDynamic()) {
            int levels = msgType.getParser().getGroups(msgString);
            int dynamicLength = levels * msgType.getMessageDynamicLength();
            expectedMsgLength += dynamicLength;
            readBytes+=readFromChannel(channel, msgBodyBuffer, dynamicLength);
            msgString += Charsets.UTF_8.decode(msgBodyBuffer).toString();
        }
        if (reportErrors && readBytes != expectedMsgLength)
            reportErrorOnMessageSize(readBytes, expectedMsgLength);
        return msgString;
    }

    // reading until bytesToRead bytes were read or the read attempts run out
    private static int readFromChannel(ByteChannel channel, ByteBuffer buffer, final int bytesToRead) throws IOException {
        if (bytesToRead < 0 || bytesToRead > buffer.capacity())
            throw new IOException("MXHSV : Requested read of " + bytesToRead + " bytes exceeds buffer capacity of " + buffer.capacity() + '.');
        buffer.clear();
        // The limit stops the channel from filling more than bytesToRead bytes.
        buffer.limit(bytesToRead);
        int readBytes = 0;
        // The loop makes at least READ_ATTEMPTS reads and keeps reading while nothing has arrived,
        // each read continuing at the buffer's position.
        for (int i = 0; (i < READ_ATTEMPTS || readBytes == 0) && readBytes < bytesToRead; readBytes += channel.read(buffer), i++){

        }
        // After the flip the position is 0 and the limit is the number of bytes read, ready for
        // decoding.
        buffer.flip();
        return readBytes;
    }

    private static void reportErrorOnHeaderSize(final int headerActualSize, final int headerExpectedSize) {
        // A size of -1 reports a disconnect; any other value reports both sizes.
        String errMsg = (headerActualSize == -1 ? "MXHSV : EOF - Disconnected" : "MXHSV : Header SIZE is less than expected. Size was : " + headerActualSize + ", Expected : " + headerExpectedSize + '.');
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }

    private static void reportErrorOnMessageSize(final int messageActualSize, final int messageExpectedSize) {
        String errMsg = (messageActualSize == -1 ? "MXHSV : EOF - Disconnected" : "MXHSV : Message SIZE is less than expected. Size was : " + messageActualSize + ", Expected : " + messageExpectedSize + '.');
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }

    private static void reportMisalignment(final int readBytes, final int searchingFor) {
        String errMsg = "MXHSV : Message misaligned. Read " + readBytes + " bytes before encountering " + searchingFor;
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }
}
