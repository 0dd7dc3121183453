/*
 * Applies incremental market-data messages only after a snapshot has been applied, and buffers any
 * that arrive earlier. snapshotProcessed records the last sequence number the snapshot covers. The
 * next parse call replays buffered messages in sequence order, skipping those at or below that
 * number, then handles the current message under the same rule. The first such call also starts a
 * periodic job that saves base prices to a file.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.TreeMultimap;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.openfast.Message;

public class LiffeDeltaParser extends LiffeAbstractMarketParser implements SnapshotProcessedListener, DeltaParser {

    private static final String basePricesFileName = "liffeBasePrices.txt";

    Multimap<Integer, Message> storedMessages;

    private boolean init = false;

    /**
     * Static, so one thread serves every parser instance; each instance still schedules its own
     * job through its own init flag.
     */
    private static ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();

    private boolean snapshotProcessed = false;

    private int lastMsgProcessed = -1;


    public LiffeDeltaParser(final LiffeMarketFeeds feeds,
                              final MarketsManager marketsManager,
                              final FeedHandlerListeners listeners,
                              final boolean tolerantParsing) {
        super(feeds, marketsManager, listeners, FeedType.Delta, tolerantParsing);
        // Keys are packet sequence numbers and replay in ascending order. Within a key, messages
        // sort by SeriesSequenceNumber, or by SourceTime if reading that field throws.
        storedMessages = TreeMultimap.create(new Comparator<Integer>() {
            @Override
            public int compare(final @NotNull Integer o1, final @NotNull Integer o2) {
                return (o1 - o2);
            }
        }, new Comparator<Message>() {
            @Override
            public int compare(final @NotNull Message o1, final @NotNull Message o2) {
                int i1, i2;
                try {
                    i1 = o1.getInt("SeriesSequenceNumber");
                    i2 = o2.getInt("SeriesSequenceNumber");
                } catch (Exception e) {
                    i1 = o1.getInt("SourceTime");
                    i2 = o2.getInt("SourceTime");
                }
                if (i1 != i2) {
                    return (i1 - i2);
                }
                // TreeMultimap treats values that compare equal as duplicates, so this tie-break
                // keeps distinct messages that share the same number instead of dropping one.
                return Ordering.arbitrary().compare(o1, o2);
            }
        });
    }

    public void refreshFromSnapshotOccurred() {

    }

    public void parse(final Object message) {

        if (!snapshotProcessed) {
            storedMessages.put(packet.header.sequenceNum, (Message) message);
        } else {
            if (!init) {
                init = true;
                // The first save runs after 120 seconds, then every 60 seconds.
                saveExecutor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        FeedHandler.saveBasePricesForTomorrow(marketsManager, basePricesFileName);
                    }
                }, 120, 60, TimeUnit.SECONDS);
            }
            if (!storedMessages.isEmpty()) {
                // keySet iterates in ascending sequence order; keys at or below lastMsgProcessed
                // are already reflected in the snapshot and are skipped.
                for (Integer seqNum : storedMessages.keySet()) {
                    if (seqNum > lastMsgProcessed) {
                        for (Object msg : storedMessages.get(seqNum)) {
                            handleMessage(msg);
                        }
                    }
                }
                // Clearing after replay keeps later calls from handling these messages again.
                storedMessages.clear();
            }
            if (packet.header.sequenceNum > lastMsgProcessed) {
                handleMessage(message);
            }
        }

    }


    /**
     * Only switches the parser from buffering to applying; buffered messages are replayed on the
     * next parse call, not here.
     */
    public void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        snapshotProcessed = true;
        this.lastMsgProcessed = lastMsgProcessed;
    }
}
