/*
 * Parses a market-wide trading-phase message and applies the resulting phase to every tradable of
 * the K2I futures or options market. setMessage reads fixed-width identifiers and the board and
 * board-event codes. process maps those codes to a TradingPhase, selects the market from the
 * product group and notifies the phase listener once per tradable.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaBoardEventID;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaBoardID;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaMarketOperationProductGroup;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaFeedMarketMessage implements KoreaFeedMessage {
    private static final Logger log = Logger.getLogger(KoreaFeedMarketMessage.class);
    private String issueCode;
    private int issueSeqNo;
    private String derivativeId;
    private KoreaMarketOperationProductGroup productGroup;
    private KoreaBoardID boardID;
    private KoreaBoardEventID boardEventID;

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // Fields are read in the order 12, 3, 11, 3, 2 and 3 bytes. A failure is only logged and
        // sets no flag, so fields assigned before the failure, and any left from an earlier
        // message on this instance, remain for process.
        try {
            issueCode = new String(message, offset, 12);
            offset += 12;
            issueSeqNo = TypeFormat.parseInt(new String(message, offset, 3));
            offset += 3;
            derivativeId = new String(message, offset, 11);
            offset += 11;

            // The 3-character code must exactly match a constant name of the product-group enum,
            // or valueOf throws.
            productGroup = KoreaMarketOperationProductGroup.valueOf(new String(message, offset, 3));
            offset += 3;
            boardID = KoreaBoardID.getBoardID(new String(message, offset, 2));
            offset += 2;
            boardEventID = KoreaBoardEventID.getBoardEventID(new String(message, offset, 3));

        } catch (Exception e) {
            log.error("error in parse Quote Message (M4):" + new String(message), e);
        }
    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // An unmapped board/event pair aborts the message with an error log.
        TradingPhase tradingPhase = KoreaBoardID.getTradingPhase(boardID, boardEventID);
        if (tradingPhase == null) {
            log.error("Received unknown trading phase: productGroup=" + productGroup + ", boardID=" + boardID + ", boardEventID=" + boardEventID);
            return;
        }

        TradableRegistryImpl<? extends Tradable> market = null;
        String des = null;
        // Only FKI and OKI select a market; any other group leaves market null and ends in the
        // error log below.
        switch (productGroup) {
            case FKI:
                market = feedHandler.getMarketsManager().getFutureMarket(TABaseAsset.K2I);
                des = "Futures";
                break;
            case OKI:
                market = feedHandler.getMarketsManager().getOptionsMarket(TABaseAsset.K2I);
                des = "Options";
                break;
            default:
                break;
        }
        if (market != null) {
            log.info("Trading phase changed for " + des + " to " + tradingPhase);
            // Every tradable in the market gets the phase and a listener call, even when its phase
            // is unchanged, not only the issue named in the message.
            for (Tradable tradable : market.getAllTradables()) {
                tradable.setTradingPhase(tradingPhase);
                feedHandler.listeners.tradingPhaseListener.tradingPhaseChanged(tradable);
            }
        } else
            log.error("Received unknown market: productGroup=" + productGroup + ", boardID=" + boardID + ", boardEventID=" + boardEventID);
    }

    @Override
    public String toString() {
        return "KoreaFeedMarketMessage{" +
                "issueCode='" + issueCode + '\'' +
                ", issueSeqNo=" + issueSeqNo +
                ", derivativeId='" + derivativeId + '\'' +
                ", productGroup=" + productGroup +
                ", boardID=" + boardID +
                ", boardEventID=" + boardEventID +
                '}';
    }
}
