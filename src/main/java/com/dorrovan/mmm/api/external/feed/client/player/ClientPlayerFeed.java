/*
 * Reads one recorded client FAST stream back as messages for playback. initInner wraps the
 * inherited channel stream in an OpenFAST MessageInputStream and registers the client templates,
 * plus the timestamp templates when the recording carries server time. readNextMsgInner then
 * decodes from that stream, so initInner must run first. The sequence number and time extractors
 * take packet numbers from PacketHeader messages and send times from TimeStampHeader messages, and
 * carry the last value forward for any other message.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.external.feed.client.ClientFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class ClientPlayerFeed extends PlayerFeed {
    public MessageInputStream mis = null;
    /**
     * Loaded once per instance, when the feed is constructed.
     */
    MessageTemplate[] templates = ClientFeed.loadTemplates();
    private FeedType feedType;

    public ClientPlayerFeed(String feedIPAndPort, Parser parser, FeedType feedType) {
        super(feedIPAndPort, parser);
        this.feedType = feedType;
    }

    public void initInner() {
        // register the client templates for the binary messages
        try {
            mis = new MessageInputStream(channelIS);
            for (MessageTemplate template : templates) {
                // Templates without an id are skipped, because registration is keyed by id.
                if (template.getId() != null) {
                    mis.registerTemplate(new Integer(template.getId()), template);
                }
            }
        } catch (Exception ex) {
            throw new PlatformException("Error loading Client templates ", ExceptionSeverity.error, ex);
        }

        // if the recording was made with server time, also load the additional time stamp template.
        if (readServerTime) {
            try {
                // Relative path, resolved against the working directory.
                InputStream templateSource = new FileInputStream(
                        "./ClientRecFastTemplate.xml");
                MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
                MessageTemplate[] messageTemplates = templateLoader.load(templateSource);
                for (MessageTemplate template : messageTemplates) {
                    if (template.getId() != null) {
                        mis.registerTemplate(new Integer(template.getId()), template);
                    }
                }

                // server nano times are only handled for delta feeds
                serverTimeNano &= FeedType.Delta.equals(feedType);
                if (serverTimeNano) {
                    initializeServerRecordingTimes();
                }
            } catch (Exception ex) {
                throw new PlatformException("Error loading templates file from: ./ClientRecFastTemplate.xml",
                        ExceptionSeverity.error,
                        ex);
            }
        }
    }

    protected Object readNextMsgInner() throws Exception {
        return mis.readMessage();
    }

    protected int extractSeqNumFromMessage(Object msgObj) {
        Message message = (Message) msgObj;
        if ("PacketHeader".equals(message.getTemplate().getName())) {
            // The packet sequence number is narrowed to int; any other message returns the base
            // feed's lastPacketReceived instead.
            int i = (int) message.getLong("PacketSeqNum");
            return i;
        }
        return lastPacketReceived;
    }

    protected long extractNanosSinceMidnight(Object msgObj) {
        Message message = (Message) msgObj;
        String msgTemplateName = message.getTemplate().getName();
        long nanosSinceMidnight = this.nanosSinceMidnight; // set previous value as default
        if (useServerTime && EMDIMessageTemplate.TimeStampHeader.name().equals(msgTemplateName)) {
            if (serverTimeNano) {
                // SendingTime is read as an 8-byte big-endian long, which is ByteBuffer's default
                // order; fewer than 8 bytes throw BufferUnderflowException.
                byte[] serverNanoTime = message.getBytes("SendingTime");
                ByteBuffer buffer = ByteBuffer.wrap(serverNanoTime);
                nanosSinceMidnight = convertToNanosSinceMidnight(buffer.getLong());
            } else {
                byte[] nanosSince1970Arr = message.getBytes("SendingTime");
                ByteBuffer buffer = ByteBuffer.wrap(nanosSince1970Arr);
                // Inside this block useServerTime is true, so the value is taken as milliseconds
                // since 1970: 1500 ms becomes 1,500,000,000 ns before the midnight conversion.
                long nanosSince1970 = useServerTime ?
                        TimeUnit.MILLISECONDS.toNanos(buffer.getLong()) : buffer.getLong(); // convert to nanos
                nanosSinceMidnight = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
            }
        }
        return nanosSinceMidnight;
    }

    protected FeedType getFeedType() {
        return feedType;
    }

    public String getName() {
        return "Client";
    }
}
