/*
 * Applies level-2 order-book replies to in-memory tradables. replyReceived hands the message's
 * key/value list to parseMsg, which walks it once, in order. A Symbol entry selects the tradable
 * through the MarketsManager, and an UpdateType starting with 'I' reinitialises its bid/ask. Each
 * later book-record entry is decoded into an add, update or delete with a side, price and amount.
 * handleChange applies that to the side's full book and notifies raw listeners before the quotes
 * are reflected, and parseMsg then signals a tradable change for that side.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXKeyVal;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXMessage;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListener;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXToken;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

public class FNXLevel2TCParser implements FNXQueryReplyListener {
    private final MarketsManager marketsManager;

    private final TradableChangeListeners tcListeners;
    private final RawBidAskChangeListeners rawBidAskChangeListeners;

    public FNXLevel2TCParser(final MarketsManager marketsManager, final TradableChangeListeners tcListeners, final RawBidAskChangeListeners rawBidAskChangeListeners) {
        this.marketsManager = marketsManager;
        this.tcListeners = tcListeners;
        this.rawBidAskChangeListeners = rawBidAskChangeListeners;
    }

    /**
     * Parses the whole message synchronously, then always returns false.
     */
    @Override
    public boolean replyReceived(final FNXMessage msg) {
        parseMsg(msg.keyvals);

        return false;
    }

    /**
     * Entries depend on order: anything before the first Symbol is skipped because tradable is
     * still null, and a later Symbol switches all following entries to that new tradable.
     */
    private void parseMsg(final Header<FNXKeyVal> msgData) {
        Tradable tradable = null;

        Node<FNXKeyVal> node = msgData.next();
        while (node.isNotHeader()) {
            FNXKeyVal kv = node.value;

            if (kv.safeToken != null) {
                if (kv.safeToken == FNXToken.Symbol) {
                    // The first character of the value is dropped before lookup, so a value xABC
                    // resolves the tradable ABC.
                    String symbol = kv.value.substring(1);
                    tradable = marketsManager.getTradable(symbol);
                    // An unknown symbol ends parsing of the whole message, not just that entry, so
                    // records for later symbols in the same reply are dropped too.
                    if (tradable == null) {
                        return;
                    }
                }
                else if (tradable != null) {
                    if (kv.safeToken == FNXToken.UpdateType) {
                        if (kv.value.charAt(0) == 'I') { // Image
                            tradable.initBidAsk();
                        }
                    }
                }
            }
            else if (tradable != null && kv.token >= 20000) { // book record tokens start at 20000
                byte[] recordBA = kv.value.getBytes();
                // Byte 0 is the record type and byte 2 the side ('B' for bid, any other byte for
                // ask). Space-separated fields start at byte 6, and a type byte other than A, U or
                // D skips the record.
                RecordType type = RecordType.translate(recordBA[0]);
                if (type != null) {
                    boolean bid = recordBA[2] == 'B';
                    RecordInput ri = new RecordInput(recordBA, 6);
                    // Fields are price, one field that is read and discarded, then amount; e.g.
                    // bytes 101.5 7 40 from offset 6 give price 101.5 and amount 40.
                    float price = TypeFormat.parseFloat(extractNextField(ri));
                    extractNextField(ri);
                    int amount = TypeFormat.parseInt(extractNextField(ri));

                    if (bid) {
                        handleChange(tradable, tradable.getBids(), FNXBidAskWrapper.bidWrapper, type, amount, price);
                        // One change event fires per record, after the book edit and raw dispatch,
                        // each with its own fresh timestamp.
                        tcListeners.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
                    }
                    else {
                        handleChange(tradable, tradable.getAsks(), FNXBidAskWrapper.askWrapper, type, amount, price);
                        tcListeners.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
                    }
                }
            }

            node = node.next();
        }
    }

    /**
     * Edits the side's auxiliary full book through the side-specific wrapper, and a delete is
     * keyed on price alone, ignoring amount. The raw dispatch and reflect follow for every record
     * type.
     */
    private void handleChange(final Tradable tradable, final Quotes quotes, final FNXBidAskWrapper bidAskWrapper, final RecordType type, final int amount, final float price) {
        CHeader<NativeQuote> fullBook = quotes.auxFullBook;
        switch (type) {
            case Update:
                bidAskWrapper.updateQuote(amount, price, fullBook);
                break;
            case Add:
                bidAskWrapper.addQuote(amount, price, fullBook);
                break;
            case Delete:
                bidAskWrapper.removeQuote(price, fullBook);
                break;
        }

        dispatchRawEventAndReflectChanges(tradable, BarakTimestamp.now(), quotes, bidAskWrapper);
    }

    /**
     * Reads from ri.offset up to the next space or the array end and moves offset past the
     * delimiter, so consecutive calls return consecutive fields; e.g. offset 6 over 101.5 7 40
     * returns 101.5 and leaves offset at 12.
     */
    private static String extractNextField(final RecordInput ri) {
        byte[] recordBA = ri.recordBA;
        int length = recordBA.length;
        int i = ri.offset;
        int start = ri.offset;
        while (i < length && recordBA[i] != ' ') i++;
        String value = new String(recordBA, start, i - start);
        ri.offset = i + 1;
        return value;
    }

    /**
     * The copy is filled and raw listeners are served only when some are registered. The
     * no-argument reflect runs last in both cases, after listeners got nQuotes together with the
     * freshly filled copy.
     */
    private void dispatchRawEventAndReflectChanges(final Tradable tradable, final BarakTimestamp timestamp, final Quotes quotes, final FNXBidAskWrapper bidAskWrapper) {
        if (!rawBidAskChangeListeners.isEmpty()) {
            quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy); // Prepare the copy of bids/asks to dispatch
            bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp, quotes.nQuotes, quotes.auxQuotesCopy, false);
        }
        quotes.reflectFullBookToNQuotes();
    }

    /**
     * Mutable cursor shared by successive extractNextField calls over one record.
     */
    private static class RecordInput {
        byte[] recordBA;
        int offset;

        private RecordInput(final byte[] recordBA, final int offset) {
            this.recordBA = recordBA;
            this.offset = offset;
        }
    }

    private enum RecordType {
        Add('A'), Update('U'), Delete('D');

        private final char c;

        RecordType(final char c) {
            this.c = c;
        }

        /**
         * Uses the byte directly as an array index: unmapped bytes give null, and negative bytes
         * throw an index exception that the catch turns into null.
         */
        public static RecordType translate(final byte type) {
            try {
                return mapping[type];
            } catch (Exception ex) { return null; }
        }

        /**
         * Indexed by character code, with only the 'A', 'U' and 'D' slots filled; 256 entries
         * cover every non-negative byte.
         */
        private static final RecordType[] mapping = new RecordType[256];
        static {
            for (RecordType type : RecordType.values()) {
                mapping[type.c] = type;
            }
        }
    }
}
