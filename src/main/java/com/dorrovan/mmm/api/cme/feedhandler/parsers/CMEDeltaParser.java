/*
 * Holds incoming delta messages until a snapshot has been applied. Before that point, parse()
 * stores each message keyed by its MsgSeqNum. After snapshotProcessed() has been called, the next
 * parse() replays the stored messages newer than the snapshot in ascending sequence order, then
 * handles the live message. refreshFromSnapshotOccurred() switches the parser back to buffering.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEMarketFeeds;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.openfast.Message;

public class CMEDeltaParser extends CMEAbstractMarketParser implements SnapshotProcessedListener, DeltaParser
{
    private boolean snapshotProcessed = false;
    private int lastSnapshotMsgProcessed = -1;


    // Storage where we store messages until the snapshot is processed
    Multimap<Integer, Message> storedMessages;

    public CMEDeltaParser(CMEMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners,
            boolean tolerantParser) {
        super(feeds, marketsManager, listeners, tolerantParser);

        // Both keys and values are ordered by sequence number, so keySet() iteration replays in
        // ascending order. A value equal to a stored one under this comparator is not added again,
        // so a repeated MsgSeqNum is kept once.
        storedMessages = TreeMultimap.create(new Comparator<Integer>() {
            @Override
            public int compare(@NotNull Integer o1, @NotNull Integer o2)
            {
                return o1-o2;
            }
        }, new Comparator<Message>() {
            @Override
            public int compare(@NotNull Message o1, @NotNull Message o2)
            {
                int i1 = o1.getInt(CMEMessageFields.MsgSeqNum.name());
                int i2 = o2.getInt(CMEMessageFields.MsgSeqNum.name());
                return i1-i2;
            }
        });
    }

    @Override
    public void registerFeed(Feed feed)
    {

    }

    @Override
    public void setPacket(Object packet, String ipAndPort) {
    }



    @Override
    public void parse(Object message) {

        if(!snapshotProcessed)
        {
            int sequenceNum = ((Message)message).getInt(CMEMessageFields.MsgSeqNum.name());
            storedMessages.put(sequenceNum, (Message)message);
        }
        else
        {
            if(!storedMessages.isEmpty())
            {
                for (Integer seqNum : storedMessages.keySet())
                {
                    // Only messages after the snapshot's last sequence number are replayed: with a
                    // snapshot ending at 100 and stored 99, 100, 101, only 101 is handled.
                    if(seqNum>lastSnapshotMsgProcessed)
                    {
                        for (Object msg : storedMessages.get(seqNum))
                            handleMessage(msg);
                    }
                }
                // Clearing makes sure the backlog is replayed a single time.
                storedMessages.clear();
            }

            // The live message goes after the backlog so sequence order is preserved.
            handleMessage(message);

        }

    }

    @Override
    public void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId)
    {
        lastSnapshotMsgProcessed = lastMsgProcessed;
        // Also sets the inherited lastMessageProcessed counter to the snapshot's last sequence
        // number.
        lastMessageProcessed = lastMsgProcessed;
        snapshotProcessed = true;
    }

    @Override
    public void refreshFromSnapshotOccurred()
    {
        // Later messages are buffered again until the next snapshotProcessed() call.
        snapshotProcessed = false;
    }
}
