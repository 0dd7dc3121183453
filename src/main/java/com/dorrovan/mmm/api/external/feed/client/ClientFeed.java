/*
 * Reads FAST-encoded messages from a client market stream and hands them to the generic feed
 * machinery it extends. Message templates are loaded once for the class from the configured XML
 * file, then registered by id on the parse task's message stream. connect opens the streams
 * through the live helper, marks the feed connected and starts a thread that runs the main parse
 * task. That task reads messages one by one and treats PacketHeader messages as packets, whose
 * sequence number and sending time come from their fields.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class ClientFeed extends AbstractFeed {

    /**
     * Loaded during class initialization, so an unreadable or invalid templates file surfaces as
     * an ExceptionInInitializerError the first time the class is used, and no ClientFeed can be
     * created.
     */
    private static final MessageTemplate[] templates = loadTemplates();
    private final FeedType feedType;

    public static MessageTemplate[] loadTemplates() {
        String templatesFilePath =  FeedsServerProperties.instance.getTemplatesFilePath();
        try {
            InputStream templateSource = new FileInputStream(templatesFilePath);
    		MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
    		return templateLoader.load(templateSource);
        }catch (Exception ex) {
            // PlatformException is thrown here without a throws clause, so it is unchecked; it
            // carries the path to show which file failed.
            throw new PlatformException("Error loading templates file from: " + templatesFilePath, ExceptionSeverity.fatal, ex);
        }
    }

    private boolean connected = false;
    private final LiveHelper liveHelper;

    // *******  Start base implementation  ************

    public ClientFeed(final Parser snapshotParser, final FeedDesc streamA, final FeedDesc streamB, final FeedType feedType) {
        // No second parser is passed to the base feed; only the given parser is handed over.
        super(snapshotParser, null, FeedsServerProperties.instance);
        this.feedType = feedType;
        liveHelper = new LiveHelper(this, FeedsServerProperties.instance, streamA, streamB);
        // Replaces the inherited main task with one that decodes FAST messages; connect later runs
        // it on its own thread.
        parseMainFeedTask = new ClientParseFeedTask(true);
    }

    @Override
    protected FeedReconnect createReconnectionManager() {
        return new FeedReconnect(FeedsServerProperties.instance);
    }

    @Override
    protected long getExchangeTime(final Object message) {
        // SendingTime holds raw bytes; the first eight are read as a big-endian long of
        // milliseconds, so a field shorter than eight bytes throws BufferUnderflowException.
        final byte[] millis = ((Message)message).getBytes("SendingTime");
        return ByteBuffer.wrap(millis).getLong();
    }

    @Override
    protected long getExchangeTimeNanos(final Object message) {
        // Nanosecond precision is only nominal: a value of 1500 ms becomes 1,500,000,000 ns with
        // zero sub-millisecond digits.
        return TimeUnit.MILLISECONDS.toNanos(getExchangeTime(message));
    }

    @Override
    protected int getPacketSeqNum(final Object message) {
        // The long field is narrowed to int, which keeps only its low 32 bits.
        return (int)((Message)message).getLong("PacketSeqNum");
    }

    @Override
    public void connect() throws IOException {
        // Cleared first, so if liveHelper.connect throws, the feed stays reported as disconnected
        // and no parse thread is started.
        connected = false;
        liveHelper.connect();
        connected = true;
        new Thread(parseMainFeedTask, getName() + " main listener").start();
    }

    @Override
    public boolean shouldReconnect() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() throws IOException {
        // Guarded so that a second disconnect, or one before connect succeeded, does not touch the
        // live helper.
        if (isConnected()) {
            connected = false;
            liveHelper.disconnect();
        }
    }

    @Override
    public String getName() {
        // The name combines "Client" with the feed type's string form and also labels the parse
        // thread.
        return "Client"+feedType;
    }

    // **********  Start ClientParseFeedTask  *************

    private class ClientParseFeedTask extends AbstractFeed.ParseFeedTask {

        protected InputStream channel;
        protected MessageInputStream messageIS;

        public ClientParseFeedTask(final boolean isMain) {
            super(isMain);
        }

        @Override
        protected void initialize() {
            try {
                // Only the A-side stream from the base feed is read.
                channel = channelAStream;
                messageIS = new MessageInputStream(channel);
                for (MessageTemplate template : templates) {
                    // Templates without an id cannot be looked up from the stream, so they are
                    // skipped; the others are registered under their numeric id.
                    if (template.getId() != null) {
                        messageIS.registerTemplate(new Integer(template.getId()), template);
                    }
                }
            }catch (Exception e) {
                // The failure is passed to the platform handler as fatal rather than thrown out of
                // initialize.
                PlatformEnvironment.getInstance().handleException(new PlatformException(ClientFeed.this.getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
            }
        }

        @Override
        protected Object readNext() throws IOException {
            return messageIS.readMessage();
        }

        @Override
        protected void close() {
            try {
                channel.close();
            } catch (Exception e) {
                log.warn(ClientFeed.this.getName() + " isMain " + isMain + " failed closing channel", e);
            }
        }

        @Override
        protected boolean isPacket(final Object msgObj) {
            final Message message = (Message)msgObj;
            final String msgType = message.getTemplate().getName();
            // Packets are recognized purely by template name; every other message counts as
            // regular content.
            return "PacketHeader".equals(msgType);
        }

        @Override
        protected boolean isPacketRelevant(final Object packet) {
            // No filtering: every packet is accepted.
            return true;
        }

        /**
         * Packet headers need no extra handling here beyond what the base task does with their
         * sequence number and time.
         */
        @Override
        protected void handlePacket(final Object packet, final String ipAndPort) {
        }
    }

}
