/*
 * Records the responses arriving on a Glimpse TCP channel to a file instead of parsing them.
 * initFeedTask installs a task whose loop reads a three-byte header and then the body it
 * announces, and writes both through bfw unless the type is unknown or a login acceptance. A short
 * read, bad length or exception ends the loop; the finally block then disconnects, closes the
 * channel and, if reading was still wanted and shouldReconnect allows it, hands the feed to a
 * FeedReconnect built from the same properties.
 */
package com.dorrovan.mmm.api.itch.feed.recorder;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.feed.ITCHProperties;
import com.dorrovan.mmm.api.itch.feed.live.GlimpseTCPFeed;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginAcceptedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPPacketTypes;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPResponse;
import com.dorrovan.mmm.api.itch.parsers.ITCHFixedDataParser;
import com.dorrovan.mmm.utils.BufferedFileWrapper;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import org.apache.log4j.Logger;

public class GlimpseTCPRecorderFeed extends GlimpseTCPFeed
{
    protected static final Logger log = Logger.getLogger(GlimpseTCPRecorderFeed.class);

    /**
     * Destination of recorded bytes; each header and body is written to its bc and flushed at
     * once.
     */
    private final BufferedFileWrapper bfw;

    private ITCHProperties feedProperties;

    public GlimpseTCPRecorderFeed(FeedType feedType,
                                  ITCHFixedDataParser msgParser,
                                  FeedDesc feedDesc,
                                  BufferedFileWrapper bfw,
                                  ITCHProperties feedProperties)
    {
        super(feedType, msgParser, feedDesc, feedProperties);

        this.bfw = bfw;
        this.feedProperties = feedProperties;
    }

    @Override
    protected ParseGlimpseFeedTask initFeedTask()
    {
        return new GlimpseRecorderParseFixedFeedTask();
    }

    private class GlimpseRecorderParseFixedFeedTask extends ParseGlimpseFeedTask
    {
        @Override
        public void run()
        {
            final FeedReconnect reconnectManager = new FeedReconnect(feedProperties);
            reading = true;

            try
            {
                log.info("Starting to listen to " + GlimpseTCPRecorderFeed.this.getName() + " TCP channel");
                ByteBufferWrapper msgHeader = new ByteBufferWrapper(Short.SIZE / Byte.SIZE + 1);

                // Runs until reading is cleared, the channel closes, or a read or length check
                // returns from the task.
                while (reading && channel.isOpen())
                {
                    msgHeader.bb.clear();

                    // size of message header is Short + 1 byte (the type)
                    int headerBytesRead = channel.read(msgHeader.bb);
                    // Keeps reading until all three header bytes are in, but only if the first
                    // read got at least one byte; a first read of 0 falls through to the size
                    // check as a short header.
                    while (headerBytesRead > 0 && msgHeader.bb.hasRemaining())
                    {
                        int moreBytesRead = channel.read(msgHeader.bb);
                        if (moreBytesRead == -1)
                        {
                            break;
                        }
                        headerBytesRead += moreBytesRead;
                    }

                    if (headerBytesRead != (Short.SIZE / Byte.SIZE + 1))
                    {
                        // Only a -1 from the first header read lands here, and clearing reading
                        // also rules out reconnection in the finally block. End of stream after
                        // some bytes leaves a partial count and is reported as a size error.
                        if (headerBytesRead == -1)
                        {
                            reading = false;
                            return;
                        }

                        if (reading)
                        {
                            reportErrorOnMessageSize(headerBytesRead, Short.SIZE / Byte.SIZE + 1, true);
                        }

                        return;
                    }

                    msgHeader.bb.flip();
                    // The length counts the type byte: 11 gives a 10-byte body, and 0 gives -1,
                    // which is rejected.
                    short packetLength = (short) (msgHeader.bb.getShort() - 1);
                    char messageType = (char) msgHeader.bb.get();
                    SoupTCPPacketTypes msgType = SoupTCPPacketTypes.getByType(messageType);

                    if (packetLength < 0)
                    {
                        log.error("Invalid message length " + (packetLength + 1) + " for message type " + messageType);
                        return;
                    }

                    ByteBufferWrapper msgBody = new ByteBufferWrapper(packetLength);

                    int bodyBytesRead = readFromChannel(channel, msgBody.bb, packetLength);

                    if (bodyBytesRead != packetLength)
                    {
                        if (reading)
                        {
                            reportErrorOnMessageSize(bodyBytesRead, packetLength, false);
                        }

                        return;
                    }

                    // This second flip sets limit to 3 and position to 0, so the whole header,
                    // already consumed by getShort and get, is written out again.
                    msgHeader.bb.flip();
                    // Flipping makes the bytes put into the body buffer readable from its start
                    // for the write.
                    msgBody.bb.flip();

                    // A null here means the type is unknown; such responses are skipped the same
                    // way as login acceptances and the loop moves on.
                    SoupTCPResponse response = ITCHMessageUtil.getTCPResponseByType(msgType, packetLength);

                    // login accepted responses are not recorded
                    if (response == null || (response instanceof SoupTCPLoginAcceptedResponse))
                    {
                        log.info("Not recording TCP response for message type = " + msgType + " (" + messageType + ")");
                        continue;
                    }
                    else
                    {
                        // Header first, then body, so the file holds the same length-prefixed
                        // frames the channel delivered.
                        bfw.bc.write(msgHeader.bb);
                        bfw.bc.flush();

                        bfw.bc.write(msgBody.bb);
                        bfw.bc.flush();
                    }
                }
            }
            catch (Exception e)
            {
                log.error("Stop Recording Fixed Data", e);
            }
            finally
            {
                // Captured before disconnect and closeChannel run, so the reconnect decision uses
                // the state the loop ended in.
                boolean wanted2KeepReading = reading;
                try
                {
                    disconnect();
                    closeChannel();
                }
                catch (Exception e)
                {
                    log.error(e, e);
                }

                if (wanted2KeepReading && shouldReconnect())
                {
                    reconnectManager.reconnect(GlimpseTCPRecorderFeed.this);
                }

                log.info("Disconnected from TCP channel");
            }
        }
    }
}
