/*
 * Reads feed messages from an InputStream one frame at a time. readMessage skips to an STX byte,
 * reads the fixed-size header into a static buffer reused by every call, takes the sequence number
 * and type from it, and hands the type to readMsgBody. readMsgBody reads the fixed part, then any
 * repeated groups the type's parser counts, then skips to the ETX. Byte scanning goes one byte per
 * read through readUntil, and bulk reads go through the bounded retry loop in readFromStream. Size
 * and alignment problems are logged and dispatched as recoverable platform messages only when
 * reporting is on.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.utils;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class MXHSVMulticastReadingUtils {
    private static final Logger log = Logger.getLogger(MXHSVMulticastReadingUtils.class);
    /**
     * Number of read calls readFromStream makes before it settles for a short read.
     */
    private static final int READ_ATTEMPTS = 5;
    /**
     * One header buffer for the whole class; each readMsgHeader call writes into its backing array
     * from index 0 and decodes the whole array.
     */
    private static ByteBufferWrapper msgHeader = new ByteBufferWrapper(MXHSVReadingUtils.HEADER_LENGTH);
    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * Returns a message built from the header's sequence number and type and the body text; it
     * throws EOFException when the stream ends while scanning for a frame byte.
     */
    public static MXHSVMessage readMessage(InputStream stream, boolean reportErrors) throws IOException {
        // Keeps skipping until an STX is found within the packet length; with reporting on, any
        // bytes that came before it are reported.
        while (!alignTo(stream, MXHSVReadingUtils.STX, reportErrors)){

        }
        String header = readMsgHeader(stream, msgHeader.bb, reportErrors);
        // Header layout is nine sequence digits then a two-character type, e.g. "000001234AB"
        // gives sequence 1234 and type "AB"; a non-digit makes parseInt throw
        // NumberFormatException.
        Integer seqNumber = Integer.parseInt(header.substring(0, 9));
        MXHSVMessageType msgType = MXHSVMessageType.getByType(header.substring(9, 11));
        String body = readMsgBody(stream, msgType, reportErrors);
        return new MXHSVMessage(seqNumber, msgType, body);
    }

    /**
     * The count from readUntil includes the aligner byte, so 1 means the next byte was already the
     * aligner. It returns false only when reporting is on and the aligner was not found within
     * MAX_PACKET_LENGTH + 1 bytes; without reporting it always returns true.
     */
    private static boolean alignTo(InputStream stream, final byte aligner, final boolean report) throws IOException {
        int readBytes = readUntil(stream, aligner);
        if (report && readBytes != 1){
            reportMisalignment(readBytes, aligner);
            return readBytes <= MXHSVReadingUtils.MAX_PACKET_LENGTH;
        }
        return true;
    }

    /**
     * Reads one byte per call into the buffer's array until the byte just stored equals lookingFor
     * or the array is full, and returns the count including that byte.
     */
    private static int readUntil(InputStream stream, ByteBuffer buffer, final byte lookingFor) throws IOException {
        int readBytes = 0;
        do{
            readBytes += stream.read(buffer.array(), readBytes, 1);
        } while (buffer.array()[readBytes - 1] != lookingFor && readBytes < buffer.array().length);
        return readBytes;
    }

    private static int readUntil(InputStream stream, byte lookingFor) throws IOException {
        return readUntil(stream, lookingFor, MXHSVReadingUtils.MAX_PACKET_LENGTH);
    }

    /**
     * Allocates a fresh one-byte buffer per call and stops after the target byte or after
     * maxBytesToRead + 1 bytes. Every byte read, the target included, is decoded and collected,
     * and end of stream throws EOFException.
     */
    private static int readUntil(InputStream stream, final byte lookingFor, final int maxBytesToRead) throws IOException {
        final ByteBufferWrapper alignBuffer = new ByteBufferWrapper(1);
        int readBytes = 0;
        String trash = "";
        do{
            alignBuffer.bb.clear();
            int n = readFromStream(stream, alignBuffer.bb, 1);
            if (n < 0)
                throw new EOFException("MXHSV : EOF - Disconnected");
            readBytes+= n;
            trash += new String(alignBuffer.ba, charset);
        } while (alignBuffer.ba[0] != lookingFor && readBytes <= maxBytesToRead);
        // The collected text ends with the target byte, so a length above 1 means at least one
        // byte was skipped before it.
        if (trash.length()>1)
            log.info("Trash: " + trash);
        return readBytes;
    }

    /**
     * The size check needs reporting on; the returned string is always the full HEADER_LENGTH
     * array, whatever the read count was.
     */
    private static String readMsgHeader(InputStream stream, ByteBuffer msgHeader, boolean reportErrors) throws IOException {
        int readChars = readFromStream(stream, msgHeader, MXHSVReadingUtils.HEADER_LENGTH);
        if (readChars != MXHSVReadingUtils.HEADER_LENGTH && reportErrors)
            reportErrorOnHeaderSize(readChars, MXHSVReadingUtils.HEADER_LENGTH);
        return new String(msgHeader.array(), charset);
    }

    /**
     * A fixed length of 0 marks a type with no known layout: the body is read up to ETX, and
     * reporting is turned off for the rest of this call. Known types read exactly their fixed
     * length and then skip to ETX.
     */
    private static String readMsgBody(InputStream stream, MXHSVMessageType msgType, boolean reportErrors) throws IOException {
        ByteBufferWrapper msgBody = new ByteBufferWrapper(MXHSVReadingUtils.MAX_PACKET_LENGTH);
        int expectedMsgLength = msgType.getMessageFixedLength(), readBytes;
        if (expectedMsgLength != 0)
            readBytes = readFromStream(stream, msgBody.bb, expectedMsgLength);
        else {// not standard message
            // The count includes the ETX byte, so subtracting 1 drops it from the body text.
            readBytes = readUntil(stream, msgBody.bb, MXHSVReadingUtils.ETX) - 1;
            log.info("Reading unknown message"); reportErrors = false;
        }
        String msgString = new String(msgBody.ba, charset).substring(0, readBytes);
        // For a dynamic type the parser counts the groups in the fixed part, and each group adds
        // getMessageDynamicLength bytes. For example, a fixed length of 50 with 3 groups of 20
        // expects 110 bytes in all. The groups are read into a fresh buffer and appended.
        if (msgType.isMsgLengthDynamic()) {
            msgBody = new ByteBufferWrapper(MXHSVReadingUtils.MAX_PACKET_LENGTH);
            int levels = msgType.getParser().getGroups(msgString);
            int dynamicLength = levels * msgType.getMessageDynamicLength();
            expectedMsgLength += dynamicLength;
            int newlyReadBytes = readFromStream(stream, msgBody.bb, dynamicLength);
            readBytes += newlyReadBytes;
            msgString += new String(msgBody.ba, charset).substring(0, newlyReadBytes);
        }
        if (reportErrors && readBytes != expectedMsgLength)
            reportErrorOnMessageSize(readBytes, expectedMsgLength);
        // Only known types still have their ETX unread; the unknown path consumed it in readUntil.
        // The alignment result is not used here.
        if (expectedMsgLength != 0)
            alignTo(stream, MXHSVReadingUtils.ETX, reportErrors);
        return msgString;
    }

    // reading until bytesToRead bytes were read or the read attempts run out
    private static int readFromStream(InputStream stream, ByteBuffer buffer, int bytesToRead) throws IOException {
        // Reads always land at index 0 of the backing array, whatever the buffer's position is, so
        // the check is against the whole array length.
        if (bytesToRead < 0 || bytesToRead > buffer.array().length)
            throw new IOException("MXHSV : Requested read of " + bytesToRead + " bytes exceeds buffer capacity of " + buffer.array().length + '.');
        int readBytes = 0;
        // Retries at least READ_ATTEMPTS times, and keeps going while nothing has been read; each
        // read continues after the bytes already read and asks only for the rest.
        for (int i = 0, n; (i < READ_ATTEMPTS || readBytes == 0) && readBytes < bytesToRead; readBytes += n, i++){
            // Each call asks only for the bytes still missing and writes them after those already
            // read. A return of 0 uses up an attempt, and the loop keeps going while nothing has
            // been read at all.
            n = stream.read(buffer.array(), readBytes, bytesToRead - readBytes);
            // End of stream yields -1 only when no byte arrived; otherwise the partial count is
            // returned.
            if (n < 0)
                return readBytes == 0 ? -1 : readBytes;
        }
        return readBytes;
    }

    /**
     * A size of -1 reports a disconnect; any other mismatch reports both sizes.
     */
    private static void reportErrorOnHeaderSize(final int headerActualSize, final int headerExpectedSize) {
        String errMsg = (headerActualSize == -1 ? "MXHSV : EOF - Disconnected" : "MXHSV : Header SIZE is different than expected. Size was : " + headerActualSize + ", Expected : " + headerExpectedSize + '.');
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }

    private static void reportErrorOnMessageSize(final int messageActualSize, final int messageExpectedSize) {
        String errMsg = (messageActualSize == -1 ? "MXHSV : EOF - Disconnected" : "MXHSV : Message SIZE is different than expected. Size was : " + messageActualSize + ", Expected : " + messageExpectedSize + '.');
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }

    /**
     * The target byte is printed as its numeric value, e.g. 2 for STX or 3 for ETX.
     */
    private static void reportMisalignment(final int readBytes, final int searchingFor) {
        final String errMsg = "MXHSV Multicast: Message misaligned. Read " + readBytes + " bytes before encountering " + searchingFor;
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }
}
