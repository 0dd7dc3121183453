/*
 * Extends the live FNX feed to record data rather than parse it, so it is built with the empty
 * data parser. It writes each outgoing request and each reply handed to auditReply into dump files
 * whose names use the date taken once when the class loads. Replies pass through a buffered
 * channel, so closeFiles must run at the end to flush them. The first reply also writes a one-off
 * timestamp file.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.recorder;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXMessage;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXSubscribedDataParser;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.live.FNXLiveFeed;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import org.apache.log4j.Logger;

public class FNXRecorderFeed extends FNXLiveFeed {
    private static final Logger log = Logger.getLogger(FNXRecorderFeed.class);

    private static final String dateAddition = DateUtils.getTimeDate("yyyy-MM-dd");

    private final FileWrapper requestsFW = new FileWrapper("./" + dateAddition + "_FNXFeedRequests.dump", true);
    private final FileWrapper repliesMainFW = new FileWrapper("./" + dateAddition + "_FNXFeedRepliesMain.dump", true);

    private final BufferedByteChannel repliesBuffChannel = new BufferedByteChannel(repliesMainFW.fc);

    private final ByteBufferWrapper repliesBBW = new ByteBufferWrapper(4096);

    private boolean timestampPublished = false;

    public FNXRecorderFeed() {
        super(FNXSubscribedDataParser.empty);
    }

    @Override
    protected ByteChannel createChannelToServer() throws IOException {
        return new BufferedByteChannel(super.createChannelToServer(), true, false);
    }

    @Override
    protected void auditRequest(ByteBufferWrapper bbw) {
        try {
	        bbw.bb.position(0);
            requestsFW.fc.write(bbw.bb);
        } catch (IOException ex) {
            throw new PlatformException("Error writing to queries file.", ExceptionSeverity.fatal, ex);
        }
    }

    public void auditReply(FNXMessage msg) {
        // Only the first reply triggers the timestamp file; after that the flag stays set for the
        // life of this feed.
        if (!timestampPublished) {
            timestampPublished = true;
            publishTimestampBeacon();
        }

        try {
            ByteBuffer bb = repliesBBW.bb;
            bb.clear();
            // Record layout: an 8-byte nanoTime, a byte 4, a byte 32, a 4-byte length of size-1,
            // the first size-1 body bytes, then a byte 3 in place of the last body byte. A message
            // of size 100 gives 99 body bytes and a 114-byte record; a size above 4082 overflows
            // the 4096-byte buffer.
            bb.putLong(System.nanoTime()).put((byte) 4).put((byte) 32).putInt(msg.size - 1).put(msg.body, 0, msg.size - 1).put((byte) 3);

            // Flip sets the limit to the end of the record so that write sends only those bytes;
            // the buffered channel may hold them until flush.
            bb.flip();
            repliesBuffChannel.write(bb);
        } catch (IOException ex) {
            throw new PlatformException("Error writing to recording file.", ExceptionSeverity.fatal, ex);
        }
    }

    public void closeFiles() throws IOException {
        // The nested finally blocks try every step even if an earlier one throws. The flush has to
        // come before the main file is closed, or buffered replies are lost.
        try {
            requestsFW.fc.close();
        } finally {
            try {
                repliesBuffChannel.flush();
            } finally {
                repliesMainFW.fc.close();
            }
        }
    }

    private void publishTimestampBeacon() {
        FileWrapper fwTimestamp = null;
        try {
            fwTimestamp = new FileWrapper("./" + dateAddition + "_FNXFeedTimestamp.dump", false);
            // The pattern yyyy-MM-dd HH:mm:ss.SSS formats to exactly 23 characters, which fills
            // the buffer.
            ByteBufferWrapper bbwTimestamp = new ByteBufferWrapper(23);
            String timestampStr = DateUtils.getTimeDate("yyyy-MM-dd HH:mm:ss.SSS");
            ByteBuffer bb = bbwTimestamp.bb;
            bb.clear();
            bb.put(timestampStr.getBytes());
            bb.flip();
            fwTimestamp.fc.write(bb);

            fwTimestamp.fc.close();
        } catch (IOException ex) {
            throw new PlatformException("Error writing to recording file.", ExceptionSeverity.fatal, ex);
        } finally {
            // Closes the file here too when the write threw before the close in the try.
            if (fwTimestamp != null && fwTimestamp.fc != null) {
                try {
                    fwTimestamp.fc.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
