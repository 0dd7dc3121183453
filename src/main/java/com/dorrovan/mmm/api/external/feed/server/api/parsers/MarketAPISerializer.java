/*
 * Builds FAST messages for a market-data feed using templates from the registry: a packet header,
 * plus snapshot or delta messages for one tradable. Both message kinds go through encodeInner,
 * which fills the shared security fields and turns each tradable change into one MDEntries group.
 * The snapshot path then adds its report count and its last processed sequence number. A fixed
 * switch turns trading phases into integer status codes.
 */
package com.dorrovan.mmm.api.external.feed.server.api.parsers;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.nio.ByteBuffer;

import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.TemplateRegistry;

public class MarketAPISerializer {
    private final TemplateRegistry templateRegistry;

    public MarketAPISerializer(TemplateRegistry templateRegistry) {
        this.templateRegistry = templateRegistry;
    }

    public Message encodeHeader(int packetSeqNum, int streamId) {
        MessageTemplate template = templateRegistry.get("PacketHeader");
        Message msg = new Message(template);
        msg.setInteger("PacketSeqNum", packetSeqNum);
        msg.setInteger("MDStreamID", streamId);
        // The market time goes in as 8 raw bytes in ByteBuffer's default big-endian order, not as
        // an integer field.
        byte[] now = ByteBuffer.allocate(Long.SIZE / 8).putLong(MarketTimeManager.instance.getMarketTime()).array();
        msg.setByteVector("SendingTime", now);
        return msg;
    }

    public Message encode(MarketAPIMarketSnapshot snapshot) {
        MessageTemplate template = templateRegistry.get("MarketDataSnapshot");
        // A snapshot can be passed to encodeInner because it is a MarketAPIMarketDelta; the two
        // snapshot-only fields are set after the shared ones.
        Message msg = encodeInner(template, snapshot);
        msg.setInteger("TotNumReports", snapshot.totalNumberOfMessages);
        msg.setInteger("LastMsgSeqNumProcessed", snapshot.lastSeqNumProcessed);
        return msg;
    }

    public Message encode(MarketAPIMarketDelta delta) {
        return encodeInner(templateRegistry.get("MarketDataDelta"), delta);
    }

    public Message encodeInner(MessageTemplate template, MarketAPIMarketDelta data) {
        Message msg = new Message(template);
        msg.setInteger("MsgSeqNum", data.seqNum);
        msg.setString("SecurityID", data.tradableId);
        msg.setString("SecurityExchange", data.exchange.getDisplayName());
        msg.setInteger("SecurityTradingStatus", mapPhase(data.tradingPhase));
        msg.setLong("TotalVolumeTraded", data.totalVolume);

        // One group is added per update, in list order; an empty update list still yields an
        // MDEntries sequence with no groups.
        SequenceValue seq = new SequenceValue(template.getSequence("MDEntries"));
        for (MarketAPITradableChange update : data.updates) {
            GroupValue group = new GroupValue(seq.getSequence().getGroup());
            group.setInteger("MDEntryType", update.type.aChar);
            // Update action, price level and size are optional: when null, that field is left
            // unset in the group.
            if (update.updateAction != null) {
                group.setInteger("MDUpdateAction", update.updateAction.aChar);
            }
            group.setDecimal("MDEntryPx", update.price.floatValue());
            if (null != update.level) {
                group.setInteger("MDPriceLevel", update.level);
            }
            if (null != update.amount) {
                group.setInteger("MDEntrySize", update.amount);
            }
            seq.add(group);
        }
        msg.setFieldValue("MDEntries", seq);
        return msg;
    }

    /**
     * Some phases share a code (TradingBreak with Auction, PreTrade with BeforePreTrade), and any
     * phase not listed gets 20; a null phase throws NullPointerException from the switch.
     */
    private static int mapPhase(TradingPhase tradingPhase) {
        switch (tradingPhase) {
            case Normal:
                return 17;
            case TradingBreak:
            case Auction:
                return 2;
            case PreTrade:
            case BeforePreTrade:
                return 21;
            case Closing:
                return 30;
            case Closed:
                return 18;
            default:
                return 20;
        }
    }
}
