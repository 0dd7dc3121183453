/*
 * Replays an EMDI recording as FAST messages. initInner builds the decoder over the inherited
 * channel stream and registers the feed templates, the optional Reset template and, when server
 * time is read, the recording header templates. The base player then calls readNextMsgInner for
 * each message and asks extractSeqNumFromMessage and extractNanosSinceMidnight for ordering and
 * timing. It then passes the message to processMessageInner, which either resets the decoder or
 * hands the message to the parser. initInner must run before any read, because it creates mis; the
 * static main decodes a recording file the same way.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.Field;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class EMDIPlayerFeed extends PlayerFeed {

    /**
     * FAST decoder over channelIS; it is null until initInner runs.
     */
    public MessageInputStream mis = null;

    EMDITemplatesProvider templatesProvider;
    private FeedType feedType;

    public EMDIPlayerFeed(String feedIPAndPort, Parser parser, FeedType feedType) {
        super(feedIPAndPort, parser);
        // Templates are chosen by feed type, so each feed type decodes with its own template set.
        templatesProvider = EMDITemplatesProvider.getTemplateProvider(feedType);
        this.feedType = feedType;
    }

    @Override
    public void initInner() {
        mis = new MessageInputStream(channelIS);
        // Templates without an id are skipped, since registration needs the numeric id parsed from
        // the id string.
        for (MessageTemplate template : templatesProvider.templates) {
            if (template.getId() != null)
                mis.registerTemplate(new Integer(template.getId()), template);
        }

        // For a configured version of 2 or less, template 120 stays unregistered.
        if (EMDIProperties.instance.getVersion() > 2f) {
            // now supporting Reset packet (template id 120 with no fields).
            mis.registerTemplate(120, new MessageTemplate(EMDIMessageTemplate.Reset.name(), new Field[]{}));
        }

        if(readServerTime) {
            // read server time from recordings
            try {
                // EMDIRecorderFeed encodes its headers with templates from this same file, so each
                // recorded TimeStampHeader between packets can be decoded.
                InputStream templateSource = new FileInputStream("./EMDIRecFastTemplate.xml");
                MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
                MessageTemplate[] messageTemplates = templateLoader.load(templateSource);
                for(MessageTemplate template : messageTemplates) {
                    if (template.getId() != null) {
                        mis.registerTemplate(new Integer(template.getId()), template);
                    }
                }

                // Nanosecond server time is kept only for Delta feeds; for any other type
                // serverTimeNano is cleared here, so the millisecond path in
                // extractNanosSinceMidnight is used.
                serverTimeNano &= FeedType.Delta.equals(feedType);

                if(serverTimeNano) {
                    initializeServerRecordingTimes();
                }
            } catch (Exception ex) {
                // Any failure, including a missing file, stops initialisation with an
                // error-severity PlatformException.
                throw new PlatformException("Error loading templates file from: ./EMDIRecFastTemplate.xml", ExceptionSeverity.error, ex);
            }
        }
    }

    @Override
    protected Object readNextMsgInner() throws Exception {
        return mis.readMessage();
    }

    @Override
    protected int extractSeqNumFromMessage(Object msgObj) {
        Message message = (Message)msgObj;
        // Only the EMDPacketHeader carries PacketSeqNum, read as a big-endian four-byte int: bytes
        // 00 00 01 00 give 256. Every other message returns lastPacketReceived, so it counts under
        // the packet header read before it.
        if(EMDIMessageTemplate.EMDPacketHeader.name().equals(message.getTemplate().getName())) {
            byte[] bytes = message.getBytes(EMDIMessageFields.PacketSeqNum.name());
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return buffer.getInt();
        }
        return lastPacketReceived;
    }

    @Override
    protected long extractNanosSinceMidnight(Object msgObj) {
        Message message = (Message)msgObj;
        String msgTemplateName = message.getTemplate().getName();
        // Starts from the last known time, so a message that is not the chosen header keeps the
        // time of the last header seen.
        long nanosSinceMidnight = this.nanosSinceMidnight;
        if ((!useServerTime && EMDIMessageTemplate.EMDPacketHeader.name().equals(msgTemplateName)) // if not using server time, the normal packet header should hold the sending time to be used
           || (useServerTime && EMDIMessageTemplate.TimeStampHeader.name().equals(msgTemplateName))) {  // if using server time, the SendingTime should hold it.
            if(serverTimeNano) { // gets sending time in nanoseconds
                byte[] serverNanoTime = message.getBytes("SendingTime");
                ByteBuffer buffer = ByteBuffer.wrap(serverNanoTime);
                nanosSinceMidnight = convertToNanosSinceMidnight(buffer.getLong());
            } else {
                byte[] nanosSince1970Arr = message.getBytes("SendingTime");
                ByteBuffer buffer = ByteBuffer.wrap(nanosSince1970Arr);
                // A recorded TimeStampHeader holds milliseconds and is scaled first: 1,500 ms
                // becomes 1,500,000,000 ns. An EMDPacketHeader value goes to the conversion
                // unchanged.
                long nanosSince1970 = useServerTime ? TimeUnit.MILLISECONDS.toNanos(buffer.getLong()) : buffer.getLong();
                nanosSinceMidnight = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
            }
        }
        return nanosSinceMidnight;
    }

    @Override
    public void processMessageInner(Object msgObj, String feedIPAndPort) {
        Message message = (Message)msgObj;
        // A Reset message is consumed here and never reaches the parser; clearing the decoder
        // context keeps later messages from being decoded against values carried over from before
        // the reset.
        if(EMDIMessageTemplate.Reset.name().equals(message.getTemplate().getName())) { // reset the template context
            mis.reset();
        } else {
            parser.parse(message);
        }
    }

    /**
     * Standalone tool that prints each recorded TimeStampHeader with its SendingTime, from the
     * recording file named by the first argument; it ends on
     * the first read error, including end of file.
     */
    public static void main(String[] args) throws FileNotFoundException {
        EMDITemplatesProvider templatesProvider = EMDITemplatesProvider.getTemplateProvider(FeedType.Delta);
        File recFile = new File(args[0]);
        BufferedInputStream channelIS = new BufferedInputStream(new FileInputStream(recFile), 512000);
        MessageInputStream mis = new MessageInputStream(channelIS);
        for (MessageTemplate template : templatesProvider.templates) {
            if (template.getId() != null)
                mis.registerTemplate(new Integer(template.getId()), template);
        }

        if (EMDIProperties.instance.getVersion() > 2f) {
            // now supporting Reset packet (template id 120 with no fields).
            mis.registerTemplate(120, new MessageTemplate(EMDIMessageTemplate.Reset.name(), new Field[]{}));
        }

        // read server time from recordings
        InputStream templateSource = new FileInputStream("./EMDIRecFastTemplate.xml");
        MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
        MessageTemplate[] messageTemplates = templateLoader.load(templateSource);
        // Unlike initInner, this always registers the recording header templates, because the tool
        // only prints TimeStampHeader messages.
        for(MessageTemplate template : messageTemplates) {
            if (template.getId() != null) {
                mis.registerTemplate(new Integer(template.getId()), template);
            }
        }

        try {
            while (true) {
                Message message = mis.readMessage();
                if (EMDIMessageTemplate.TimeStampHeader.name().equals(message.getTemplate().getName())) {
                    byte[] bytes = message.getBytes("SendingTime");
                    ByteBuffer buffer = ByteBuffer.wrap(bytes);
                    // SendingTime is printed as the raw long, so it is milliseconds or a
                    // System.nanoTime value, depending on how the file was recorded.
                    System.out.println("TimeStampHeader SendingTime=" + buffer.getLong());
                    System.out.println(message);
                }
            }
        } catch (Exception ex) {
            System.out.println("error: " + ex);
        }
    }

    @Override
    protected FeedType getFeedType() {
        return feedType;
    }

    @Override
    public String getName() {
        return "EMDI";
    }
}
