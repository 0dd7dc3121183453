/*
 * Decodes a close-of-issue message from fixed-width text fields and applies it to the matching
 * tradable. setMessage chooses the options or futures layout from the header and moves an offset
 * through the bytes. It fills the closing price, its type code, accumulated volume and five levels
 * of quotes and volumes per side. process finds the tradable by issue code and sends the raw
 * five-level book to any raw bid/ask listeners. It copies the levels within the tradable's market
 * depth, marks the tradable closed, and sets last price and volume. Listeners are told of a change
 * only when the top of the book changed.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaClosingPriceTypeCode;
import com.dorrovan.mmm.api.korea.feedhandler.player.KoreaRawBidAskChangeDispatcher;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Arrays;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaFeedCloseOfIssueMessage implements KoreaFeedMessage {
    private static final Logger log = Logger.getLogger(KoreaFeedCloseOfIssueMessage.class);

    private Float closingPrice;                                 //체결Byte
    private KoreaClosingPriceTypeCode closingPriceTypeCode;                  //종가유형코드
    private Integer accumulatedTradingVolume;                  //누적체결수량

    /**
     * Each array holds five levels with index 0 the best. They are filled in place on each parse
     * and returned as-is by the getters, so callers share them.
     */
    private float[] bestBidQuote = new float[5];    //매도 1~5단계 최우선매도호가
    private int[] bestBidVolume = new int[5];    //매도 1~5단계 최우선매도호가잔량
    private float[] bestAskQuote = new float[5];    //매수 1~5단계 최우선매수호가
    private int[] bestAskVolume = new int[5];    //매수 1~5단계 최우선매수호가잔량

    private String issueCode;                                   //종목번호
    private Integer issueSeqNo;                                //종목일련번호


    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // A parse failure is logged and the issue code is cleared so process skips the message.
        try{
            // Anything not flagged as KOSPI 200 index options is parsed with the futures layout.
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions()){
                parseOption(message,offset);
            }else{
                parseFuture(message,offset);
            }
        }catch (Exception e){
            log.error("error in parse Quote Message (A6):"+new String(message),e);
            issueCode = null;
        }

    }

    /**
     * From start offset o: issue code at o..o+11, sequence number at o+12..o+14, closing price at
     * o+17, type code at o+22, volume at o+23..o+30. The first bid quote is at o+57, and each
     * level takes 12 bytes (5 quote + 7 volume). Bids end at o+117, asks start after a 7-byte skip
     * at o+124, and the last ask ends at o+184.
     */
    private void parseOption(byte[] message, int offset) {


        issueCode = new String(message, offset, 12);
        offset += 12;

        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 3));
        offset += 5; //note skipped field

        closingPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;

        closingPriceTypeCode = KoreaClosingPriceTypeCode.getClosingPriceTypeCode(new String(message, offset, 1));
        offset += 1;

        accumulatedTradingVolume = TypeFormat.parseInt(new String(message, offset, 8));
        offset += 27;
        offset += 7;//note skipped filed
        for (int i = 0; i < 5; i++) {
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;

            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
        offset+=7; //note skipped
        for (int i = 0; i < 5; i++) {
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;

            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
    }

    /**
     * From start offset o: issue code at o..o+11, sequence number at o+12..o+13, closing price at
     * o+17, type code at o+22, volume at o+23..o+29. Each level is a 1-byte skip, a 5-byte quote
     * and a 6-byte volume, 12 bytes in all. The first bid quote is at o+56, bids end at o+115,
     * asks start their skip at o+121, and the last ask ends at o+181.
     */
    private void parseFuture(byte[] message, int offset) {


        issueCode = new String(message, offset, 12);
        offset += 12;

        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 2));
        offset += 4; //note field size should be 2 but we skipping filed

        offset += 1; //skipping field

        closingPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;

        closingPriceTypeCode = KoreaClosingPriceTypeCode.getClosingPriceTypeCode(new String(message, offset, 1));
        offset += 1;

        accumulatedTradingVolume = TypeFormat.parseInt(new String(message, offset, 7));
        offset += 26; //skipped 19
        offset += 6; //note skip field
        for (int i = 0; i < 5; i++) {
            offset += 1; //skipping field
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;

            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
        offset+=6; //note skipped
        for (int i = 0; i < 5; i++) {
            offset += 1; //skipping field
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;

            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
    }


    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // A message whose issue code matches no known tradable is ignored entirely.
        Tradable tradable = feedHandler.getMarketsManager().getTradable(issueCode);
        if (tradable == null)
            return;

        // The raw book goes out only when someone listens; each side's dispatch takes its own
        // timestamp.
        if (!feedHandler.listeners.rawBidAskChange.isEmpty()) {

            KoreaRawBidAskChangeDispatcher.dispatchBid(feedHandler.listeners.rawBidAskChange, tradable, BarakTimestamp.now(), getBestBidQuote(), getBestBidVolume());
            KoreaRawBidAskChangeDispatcher.dispatchAsk(feedHandler.listeners.rawBidAskChange, tradable, BarakTimestamp.now(), getBestAskQuote(), getBestAskVolume());
        }

        float ask = getBestAskQuote()[0];
        int askAmount = getBestAskVolume()[0];
        float bid = getBestBidQuote()[0];
        int bidAmount = getBestBidVolume()[0];

        // Each setter reports whether the value changed. Only these four top-of-book results
        // decide whether a change event fires; deeper levels are written without tracking.
        boolean askChanged = tradable.setAsk(ask);
        boolean askAmountChanged = tradable.setAskAmount(askAmount);
        boolean bidChanged = tradable.setBid(bid);
        boolean bidAmountChanged = tradable.setBidAmount(bidAmount);

        // Level 0 was set above, so this starts at 1, and it is capped at 5 because the arrays
        // hold five levels. A depth of 3 copies levels 1 and 2; a depth of 1 or less copies none.
        for (int i = 1; i < Math.min(tradable.getMarketDepth(), 5); i++) {
            tradable.setBid(i, getBestBidQuote()[i]);
            tradable.setBidAmount(i, getBestBidVolume()[i]);
            tradable.setAsk(i, getBestAskQuote()[i]);
            tradable.setAskAmount(i, getBestAskVolume()[i]);
        }


        // Phase, last price and volume are set on every message and do not count toward the change
        // event.
        tradable.setTradingPhase(TradingPhase.Closed);

        tradable.setLastDealPrice(closingPrice);
        tradable.setVolume(accumulatedTradingVolume);


        // If none of the four top-of-book values changed, no event fires, even though phase, price
        // and volume were just updated.
        BidAskChange bidAskChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);
        if (bidAskChange != BidAskChange.none)
            feedHandler.listeners.tradableChange.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
    }

    /**
     * @return best bids in array form. index 0 being the best bid
     */
    public float[] getBestBidQuote() {
        return bestBidQuote;
    }

    /**
     * @return best bids amounts in array form. index 0 being the best bid
     */
    public int[] getBestBidVolume() {
        return bestBidVolume;
    }

    /**
     * @return best asks in array form. index 0 being the best ask
     */
    public float[] getBestAskQuote() {
        return bestAskQuote;
    }

    /**
     * @return best asks amounts in array form. index 0 being the best ask
     */
    public int[] getBestAskVolume() {
        return bestAskVolume;
    }

    @Override
    public String
    toString() {
        return "KoreaFeedCloseOfIssueMessage{" + "closingPrice=" + closingPrice + ", closingPriceTypeCode=" + closingPriceTypeCode + ", accumulatedTradingVolume=" + accumulatedTradingVolume + ", bestBidQuote=" + (bestBidQuote == null ? null : Arrays.toString(bestBidQuote)) + ", bestBidVolume=" + (bestBidVolume == null ? null : Arrays.toString(bestBidVolume)) + ", bestAskQuote=" + (bestAskQuote == null ? null : Arrays.toString(bestAskQuote)) + ", bestAskVolume=" + (bestAskVolume == null ? null : Arrays.toString(bestAskVolume)) + ", issueCode='" + issueCode + '\'' + ", issueSeqNo=" + issueSeqNo + '}';
    }
}
