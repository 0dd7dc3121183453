/*
 * Applies ITCH delta messages in sequence order on top of a snapshot, buffering any deltas that
 * arrive before the snapshot is done. Until snapshotProcessed is called, parse stores copies keyed
 * by sequence number. After that, each parse first drains the buffer in ascending sequence,
 * skipping entries the snapshot already covered, and then applies the current message. Outside the
 * AMD feed type, sequence jumps are reported, and unless parsing is tolerant the parser asks the
 * feeds for a new snapshot and stops. refreshFromSnapshotOccurred puts it back into buffering
 * mode.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.ITCHMarketFeeds;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookStateMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHPriceMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Does the delta feed out of order handling
 *
 */
public class ITCHDeltaParser extends ITCHAbstractMarketParser implements SnapshotProcessedListener, DeltaParser {
    private boolean snapshotProcessed = false;
    /**
     * -1 means nothing has been applied yet, and the gap checks skip it, so the first message
     * after a reset is never counted as a loss.
     */
    private int lastMessageProcessed = -1;
    /**
     * Keys sort ascending, so buffered messages drain in sequence order. The value comparator
     * never reports two messages as equal, so messages sharing a sequence number are all kept.
     * Each new one compares greater, so they iterate in arrival order.
     */
    Multimap<Integer, ITCHMessage> storedMessages = TreeMultimap.create(
                new Comparator<Integer>() {
                   @Override
                   public int compare(@NotNull Integer o1, @NotNull Integer o2) {
                      return o1 - o2;
                   }
                }
                , new Comparator<ITCHMessage>() {
                   @Override
                   public int compare(@NotNull ITCHMessage o1, @NotNull ITCHMessage o2) {
                      return 1;
                   }
                }
        );

    public ITCHDeltaParser(ITCHMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners itchbidAskListeners, boolean tolerantParsing, FeedType feedType) {
        super(feeds, marketsManager, itchbidAskListeners, feedType, tolerantParsing);
    }

    @Override
    public void parse(Object message) {
        ITCHMessage itchMessage = (ITCHMessage) message;
        int sequenceNum = itchMessage.sequenceNum;
        if (!snapshotProcessed) {
            // if we received delta before snapshot is finished new feed is requested already, so if we miss messages,
            // we don't consider it to be a real miss, but keep storing messages, so we could process them later.
            storedMessages.put(sequenceNum, itchMessage.copy());
        } else {
            // the timestamp of the current update, also used for all stored messages handled now
            BarakTimestamp timestamp = BarakTimestamp.now(sequenceNum, null, null, null, (long) itchMessage.nanoseconds);

            if (!storedMessages.isEmpty()) {
                for (Integer seqNum : storedMessages.keySet()) {
                    // Entries at or below lastMessageProcessed are already covered by the snapshot
                    // or by earlier messages, so they are not applied and the clear below drops
                    // them. Example: with last 10 and keys 9, 11 and 13, 9 is skipped, 11 is
                    // applied, and 13 is reported as one lost message, between 12 and 12.
                    if (seqNum > lastMessageProcessed) {
                        // A hole between the stored messages is a gap as well, with the same report
                        // and, in strict mode, a new snapshot instead of applying the rest.
                        if (!feedType.equals(FeedType.AMD) && lastMessageProcessed != -1 && lastMessageProcessed + 1 != seqNum) {
                            PlatformUIUtils.reportErrorMsg("ITCH lost " + (seqNum - lastMessageProcessed - 1) + " messages between " + (lastMessageProcessed + 1) + " and " + (seqNum - 1) + " at " +
                                    DateUtils.getTimeDate(MarketTimeManager.instance.getMarketTime(), DateUtils.fullTimeFormat));
                            // In strict mode the rest of the buffer and the current message are
                            // dropped, and lastMessageProcessed stays at the last sequence
                            // actually applied.
                            if (!tolerantParsing) {
                                storedMessages.clear();
                                feeds.refreshFromSnapshot();
                                return;
                            }
                        }
                        for (ITCHMessage msg : storedMessages.get(seqNum)) {
                            handleMessage(msg, timestamp);
                            lastMessageProcessed = seqNum;
                        }
                    }
                }
                storedMessages.clear();
            }

            // AMD feeds skip gap checks entirely, so messages are applied in the order they come.
            if (!feedType.equals(FeedType.AMD)) {
                // Example: with last 13 and current 16, two missed updates are recorded and the
                // report names 14 to 15.
                if (lastMessageProcessed != -1 && lastMessageProcessed + 1 != sequenceNum) { // gap in sequence, -1 means nothing processed yet
                    if (MarketDataDBPreBulkWriter.hasInstance()) {
                        // The tradable is found by order book id for the three order book message
                        // types. Any other message type looks up an empty id.
                        String id = message instanceof ITCHOrderBookMessage ?
                                String.valueOf(((ITCHOrderBookMessage) message).orderBookId) : message instanceof
                                ITCHPriceMessage ? String.valueOf(((ITCHPriceMessage) message).orderBookId) : message
                                instanceof ITCHOrderBookStateMessage ? String.valueOf
                                (((ITCHOrderBookStateMessage) message).orderBookId) : "";
                        Tradable tradable = marketsManager.getTradable(id);
                        MarketDataDBPreBulkWriter.getInstance().missedUpdates(tradable, sequenceNum - lastMessageProcessed - 1, timestamp);
                    }

                    PlatformUIUtils.reportErrorMsg("ITCH lost " + (sequenceNum - lastMessageProcessed - 1) + " messages between " + (lastMessageProcessed + 1) + " and " + (sequenceNum - 1) + " at " +
                            DateUtils.getTimeDate(MarketTimeManager.instance.getMarketTime(), DateUtils.fullTimeFormat));
                    // In tolerant mode the gap is only reported, and the message is still applied
                    // below.
                    if (!tolerantParsing) {
                        feeds.refreshFromSnapshot();
                        return;
                    }
                }
            }

            // All stored messages above were applied first, so this message lands after them in
            // sequence.
            handleMessage(itchMessage, timestamp);
            lastMessageProcessed = sequenceNum;
        }
    }

    @Override
    public void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        // Live processing resumes from the snapshot's last sequence, so the next parse judges gaps
        // and buffered entries against it.
        lastMessageProcessed = lastMsgProcessed;
        snapshotProcessed = true;
    }

    @Override
    public void refreshFromSnapshotOccurred() {
        // Back to buffering. The reset to -1 means the next gap check uses the new snapshot's
        // number rather than the old stream's.
        snapshotProcessed = false;
        lastMessageProcessed = -1;
    }

    public int getLastMessageProcessed() {
        return lastMessageProcessed;
    }
}
