/*
 * Parses a per-issue board-state message that carries a trading status and a five-level book, and
 * applies both to the matching tradable. setMessage chooses the options or futures layout from the
 * header and fills the board codes and four five-slot arrays. process then dispatches raw bid/ask
 * levels, updates the trading phase if it moved, writes the book and fires a tradable-change event
 * when the top level changed. setMessage must precede process on the same instance.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaBoardEventID;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaBoardID;
import com.dorrovan.mmm.api.korea.feedhandler.player.KoreaRawBidAskChangeDispatcher;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Arrays;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaFeedMarketOperationMessage implements KoreaFeedMessage {
    private static Logger log = Logger.getLogger(KoreaFeedMarketOperationMessage.class);

    private String issueCode;
    /**
     * Boxed Integer, so it stays null until a parse assigns it.
     */
    private Integer issueSeqNo;
    private String derivativesId;
    private KoreaBoardID boardID;
    private KoreaBoardEventID boardEventID;
    /**
     * Index 0 is the best level; the arrays are reused and overwritten by each parse.
     */
    private final float[] bestBidQuote = new float[5];
    private final int[] bestBidVolume = new int[5];
    private final float[] bestAskQuote = new float[5];
    private final int[] bestAskVolume = new int[5];

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        try {
            // Information type "03" selects the options layout; all other types use the futures
            // layout.
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions())
                parseOption(message, offset);
            else
                parseFuture(message, offset);
        } catch (Exception e) {
            log.error("error in parse Quote Message (A7):" + new String(message), e);
            // Clearing issueCode makes process look up null rather than a code from a half-parsed
            // message; the other fields keep partial or earlier values.
            issueCode = null;
        }
    }

    private void parseOption(byte[] message, int offset) {
        //issue Code
        issueCode = new String(message, offset, 12);
        offset += 12;
        //IssueSeqNo
        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 3));
        // Unlike the filled-quote options layout, the 3-digit sequence number here is followed
        // directly by the derivatives id.
        offset += 3;

        derivativesId = new String(message, offset, 11);
        offset += 11;

        //Issue State (Classifier of trading status)
        boardID = KoreaBoardID.getBoardID(new String(message, offset, 2));
        offset += 2;

        boardEventID = KoreaBoardEventID.getBoardEventID(new String(message, offset, 3));
        // Advances past the 3-byte board event plus 23 more bytes.
        offset += 26;//PreOpeningStartTime, PreOpeningEndTime, CashEquityChange

        // Each options level is a 5-byte price then a 7-byte volume, with a 7-byte bid total
        // skipped between the two sides.
        for (int i = 0; i < 5; i++) {
            //Best Bid Quote
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Bid Volume 7
            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
        offset += 7;//Total Bid Volume 7
        for (int i = 0; i < 5; i++) {
            //Best Ask Quote
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Ask Volume 7
            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
    }

    private void parseFuture(byte[] message, int offset) {
        issueCode = new String(message, offset, 12);
        offset += 12;
        // Futures use a 2-digit sequence number consumed in exactly 2 bytes.
        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 2));
        offset += 2;

        derivativesId = new String(message, offset, 11);
        offset += 11;

        //Issue State (Classifier of trading status)
        boardID = KoreaBoardID.getBoardID(new String(message, offset, 2));
        offset += 2;

        boardEventID = KoreaBoardEventID.getBoardEventID(new String(message, offset, 3));
        // Advances past the 3-byte board event plus 22 more bytes, one fewer than the options
        // layout.
        offset += 25;//PreOpeningStartTime, PreOpeningEndTime
        for (int i = 0; i < 5; i++) {
            // Each futures level is 1 + 5 + 6 = 12 bytes.
            offset += 1;//decimal
            //Best Bid Quote
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Bid Volume 6
            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
        offset += 6;//Total Bid Volume 6
        for (int i = 0; i < 5; i++) {
            offset += 1;//decimal
            //Best Ask Quote
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Ask Volume 6
            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        Tradable tradable = feedHandler.getMarketsManager().getTradable(issueCode);
        if (tradable == null)
            return;

        // Raw levels go out before the phase and the stored book are updated; each dispatch takes
        // its own timestamp.
        if (!feedHandler.listeners.rawBidAskChange.isEmpty()) {
            KoreaRawBidAskChangeDispatcher.dispatchBid(feedHandler.listeners.rawBidAskChange, tradable, BarakTimestamp.now(), getBestBidQuote(), getBestBidVolume());
            KoreaRawBidAskChangeDispatcher.dispatchAsk(feedHandler.listeners.rawBidAskChange, tradable, BarakTimestamp.now(), getBestAskQuote(), getBestAskVolume());
        }

        TradingPhase tradingPhase = KoreaBoardID.getTradingPhase(boardID, boardEventID);
        // The phase may be null for an unmapped board/event pair; that null is ignored and the
        // current phase is kept.
        if (tradingPhase != null && tradingPhase != tradable.getTradingPhase()) {
            // Listeners are told only when the phase actually differs from the stored one.
            tradable.setTradingPhase(tradingPhase);
            feedHandler.listeners.tradingPhaseListener.tradingPhaseChanged(tradable);
        }

        float ask = getBestAskQuote()[0];
        int askAmount = getBestAskVolume()[0];
        float bid = getBestBidQuote()[0];
        int bidAmount = getBestBidVolume()[0];
        // The four level-0 setters report changes, and only those flags drive the event below;
        // deeper levels are copied silently.
        boolean askChanged = tradable.setAsk(ask);
        boolean askAmountChanged = tradable.setAskAmount(askAmount);
        boolean bidChanged = tradable.setBid(bid);
        boolean bidAmountChanged = tradable.setBidAmount(bidAmount);
        // Copies levels 1 up to min(depth, 5) - 1; for depth 5 that is levels 1 to 4.
        for (int i = 1; i < Math.min(tradable.getMarketDepth(), 5); i++) {
            tradable.setBid(i, getBestBidQuote()[i]);
            tradable.setBidAmount(i, getBestBidVolume()[i]);
            tradable.setAsk(i, getBestAskQuote()[i]);
            tradable.setAskAmount(i, getBestAskVolume()[i]);
        }

        BidAskChange bidAskChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);
        if (bidAskChange != BidAskChange.none) {
            // Takes a fresh timestamp, so it can differ from the raw dispatch times above.
            feedHandler.listeners.tradableChange.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
        }
    }

    /**
     * Returns the live array, which the next setMessage overwrites.
     */
    public float[] getBestBidQuote() {
        return bestBidQuote;
    }

    public int[] getBestBidVolume() {
        return bestBidVolume;
    }

    public float[] getBestAskQuote() {
        return bestAskQuote;
    }

    public int[] getBestAskVolume() {
        return bestAskVolume;
    }

    @Override
    public String toString() {
        return "KoreaFeedMarketOperationMessage{" +
                "issueCode='" + issueCode + '\'' +
                ", issueSeqNo=" + issueSeqNo +
                ", derivativesId='" + derivativesId + '\'' +
                ", boardID=" + boardID +
                ", boardEventID=" + boardEventID +
                ", bestBidQuote=" + Arrays.toString(bestBidQuote) +
                ", bestBidVolume=" + Arrays.toString(bestBidVolume) +
                ", bestAskQuote=" + Arrays.toString(bestAskQuote) +
                ", bestAskVolume=" + Arrays.toString(bestAskVolume) +
                '}';
    }
}
