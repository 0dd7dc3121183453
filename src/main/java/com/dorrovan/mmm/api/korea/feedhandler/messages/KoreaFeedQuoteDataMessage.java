/*
 * Parses a quote record of five bid and five ask levels, choosing the options or futures layout
 * from the header. It also reads the issue code, market status, quote accept time and estimated
 * trading price. process takes one of two paths. With no estimated price, it pushes the levels to
 * the raw bid/ask listeners and the tradable. Otherwise it sets both sides of the tradable to the
 * estimated price. parseFailed is reset on every setMessage call and guards process.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaMarketStatusType;
import com.dorrovan.mmm.api.korea.feedhandler.player.KoreaRawBidAskChangeDispatcher;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Arrays;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

//todo:: check who asks and who bids best ! and how many levels we get
public class KoreaFeedQuoteDataMessage implements KoreaFeedMessage {
    private static final Logger log = Logger.getLogger(KoreaFeedQuoteDataMessage.class);

    private String issueCode;
    private int issueSeqNo;
    private KoreaMarketStatusType marketStatusType;
    /**
     * These four arrays are created once and overwritten in place by each parse. Index 0 is the
     * best level. The getters hand out these same arrays, so a holder sees them change on the next
     * parse.
     */
    private final float[] bestBidQuote = new float[5];
    private final int[] bestBidVolume = new int[5];
    private final float[] bestAskQuote = new float[5];
    private final int[] bestAskVolume = new int[5];
    private String quoteAcceptTime;
    private float estimatedTradingPrice;
    private boolean parseFailed;

    public KoreaFeedQuoteDataMessage() {
    }

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // On a parse failure the arrays may mix levels from this message with stale values from a
        // previous one, so process then skips the message.
        parseFailed = false;
        // The header's information type picks the layout, just as in the trade message.
        try {
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions()) {
                parseOption(message, offset);
            } else {
                parseFuture(message, offset);
            }
        } catch (Exception e) {
            parseFailed = true;
            log.error("error in parse Quote Message (B6):" + new String(message), e);
        }
    }

    /**
     * Relative to offset: code 0-11, sequence 12-14, two filler bytes, status 17-18, seven skipped
     * bytes, bids from 26 in 12-byte levels (5 price + 7 volume). After seven more skipped bytes,
     * asks run from 93 to 152. Fifty total bytes are skipped, then the accept time is at 203-210
     * and the estimated price at 211-215, giving 216 bytes.
     */
    private void parseOption(byte[] message, int offset) {
        issueCode = new String(message, offset, 12);
        offset += 12;
        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 3));
        offset += 5; //including two "filler" chars
        // Reads the two status bytes straight from the array rather than from a String.
        marketStatusType = KoreaMarketStatusType.getMarketStatusType(message, offset, 2);
        offset += 2;
        offset += (1 + 6); //total bids ask and "total_quote_volume"
        for (int i = 0; i < 5; ++i) {
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
        offset += 1 + 6;
        for (int i = 0; i < 5; ++i) {
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
        offset += 5; //total asks
        offset += 20; //total ask vol
        offset += 5; //total bids
        offset += 20; //bid total vol
        quoteAcceptTime = new String(message, offset, 8);
        offset += 8;
        estimatedTradingPrice = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
    }


    /**
     * Relative to offset: code 0-11, a 2-digit sequence, two filler bytes, status 16-17 and six
     * skipped bytes. Each level takes 12 bytes (1 separator + 5 price + 6 volume), so bids span
     * 24-83 and asks 90-149 after six more skipped bytes. The accept time is at 200-207; the
     * estimated price is read from the five bytes after the skipped sign byte, ending at 214.
     */
    private void parseFuture(byte[] message, int offset) {
        issueCode = new String(message, offset, 12);
        offset += 12;
        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 2));
        offset += 2 + 2; //skip "filler" char
        marketStatusType = KoreaMarketStatusType.getMarketStatusType(message, offset, 2);
        offset += 2;
        offset += 6;
        for (int i = 0; i < 5; ++i) {
            offset += 1; //divide the ask and bid price with this char
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
        offset += 6; //total idx_bid_ration
        for (int i = 0; i < 5; ++i) {
            offset += 1;  //skip ^
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
        offset += 5; //total idx_ask_ration?
        offset += 20; //total ask vol
        offset += 5; //total bids
        offset += 20; //bid total vol
        quoteAcceptTime = new String(message, offset, 8);
        offset += 8;
        offset += 1; //neg = "-" or ""
        estimatedTradingPrice = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // After a failed parse the arrays can mix new and stale levels, so the message is dropped.
        if (parseFailed) return;

        Tradable tradable = feedHandler.getMarketsManager().getTradable(getIssueCode());
        // Issue codes with no matching tradable are ignored.
        if (tradable == null) return;

        // An exact zero means no estimated price, so the real book is applied; any nonzero value
        // takes the other branch.
        if (estimatedTradingPrice == 0) {
            // The raw dispatchers get all five levels on each side, and only when at least one raw
            // listener is registered.
            if (feedHandler.listeners.rawBidAskChange.isEmpty() == false) {
                KoreaRawBidAskChangeDispatcher.dispatchBid(feedHandler.listeners.rawBidAskChange, tradable, BarakTimestamp.now(), getBestBidQuote(), getBestBidVolume());
                KoreaRawBidAskChangeDispatcher.dispatchAsk(feedHandler.listeners.rawBidAskChange, tradable, BarakTimestamp.now(), getBestAskQuote(), getBestAskVolume());
            }

            float ask = getBestAskQuote()[0];
            int askAmount = getBestAskVolume()[0];
            float bid = getBestBidQuote()[0];
            int bidAmount = getBestBidVolume()[0];

            // Each setter reports whether the value changed. They are separate statements, so all
            // four always run.
            boolean askChanged = tradable.setAsk(ask);
            boolean askAmountChanged = tradable.setAskAmount(askAmount);
            boolean bidChanged = tradable.setBid(bid);
            boolean bidAmountChanged = tradable.setBidAmount(bidAmount);

            // Level 0 was set above, so this starts at 1 and stops at the tradable's depth, capped
            // at 5. For a depth of 3 it copies levels 1 and 2. Changes at these deeper levels do
            // not feed into bidAskChange.
            for (int i = 1; i < Math.min(tradable.getMarketDepth(), 5); i++) {
                tradable.setBid(i, getBestBidQuote()[i]);
                tradable.setBidAmount(i, getBestBidVolume()[i]);
                tradable.setAsk(i, getBestAskQuote()[i]);
                tradable.setAskAmount(i, getBestAskVolume()[i]);
            }

            // none means none of the four top-level values changed, and then no tradableChanged
            // event is sent.
            BidAskChange bidAskChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);

            if (bidAskChange != BidAskChange.none) {
                feedHandler.listeners.tradableChange.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
            }
        } else { // an estimated price replaces the quotes on both sides
            // Both sides get the estimated price with amount 1; the parsed levels are not applied
            // to the tradable on this path.
            boolean bidChanged = tradable.setBid(this.estimatedTradingPrice);
            boolean bidAmountChanged = tradable.setBidAmount(1);
            boolean askChanged = tradable.setAsk(this.estimatedTradingPrice);
            boolean askAmountChanged = tradable.setAskAmount(1);

            BidAskChange bidAskChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);

            if (bidAskChange != BidAskChange.none) {
                feedHandler.listeners.tradableChange.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
            }
        }
    }

    /**
     * Returns the internal array itself, not a copy.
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

    public String getIssueCode() {
        return issueCode;
    }

    public int getIssueSeqNo() {
        return issueSeqNo;
    }

    @Override
    public String toString() {
        return "KoreaFeedQuoteDataMessage{" +
                "issueCode='" + issueCode + '\'' +
                ", issueSeqNo=" + issueSeqNo +
                ", marketStatusType=" + marketStatusType +
                ", bestBidQuote=" + (bestBidQuote == null ? null : Arrays.toString(bestBidQuote)) +
                ", bestBidVolume=" + (bestBidVolume == null ? null : Arrays.toString(bestBidVolume)) +
                ", bestAskQuote=" + (bestAskQuote == null ? null : Arrays.toString(bestAskQuote)) +
                ", bestAskVolume=" + (bestAskVolume == null ? null : Arrays.toString(bestAskVolume)) +
                ", quoteAcceptTime=" + quoteAcceptTime +
                ", estimatedTradingPrice=" + estimatedTradingPrice +
                '}';
    }
}
