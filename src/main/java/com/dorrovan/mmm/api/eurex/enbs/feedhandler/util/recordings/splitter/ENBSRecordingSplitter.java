/*
 * Splits a recording file into one output file per source address and port. split reads the input
 * as a run of records. Each record is a text header ending in the marker, then a payload of the
 * size the header gives, then one extra byte. Each payload is appended to the output whose key is
 * the header's source IP and port joined by an underscore. Outputs are opened by
 * createSplitChannel up front, or on first use when splitAll is set, and kept in filez until split
 * flushes and closes them at the end.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.recordings.splitter;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.utils.BufferedFileWrapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javolution.text.TypeFormat;

public class ENBSRecordingSplitter {


    /**
     * Cursor over a header byte array for extractNextField: offset is where the next field starts
     * and moves past each delimiter read.
     */
    private static class RecordInput
    {
        byte[] recordBA;
        int offset;

        private RecordInput(byte[] recordBA, int offset) {
            this.recordBA = recordBA;
            this.offset = offset;
        }
    }

    public static final String FNX_HEADER_END = "*M*E*T*A*E*N*D*";
    public static final byte DLIM = '/';
    private final String filename;
    private final boolean splitAll;
    
    /**
     * Output files by "ip_port" key; when splitAll is false only these keys are kept, and split
     * closes every entry in its finally block.
     */
    private final Map<String, BufferedFileWrapper>  filez = new HashMap<String, BufferedFileWrapper>();


    public ENBSRecordingSplitter(String filename, boolean splitAll) {
        this.filename = filename;
        this.splitAll = splitAll;
    }

    public BufferedFileWrapper createSplitChannel(String key) {
        // The key goes in front of the extension, e.g. "rec.play" with key "a_1" becomes
        // "rec_a_1.play".
        final String ourFileName = filename.replace(".play",'_'+key+".play");
        BufferedFileWrapper bfw = new BufferedFileWrapper(ourFileName,false);
        filez.put(key, bfw);
        return bfw;
    }

    /**
     * Returns null for an unregistered key unless splitAll is set, in which case a new output file
     * is created and registered; split drops a record whose channel is null.
     */
    private WritableByteChannel retrieveChannel(final String key) {
        BufferedFileWrapper bfw = filez.get(key);
        if (bfw == null) {
            if (!splitAll)
                return null;
            bfw = createSplitChannel(key);
        }

        return bfw.bc;
    }

    public void split() throws IOException {
        ReadableByteChannel bc = new BufferedByteChannel(new FileInputStream(filename).getChannel());

        // Payload buffer; a header size above 256 KiB makes limit throw IllegalArgumentException.
        final ByteBuffer msg = ByteBuffer.allocate(256*1024);
        // The header, marker included, must fit in 1024 bytes; if no marker appears by then,
        // raising the limit throws.
        final ByteBuffer fnxHeader = ByteBuffer.allocate(1024);

        try
        {

            while(bc.isOpen())
            {
                fnxHeader.clear();
                // The first read has a limit of 80 bytes, then the limit grows one byte per pass,
                // so the marker test runs on each new last byte until the header's last 15 bytes
                // match.
                int i=80;
                while (true) // getting fnx to the 80
                {
                    fnxHeader.limit(i);
                    if (bc.read(fnxHeader) == -1) // end of the recording
                        return;

                    if (i > 79) {
                    // The marker is 15 characters, compared with the header's last 15 bytes.
                    final String last15Bytes = new String(fnxHeader.array(),fnxHeader.position()-15,15);
                        if (FNX_HEADER_END.equals(last15Bytes))
                        {
                            // Header fields are '/'-separated: the first two are skipped, then
                            // come payload size, source IP and source port.
                            RecordInput ri = new RecordInput(fnxHeader.array(), 0);
                            extractNextField(ri);
                            extractNextField(ri);
                            final String msgSizeStr = extractNextField(ri);
                            final String sourceIP = extractNextField(ri);
                            final String sourcePort = extractNextField(ri);

                            msg.clear();
                            // Limiting to the parsed size bounds the read to one payload;
                            // TypeFormat.parseInt throws on a non-numeric size field.
                            msg.limit(TypeFormat.parseInt(msgSizeStr));
                            bc.read(msg);

                            final WritableByteChannel msgChannel = retrieveChannel(sourceIP + '_' + sourcePort);

                            if (msgChannel != null) {
                                // flip sets the limit to the bytes read, so only the payload is
                                // written.
                                msg.flip();
                                msgChannel.write(msg);
                            }

                            // check if we have another newline here
                            fnxHeader.clear();
                            fnxHeader.limit(1);
                            // Consumes one byte after the payload, so the next header is read from
                            // the byte after it.
                            bc.read(fnxHeader);
                            // Back to the outer loop, which starts the next header in an empty
                            // buffer; the loop ends only when a header read returns -1.
                            break;
                        }
                    }
                    i++;
                }
            }

        }
        finally {
            try
            {
                // The input is closed first, then each output is flushed before its file channel
                // is closed so buffered bytes reach the file; each failure is swallowed so the
                // rest still close.
                bc.close();

            }
            catch (Exception e) {}
            for (BufferedFileWrapper bfw : filez.values())
            {
                try
                {
                    bfw.bc.flush();
                }
                catch (Exception e) {}
                try
                {
                    bfw.fc.close();
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Splits the file named in the ENBS properties, keeping only the six registered address_port
     * streams since splitAll is false; the finish line prints even if split throws.
     */
    public static void main(String[] args) throws IOException {
        try {
        final String filename = ENBSProperties.instance.getEnBSRecordingSplitterFilename();
        ENBSRecordingSplitter splitter = new ENBSRecordingSplitter(filename, false);
        splitter.createSplitChannel("224.0.29.204_50001");
        splitter.createSplitChannel("224.0.29.205_50000");
        splitter.createSplitChannel("224.0.29.255_50099");
        splitter.createSplitChannel("224.0.30.204_50001");
        splitter.createSplitChannel("224.0.30.205_50000");
        splitter.createSplitChannel("224.0.30.255_50099");

        splitter.split();
        }
        finally {
            System.out.println(new Date() + " - Finished!");
        }
    }

    /**
     * Returns the bytes from offset up to the next '/' or the array end and moves offset one past
     * the delimiter; for "a/12/x" from offset 0, calls return "a", then "12" (indexes 2 to 3,
     * offset then 5), then "x".
     */
    private static String extractNextField(RecordInput ri) {
        final byte[] recordBA = ri.recordBA;
        final int length = recordBA.length;
        int i = ri.offset;
        final int start = ri.offset;
        for (; i<length && recordBA[i]!= DLIM; i++);
        final String value = new String(recordBA, start, i-start);
        ri.offset = i + 1;
        return value;
    }
}
