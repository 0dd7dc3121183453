/*
 * Builds HSV-format text messages for sending a snapshot: each message starts with the padded
 * sequence number followed by a type code. Summary messages append volume, high, low, last and
 * settlement as comma-separated key=value pairs. Depth messages append a static part with the
 * symbol and trading phase, then a group count, then six price levels built by getDynamicPart. SB
 * and SE messages mark where a snapshot begins and ends.
 */
package com.dorrovan.mmm.api.mx.snaphsotServer.utils;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.modules.utils.Stuff;

public class MXMessageCreator {
    public static String createSummaryMessage(Tradable tradable) {
        // Without a caller-supplied sequence number the fixed value 999999999 is used.
        return createSummaryMessage(tradable, 999999999);
    }

    public static String createSummaryMessage(Tradable tradable, int seqNum) {
        // The cast requires tradable.ext to be an MXHSVTradableExt, otherwise it throws
        // ClassCastException.
        String message = MXHSVParsingUtils.pad(seqNum) + "SS" + ((MXHSVTradableExt) tradable.ext).hsvfSymbol + ":";
        message += "volume=" + tradable.getVolume();
        message += ",high=" + tradable.getHighDailyPrice();
        message += ",low=" + tradable.getLowDailyPrice();
        message += ",last=" + tradable.getLastDealPrice();
        message += ",settlement=" + tradable.getLastSettlement();
        return message;
    }


    public static String createFullDepthMessage(Tradable tradable, int seqNum) {
        String staticPart = "";
        String dynamicPart = "";

        if (!tradable.isMultiLeg()) {
            // Single-leg tradables are futures or futures options, and the choice decides both the
            // type code and the parser whose group length sizes the count.
            MXHSVMessageType messageType = tradable.isFuture()
                    ? MXHSVMessageType.FutureMarketDepth
                    : MXHSVMessageType.FutureOptionsMarketDepth;

            staticPart = "Q" + ((MXHSVTradableExt) tradable.ext).hsvfSymbol
                    + MXHSVParsingUtils.getTradingPhase(tradable.getTradingPhase());
            dynamicPart = getDynamicPart(tradable, false);


            // The group count is the dynamic part's length divided by the parser's group length,
            // using integer division. Unsigned levels are 27 characters each (1 + 6+5+2 + 6+5+2),
            // so six levels make 162; with a group length of 27 the count is 6.
            return    MXHSVParsingUtils.pad(seqNum)
                    + messageType.getCode()
                    + staticPart
                    + dynamicPart.length() / messageType.getParser().getGroupLength()
                    + dynamicPart;

        } else {
            MXHSVMessageType messageType = MXHSVMessageType.StrategyMarketDepth;

            // strategy symbols are padded to a fixed width of 30
            String paddedHsvfSymbol = Stuff.pad(((MXHSVTradableExt) tradable.ext).hsvfSymbol, ' ', 30);
            staticPart = "Q" + paddedHsvfSymbol
                    + MXHSVParsingUtils.getTradingPhase(tradable.getTradingPhase());
            dynamicPart = getDynamicPart(tradable, true);

            // Same layout as the single-leg branch, but prices carry a '+' sign, making each level
            // 29 characters and the whole dynamic part 174.
            StringBuilder messageBuilder = new StringBuilder()
                    .append(MXHSVParsingUtils.pad(seqNum))
                    .append(messageType.getCode())
                    .append(staticPart)
                    .append(dynamicPart.length() / messageType.getParser().getGroupLength())
                    .append(dynamicPart);

            return messageBuilder.toString();
        }
    }

    /**
     * Layers are always emitted in order 0 to 5, so every depth message holds exactly six levels
     * whether or not the book has data.
     */
    private static String getDynamicPart(Tradable tradable, boolean signedPrice) {
        String dynamicPart = "";
        // layer 0 is the implied level, layers 1..5 are the book levels
        for (int layer = 0; layer <= 5; layer++) {
            dynamicPart += getDynamicPart(tradable, layer, signedPrice);
        }
        return dynamicPart;
    }

    /**
     * Book layer n reads book index n-1, so layers 1 to 5 cover indexes 0 to 4. The single digit
     * layer number, or 'A' for the implied level, opens each group.
     */
    private static String getDynamicPart(Tradable tradable, int layer, boolean signedPrice) {
        String layerStr = "";
        if (layer > 0) {
            layerStr += layer;
            if (signedPrice) {
                layerStr += "+";
            }

            // Fixed field widths, 6 for the price, 5 for the size and 2 for the order count, keep
            // every level the same length, which the group count depends on.
            layerStr += MXHSVParsingUtils.encodePrice(tradable.getBid(layer - 1), 6);
            layerStr += MXHSVParsingUtils.encodeSize(tradable.getBidAmount(layer - 1), 5);
            layerStr += MXHSVParsingUtils.encodeSize(tradable.getBidOrderNum(layer - 1), 2);

            if (signedPrice) {
                layerStr += "+";
            }

            layerStr += MXHSVParsingUtils.encodePrice(tradable.getAsk(layer - 1), 6);
            layerStr += MXHSVParsingUtils.encodeSize(tradable.getAskAmount(layer - 1), 5);
            layerStr += MXHSVParsingUtils.encodeSize(tradable.getAskOrdersNum(layer - 1), 2);
        } else {
            layerStr += "A";

            if (signedPrice) {
                layerStr += "+";
            }

            // The implied level uses the same widths as the book levels, with a literal "00"
            // standing in the order-count slot, so its length matches theirs.
            layerStr += MXHSVParsingUtils.encodePrice(tradable.getImpliedBid().floatValue(), 6);
            layerStr += MXHSVParsingUtils.encodeSize(tradable.getImpliedBidAmount(), 5);
            // implied level carries no order count
            layerStr += "00";

            if (signedPrice) {
                layerStr += "+";
            }

            layerStr += MXHSVParsingUtils.encodePrice(tradable.getImpliedAsk().floatValue(), 6);
            layerStr += MXHSVParsingUtils.encodeSize(tradable.getImpliedAskAmount(), 5);
            layerStr += "00";
        }
        return layerStr;
    }

    public static String createSnapshotTransmitBeginMessage() {
        return createSnapshotTransmitBeginMessage(0);
    }

    /**
     * The begin and end markers carry only the sequence number and the two-letter code, and they
     * default to sequence 0.
     */
    public static String createSnapshotTransmitBeginMessage(int seqNum) {
        return MXHSVParsingUtils.pad(seqNum) + "SB";
    }

    public static String createSnapshotTransmitEndMessage() {
        return createSnapshotTransmitEndMessage(0);
    }

    public static String createSnapshotTransmitEndMessage(int seqNum) {
        return MXHSVParsingUtils.pad(seqNum) + "SE";
    }
}
