/*
 * Holds back incremental-refresh messages until a snapshot has been applied, then replays the held
 * ones the snapshot did not cover before handling live traffic. While no snapshot is marked
 * processed, parse files each message under the sequence number of the current packet. After
 * snapshotProcessed, the next parse replays stored messages in ascending sequence order, skips
 * those at or below the snapshot's last processed number, empties the store and handles the new
 * message. refreshFromSnapshotOccurred switches back to buffering.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible to Parse Delta messages and ignore redundant messages after processing snapshot
 *
 */
public class MDP3DeltaParser extends MDP3AbstractMarketParser implements SnapshotProcessedListener,
                                                                         DeltaParser {

   /**
    * Keys are ordered by ascending sequence number, so replay follows feed order.
    */
   Multimap<Integer, Group> storedMessages;
   private boolean snapshotProcessed = false;
   private int lastSnapshotMsgProcessed = -1;

   public MDP3DeltaParser(MDP3MarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners,
                          boolean tolerantParser) {
      super(feeds, marketsManager, listeners, tolerantParser);
      storedMessages = TreeMultimap.create(
            new Comparator<Integer>() {
               @Override
               public int compare(@NotNull final Integer o1, @NotNull final Integer o2) {
                  return o1 - o2;
               }
            }, new Comparator<Group>() {
               // never reports equality, so messages sharing a sequence number are all kept
               @Override
               public int compare(@NotNull final Group o1, @NotNull final Group o2) {
                  return 1;
               }
            });
   }

   @Override
   public void registerFeed(final Feed feed) {

   }

   @Override
   public void parse(final Object object) {
      if (!snapshotProcessed) {
         int sequenceNum = packet.header.msgSeqNum;
         // The sequence number comes from the inherited packet header, so the packet being parsed
         // must already be set when parse is called.
         storedMessages.put(sequenceNum, ((Group)object).copy());
      } else {
         if (!storedMessages.isEmpty()) {
            for (int seqNum : storedMessages.keySet()) {
               // Example: with lastSnapshotMsgProcessed 100 and stored numbers 99, 101 and 102, 99
               // is dropped, then 101 and 102 are handled in that order.
               if (seqNum > lastSnapshotMsgProcessed) {
                  for (Object stored: storedMessages.get(seqNum))
                     handleMessage(stored);
               }
            }
            storedMessages.clear();
         }
         handleMessage(object);
      }
   }

   @Override
   public void snapshotProcessed(final int lastMsgProcessed, final int snapshotRequestId) {
      // Buffered messages are not flushed here; they are replayed on the next call to parse.
      lastSnapshotMsgProcessed = lastMsgProcessed;
      snapshotProcessed = true;
   }

   @Override
   public void refreshFromSnapshotOccurred() {
      snapshotProcessed = false;
   }
}
