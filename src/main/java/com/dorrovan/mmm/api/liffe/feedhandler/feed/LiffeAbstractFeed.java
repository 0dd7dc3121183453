/*
 * Base class for the Liffe multicast feeds, which read a two-level wire format: a packet whose
 * header gives a count of FAST messages, then those messages. The constructor builds one parse
 * task for the main feed and one for the backup, and each task binds to channel A or B according
 * to the mainFeed property. Packets are decoded by LiffePacketParser; messages are decoded by an
 * openfast MessageInputStream over that parser's market body buffer, using templates registered by
 * id. handlePacket stores the message count and sends the packet to the parser on the exec
 * executor, and readNext then returns messages until the count is used up. Exchange time and
 * sequence number come from the packet header.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeMarketPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSnapshotType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers.LiffePacketParser;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTimeUtils;
import com.dorrovan.mmm.utils.ByteBufferInputStream;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public abstract class LiffeAbstractFeed extends AbstractFeed {

    protected static final Logger log = Logger.getLogger(LiffeAbstractFeed.class);

    protected final LiffeTemplatesProvider templatesProvider;
    protected final FeedType feedType;

    /**
     * Read once at class load; the value "A" sends the main task to channel A and the backup to B,
     * and any other value swaps them.
     */
    protected static final String mainFeed = LiffeProperties.instance.getMainFeed();

    public LiffeAbstractFeed(LiffeTemplatesProvider templatesProvider, FeedType feedType, Parser msgParser, AbstractFeedHandler feedHandler) {
        super(msgParser, feedHandler, LiffeProperties.instance);
        // initFeedTask is an overridable hook that runs before templatesProvider and feedType are
        // assigned, so a task must not read them while being constructed.
        this.parseMainFeedTask = initFeedTask(true);
        this.parseBackupFeedTask = initFeedTask(false);
        this.templatesProvider = templatesProvider;
        this.feedType = feedType;
    }
    
    protected LiffeParseFeedTask initFeedTask(boolean isMain) {
        return new LiffeParseFeedTask(isMain);
    }

    @Override
    protected FeedReconnect createReconnectionManager() {
        return new FeedReconnect(LiffeProperties.instance);
    }
    
    @Override
    protected long getExchangeTime(Object message) {
        return LiffeTimeUtils.convertToMillis(((LiffePacket) message).header.sendTime);
    }

    @Override
    protected long getExchangeTimeNanos(Object message) {
        // Derived from the millisecond time, so there is no sub-millisecond detail; for example,
        // 1,500 ms becomes 1,500,000,000 ns.
        return TimeUnit.MILLISECONDS.toNanos(getExchangeTime(message));
    }

    @Override
    protected int getPacketSeqNum(Object message) {
        return ((LiffePacket) message).header.sequenceNum;
    }

    protected class LiffeParseFeedTask extends ParseFeedTask {

        protected InputStream channel;
        protected LiffePacketParser packetParser;
        protected MessageInputStream messageIS;

        /**
         * Count of FAST messages still to read from the current packet; zero means the next read
         * is a new packet.
         */
        protected int remainingMessagesInPacket = 0;

        public LiffeParseFeedTask(boolean isMain) {
            super(isMain);
        }

        @Override
        protected void initialize() {
            try {
                // With mainFeed "A" the main task reads channelAStream and the backup reads
                // channelBStream; with any other value the two are swapped.
                channel = (isMain && "A".equals(mainFeed)) || (!isMain && !"A".equals(mainFeed))
                        ? channelAStream : channelBStream;
                packetParser = new LiffePacketParser();
                // The message stream reads the parser's market body buffer, so messages always
                // come from the packet the parser read last.
                messageIS = new MessageInputStream(new ByteBufferInputStream(packetParser.getMarketParser().body));
                if (null != templatesProvider) {
                    // Templates are registered by id so that incoming messages can name their
                    // template; templates with no id are skipped.
                    for(MessageTemplate template : templatesProvider.templates) {
                        if(template.getId() != null) {
                            messageIS.registerTemplate(new Integer(template.getId()), template);
                        }
                    }
                }
            } catch (Exception e) {
                // Any setup failure, including a bad template, is reported as fatal.
                PlatformEnvironment.getInstance().handleException(new PlatformException(LiffeAbstractFeed.this.getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
            }
        }

        @Override
        protected Object readNext() throws IOException {
            if (remainingMessagesInPacket == 0) {
                // Resets the message stream before a new packet is read into the buffer, so the
                // new packet's messages are not decoded with the previous packet's state.
                messageIS.reset();
                LiffePacket read = packetParser.read(channel);
                if(read == null) log.error("!!!PacketParser returned null!!");
                return read;
            } else {
                // Worked case: a header with 3 messages sets the count to 3 in handlePacket. The
                // next three calls lower it to 2, 1 and 0 and each return a message, and the
                // fourth call reads a packet again.
                remainingMessagesInPacket--;
                Message message = messageIS.readMessage();
                if(message == null) log.error("!!!messageIS returned null!! ipAndPort=" + ipAndPort);
                return message;
            }
        }

        @Override
        protected void close() {
            try {
                // A failure to close is only logged, so shutdown goes on.
                channel.close();
            } catch (Exception e) {
                log.warn(LiffeAbstractFeed.this.getName() + " isMain " + isMain + " failed closing channel", e);
            }
        }

        @Override
        protected boolean isPacket(Object obj) {
            // Tells packets apart from the FAST messages that readNext also returns.
            return obj instanceof LiffePacket;
        }

        @Override
        protected boolean isPacketRelevant(Object packet) {
            // Only market packets are relevant; any other packet type is not handled.
            return packet instanceof LiffeMarketPacket;
        }

        @Override
        protected void handlePacket(final Object packet, final String ipAndPort) {
            LiffeMarketPacket marketPacket = (LiffeMarketPacket) packet;
            // Refresh start and refresh end markers do not set a message count, so the count stays
            // as it was.
            if (!LiffeSnapshotType.refresh_start.equals(marketPacket.type) && !LiffeSnapshotType.refresh_end.equals(marketPacket.type)) {
                remainingMessagesInPacket = marketPacket.header.numOfMessages;
                // A negative header count is logged and clamped to 0, so the next read goes back
                // to reading packets instead of decrementing forever.
                if (remainingMessagesInPacket < 0) {
                    log.info("!!!remainingMessagesInPacket=" + remainingMessagesInPacket + ", ipAndPort=" + ipAndPort + ", " + marketPacket.header);
                    remainingMessagesInPacket = 0;
                }
            }
            // The count is set on the reading thread before parsing is handed to exec. Parser
            // failures are reported there and may trigger a reconnect, while reading continues.
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        parser.setPacket(packet, LiffeParseFeedTask.this.ipAndPort);
                    } catch (Exception e) {
                        handleException(e);
                        reconnectIfNeeded();
                    }
                }
            });
        }
    }

    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.Liffe;
    }

}
