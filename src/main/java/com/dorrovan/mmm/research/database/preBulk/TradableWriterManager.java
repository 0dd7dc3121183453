/*
 * Writes a recording of each tradable's market events as comma-delimited .preBulk text files under
 * one recording folder, plus a key file that maps each numbered atomic change to its tradable id.
 * Callers register every tradable with manageTradable before sending it events. missedUpdates,
 * atomicChange and tradingPhase then append rows through that tradable's TradableWriter, and the
 * manager adds a "counter:tradableId" line to the key file for each change actually written. One
 * static counter, shared by all writers, numbers the changes, and the manager's event methods lock
 * on the class so that numbering and key lines stay paired. Rows embed the fixed tokens declared
 * below, and onAppShutdown flushes and closes every file, so it must be the last call.
 */
package com.dorrovan.mmm.research.database.preBulk;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.bookChange.ChangeType;
import com.dorrovan.mmm.api.bookChange.SubAtomicChange;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.marketOrders.MarketOrder;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class TradableWriterManager {
    private static final Logger log = Logger.getLogger(TradableWriterManager.class);
    private File recFolder;
    private Date recDate;
    /**
     * One writer per registered tradable. An event for a tradable that was never passed to
     * manageTradable finds null here and fails with a NullPointerException.
     */
    private Map<Tradable, TradableWriter> writers = new HashMap<>();

    /**
     * Static, so it is shared by every manager instance and every tradable. TradableWriter methods
     * advance it, and the key file records its value after each written change.
     */
    private static int atomicChangesCounter = 0;

    public static final String LAST_ATOMIC_CHANGE_TOKEN = "@acid";
    public static final String RECORDING_TOKEN = "@rid";
    public static final String DAILY_METADATA_TOKEN = "@dmid";

    /**
     * Receives one "N:tradableId" line per written change. It stays null if opening failed, and
     * onAppShutdown's generic catch then logs the resulting error.
     */
    private BufferedWriter atomicChangeIdKeyWriter;

    /**
     * Any existing folder at this path is deleted with all its contents first. A failed delete is
     * only printed and construction continues, after which mkdirs reuses whatever remains.
     */
    public TradableWriterManager (final String recFolder, final Date recDate){
        this.recFolder = new File (recFolder);
        this.recDate = recDate;
        if (this.recFolder.exists()){
            try {
                log.info("Removing previously existing directory " + this.recFolder.getAbsolutePath());
                FileUtils.deleteDirectory(this.recFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.recFolder.mkdirs();

        File acIdKeyFile = new File (getFolder(), "atomicChangeId.key");
        try {
            // Opened with append false, so the key file always starts empty for a new manager.
            atomicChangeIdKeyWriter = new BufferedWriter (new FileWriter (acIdKeyFile, false));
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Registering the same tradable again replaces its writer. The new writer's files open in
     * append mode, so earlier rows stay, but its trade state and volume start again from zero.
     */
    public void manageTradable (final Tradable tradable, final int tradableId, final int priceExponent){
        writers.put(tradable, new TradableWriter (tradable, tradableId, priceExponent));
    }

    private TradableWriter getTradableWriter (final Tradable tradable){
        return writers.get(tradable);
    }

    /**
     * The writer pre-increments the shared counter before writing, so the N on the key line equals
     * the N in the packet-loss change id.
     */
    public void missedUpdates (final Tradable tradable, final int missedUpdates, final BarakTimestamp timestamp){
        TradableWriter tradableWriter = getTradableWriter(tradable);
        // The class lock makes the counter change and the key-line append one step with respect to
        // calls for other tradables made through this method and the two below.
        synchronized (TradableWriterManager.class) {
            if (tradableWriter.missedUpdates(missedUpdates, timestamp)) {
                try {
                    atomicChangeIdKeyWriter.append(getAtomicChangesCounter() + ":" + tradableWriter.tradableId).append("\n");
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A key line is written only when the writer reports that it wrote the change. Ignored changes
     * leave both the counter and the key file untouched.
     */
    public void atomicChange (final Tradable tradable, final AtomicChange atomicChange, final BarakTimestamp timestamp){
        TradableWriter tradableWriter = getTradableWriter(tradable);
        synchronized (TradableWriterManager.class) {
            if (tradableWriter.atomicChange(atomicChange, timestamp))
                try {
                    atomicChangeIdKeyWriter.append(getAtomicChangesCounter() + ":" + tradableWriter.tradableId).append("\n");
                } catch (IOException e){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Trading-phase rows are always written, so a key line always follows.
     */
    public void tradingPhase (final Tradable tradable, final BarakTimestamp timestamp){
        TradableWriter tradableWriter = getTradableWriter(tradable);
        synchronized (TradableWriterManager.class) {
            tradableWriter.tradingPhase(timestamp);
            try {
                atomicChangeIdKeyWriter.append(getAtomicChangesCounter() + ":" + tradableWriter.tradableId).append("\n");
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes only the writer's own lock, not the class lock. It reads no counter and writes no key
     * line.
     */
    public void dailyMetadata (final Tradable tradable){
        getTradableWriter(tradable).dailyMetadata();
    }

    /**
     * Per-tradable files are closed before the key file. Any later event call reaches closed
     * writers, and the resulting errors are only logged.
     */
    public void onAppShutdown(){
        log.info("Flushing tradable writers on app shutdown");
        for (TradableWriter writer : writers.values())
            writer.onAppShutdown();
        try {
            atomicChangeIdKeyWriter.flush();
            atomicChangeIdKeyWriter.close();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            log.error("Could not properly finalize preBulk creation!", e);
        }
    }

    public File getFolder(){
        return recFolder;
    }

    /**
     * Read once, at class load, from the property singletons. They fix the number of book columns
     * and the layer limits used to filter subatomic changes.
     */
    protected static final int DB_LAYERS = DatabaseProperties.getInstance().getDBLayers();
    protected static final int DB_IMPLIED_LAYERS = DatabaseProperties.getInstance().getDBImpliedLayers();
    protected static final int BUFFER_SIZE = GlobalProperties.getInstance().getFileBufferSize();

    /**
     * Separates fields in every table except Book. Book rows come from List.toString and are
     * separated by ", " instead.
     */
    public static final String DELIM = ",";
    public static final String ROWDELIM = "\n";
    /**
     * Inner, non-static class. It uses the manager's recFolder and recDate and the shared static
     * counter, and one instance owns all six table files of its tradable.
     */
    public class TradableWriter {
        private Map<String, BufferedWriter> fileWriters = new HashMap<>();
        private Tradable tradable;

        /**
         * myVolume sums the trade sizes this writer has seen. lastSize, lastPrice and
         * lastAggression keep the most recent trade, which is repeated on later rows that have no
         * trade.
         */
        private int tradableId = 0, myVolume = 0 ,lastSize = 0;
        private Float lastPrice;
        private String lastAggression = "";
        /**
         * Set at the start of each event and read by serializeSubatomicChanges, so it must be
         * assigned before the subatomic rows are built.
         */
        private String atomicChangeId;
        private double priceMultiplier;

        public TradableWriter (final Tradable tradable, final int tradableId, final double priceMult){
            this.tradable = tradable;
            this.tradableId = tradableId;
            // Prices are multiplied by 10 to this power before writing. For example, an exponent
            // of 2 gives 100.0.
            priceMultiplier = Math.pow(10, priceMult);

            int writerIndex = 1;
            try {
                File output;
                // initiate file writers
                File tradableFolder = new File(recFolder, "Tradable_" + String.format("%06d", tradableId));
                tradableFolder.mkdirs();
                // Six files, numbered 1 to 6 in this order, for example 2_AtomicChange.preBulk.
                // The table names double as the keys that write() looks up, and an IOException
                // leaves the later tables without a writer.
                for (String tableName : new String[]{"DailyMetadata", "AtomicChange", "Book", "SubatomicChange", "ExchangeTimestamp", "MarketOrder"}) {
                    output = new File(tradableFolder, writerIndex++ + "_" + tableName + ".preBulk");
                    fileWriters.put(tableName, new BufferedWriter (new FileWriter(output, true), BUFFER_SIZE));
                }
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        /**
         * The counter is incremented before it is used. The missed-update count goes negated into
         * the sequence column, and the change type is packet loss. The trade columns stay empty,
         * and no book or subatomic rows are written.
         */
        public synchronized boolean missedUpdates (final int missedUpdates, final BarakTimestamp timestamp){
            atomicChangeId = LAST_ATOMIC_CHANGE_TOKEN + "+" + (++atomicChangesCounter);
            write ("AtomicChange", atomicChangeId + DELIM + (-missedUpdates) + DELIM + timestamp.nanos + DELIM + ChangeType.PacketLoss.getId() + DELIM + serializeAtomicChange());
            return true;
        }

        public synchronized boolean atomicChange (final AtomicChange atomicChange, final BarakTimestamp timestamp){
            // Uses counter+1 without incrementing, so a change that is skipped below does not use
            // up a number. The increment happens only after every row is written.
            atomicChangeId = LAST_ATOMIC_CHANGE_TOKEN + "+" + (atomicChangesCounter + 1);
            // Trade state is updated before the skip test. A change with trades is never skipped,
            // so this state always belongs to a written row.
            if (atomicChange.hasTrades()){
                lastSize = atomicChange.getTrades();
                lastPrice = atomicChange.getLastTradePrice();
                if (atomicChange.getLastTradeAggression() != null)
                    lastAggression = serializeAggression(atomicChange.getLastTradeAggression());

                myVolume += lastSize;
            }
            String subatomicChanges = serializeSubatomicChanges (atomicChange); // first put in the subatomic changes because we may decide to not add the atomic change if it does not contain trades and subatomic changes are empty
            // A change is dropped only when it has no kept subatomic rows, no trades and a known
            // change type. Changes of type Unknown are always written, even when empty.
            if (subatomicChanges.isEmpty() && ! atomicChange.hasTrades() && ! ChangeType.Unknown.equals(atomicChange.getChangeType())) {
                log.debug(MarketTimeManager.instance.getMarketTimeNanos() + " - " + tradable.getNameForDisplay() + " Ignoring atomic change - " + atomicChangesCounter + " / " + atomicChange);
                return false;
            }

            write ("AtomicChange", this.atomicChangeId + DELIM + serializeAtomicChange(atomicChange, timestamp));
            String bookSerialized = tradable.isImpliedPartOfBook() ? serializeBookWithImpl() : serializeBook(); // first let's write book snapshot
            // The book has 6*(DB_LAYERS+DB_IMPLIED_LAYERS) fields joined by ", ". An all-empty
            // book is therefore exactly two characters shorter than this threshold: with 5 and 0
            // layers it gives 29 separators, or 58 characters, against a threshold of 59. So the
            // row is written only when at least one field has a value.
            if (bookSerialized.length() >= 12 * (DB_LAYERS + DB_IMPLIED_LAYERS) - 1) // -1 for the removed comma before appending the book
                write ("Book", this.atomicChangeId + DELIM + bookSerialized);

            if (! subatomicChanges.isEmpty()) {

                // No row delimiter here, because each subatomic row already ends in a newline.
                write("SubatomicChange", subatomicChanges, false);
                // Each market order row is prefixed with the current change id, because
                // serializeMarketOrder itself emits no id.
                List<MarketOrder> marketOrders = MarketOrder.recreateMarketOrders(tradable, atomicChange, timestamp);
                if (marketOrders != null && !marketOrders.isEmpty())
                    for (MarketOrder marketOrder : marketOrders) {
                        if (null != marketOrder.getPlacingLayer() && Math.abs(marketOrder.getPlacingLayer()) > Short.MAX_VALUE) { // safety - skip layers that do not fit the table column
                            log.warn("Ignoring MarketOrder with illegal layer: " + serializeMarketOrder(marketOrder));
                            continue;
                        }
                        write ("MarketOrder", this.atomicChangeId + DELIM + serializeMarketOrder(marketOrder));
                    }
                else // Possible that the only subatomic change was of an implied trade.
                    if (!atomicChange.getChangesByPrice().isEmpty() && !atomicChange.getChangesByPrice().values().iterator().next().get(0).changeType.isImplied())
                        log.debug("No MarketOrder in " + atomicChange);
            }

            String exchangeTimeStampSerialized = timestamp.exchangeTimestamp.toString(DELIM);
            // The exchange timestamp row is written only when its serialized form is longer than
            // three characters.
            if (exchangeTimeStampSerialized.length() > 3)
                write ("ExchangeTimestamp", this.atomicChangeId + DELIM + exchangeTimeStampSerialized);

            // After this increment, the counter equals the id suffix used above, which is the
            // value the manager then writes to the key file.
            atomicChangesCounter ++;
            return true;
        }

        public synchronized void tradingPhase (final BarakTimestamp timestamp){
            // The counter is pre-incremented, and the row uses the TradingPhase type with no
            // sequence number and no trade fields.
            atomicChangeId = LAST_ATOMIC_CHANGE_TOKEN + "+" + (++atomicChangesCounter);
            write ("AtomicChange", atomicChangeId + DELIM + serializeAtomicChange(null, timestamp, ChangeType.TradingPhase));
        }

        /**
         * Each call appends one more row, holding the volumes and prices as they stand at the time
         * of the call.
         */
        public synchronized void dailyMetadata(){
            write ("DailyMetadata", getDailyMetadata());
        }

        public void write (final String table, final String data){
            write (table, data, true);
        }

        /**
         * A table name with no writer gives a null writer, and the resulting exception is caught
         * and logged. Write failures on closed writers are handled the same way, so the row is
         * lost without an exception reaching the caller.
         */
        private synchronized void write (final String table, final String data, boolean withRowDelim){
            try {
                BufferedWriter bufferedWriter = fileWriters.get(table);
                bufferedWriter.append(data);
                if (withRowDelim)
                    bufferedWriter.append(ROWDELIM);
            } catch (Exception e){
                log.error("Could not write row " + data + " to table file " + table, e);
                e.printStackTrace();
            }
        }

        /**
         * Field order is sequence number (empty when null), timestamp nanos and change type id,
         * followed by the trade and volume fields. A null change leaves both the sequence and the
         * type empty.
         */
        private String serializeAtomicChange (final AtomicChange atomicChange, final BarakTimestamp timestamp){
            return (atomicChange == null ? DELIM + timestamp.nanos + DELIM : ((atomicChange.getSeqNumber() != null ? atomicChange.getSeqNumber().toString() : "") + DELIM + timestamp.nanos + DELIM + atomicChange.getChangeTypeId())) + DELIM + serializeAtomicChange (atomicChange);
        }
        /**
         * Same layout as the overload above, except that the change type comes from the argument
         * instead of the change.
         */
        private String serializeAtomicChange (final AtomicChange atomicChange, final BarakTimestamp timestamp, final ChangeType changeType){
            return (atomicChange == null ? DELIM + timestamp.nanos : ((atomicChange.getSeqNumber() != null ? atomicChange.getSeqNumber().toString() : "") + DELIM + timestamp.nanos)) + DELIM + changeType.getId() + DELIM + serializeAtomicChange (atomicChange);
        }
        private String serializeAtomicChange (final AtomicChange atomicChange){
            if (atomicChange == null)
                return serializeAtomicChange ();
            // The aggression comes from this change when it has trades. Otherwise the remembered
            // aggression of the last trade is used.
            return (lastSize > 0 ? (lastSize + DELIM + getDBPrice(lastPrice) + DELIM + (atomicChange.hasTrades() ? serializeAggression (atomicChange.getLastTradeAggression()) : lastAggression)) : (DELIM + DELIM)) + DELIM + myVolume + DELIM + tradable.getVolume() + DELIM + tradable.getTradingPhase().getTradingPhaseId() + DELIM + DAILY_METADATA_TOKEN;
        }

        private String serializeAggression (final BuySell aggression){
            return aggression == null ? "" : aggression.isBuy() ? "1" : "0";
        }
        /**
         * Keeps the same column count as the other form by putting three empty trade fields before
         * the volumes.
         */
        private String serializeAtomicChange (){
            return (DELIM + DELIM + DELIM) + myVolume + DELIM + tradable.getVolume() + DELIM + tradable.getTradingPhase().getTradingPhaseId() + DELIM + DAILY_METADATA_TOKEN;
        }

        /**
         * Builds one newline-terminated row per kept change: change id, update action ordinal,
         * change type id, amount, DB price and placing layer. Returns an empty string when nothing
         * is kept.
         */
        private String serializeSubatomicChanges (final AtomicChange atomicChange){
            StringBuilder subAtomicChanges = new StringBuilder();
            for (Float price : atomicChange.getChangesByPrice().keySet()) {
                for (SubAtomicChange subAtomicChange : atomicChange.getChangesByPrice().get(price)) {
                    // Non-trades must lie below DB_IMPLIED_LAYERS when implied, or below DB_LAYERS
                    // otherwise. Trades ignore the level and need a positive amount.
                    if (! subAtomicChange.isTrade() && (((subAtomicChange.changeType.isImplied() && subAtomicChange.level < DB_IMPLIED_LAYERS) || (!subAtomicChange.changeType.isImplied() && subAtomicChange.level < DB_LAYERS)))||
                            (subAtomicChange.isTrade() && subAtomicChange.amount > 0)) { // non-trade changes must lie inside the book's layers, trades must have volume
                        subAtomicChanges.append(atomicChangeId).append(DELIM);
                        subAtomicChanges.append(subAtomicChange.updateAction.ordinal()).append(DELIM);
                        subAtomicChanges.append(subAtomicChange.getChangeTypeId()).append(DELIM);
                        subAtomicChanges.append(subAtomicChange.amount).append(DELIM);
                        subAtomicChanges.append(getDBPrice(price)).append(DELIM);
                        // An absent or out-of-range placing layer leaves only this column empty,
                        // and the row is still written.
                        if (subAtomicChange.placingLayer != null && Math.abs(subAtomicChange.placingLayer) <= Short.MAX_VALUE)
                            subAtomicChanges.append(subAtomicChange.placingLayer);
                        subAtomicChanges.append("\n");
                    }
                    else if (! subAtomicChange.isTrade())
                        log.debug(MarketTimeManager.instance.getMarketTimeNanos() + ": Ignoring " + tradable.getNameForDisplay() + " subatomic change " + subAtomicChange + " outside of book: " + tradable.getQuotes(subAtomicChange.getAction()));
                    else
                        log.debug(MarketTimeManager.instance.getMarketTimeNanos() + ": Ignoring " + tradable.getNameForDisplay() + " subatomic change " + subAtomicChange + " trade with no volume");
                }
            }
            return subAtomicChanges.toString();
        }

        /**
         * For each regular layer, writes the bid's price, amount and orders, then the ask's,
         * followed by the implied layers in the same pattern. A missing layer or a non-positive
         * amount gives three empty fields, and zero orders gives an empty orders field.
         */
        private String serializeBook (){
            List<Object> bookObjects = new ArrayList<>(6 * (DB_LAYERS + DB_IMPLIED_LAYERS));
            boolean validBid, validAsk;

            // write bids:
            NativeQuote [] bids = tradable.getBids().nQuotes;
            int bidLayers = bids.length;
            NativeQuote [] asks = tradable.getAsks().nQuotes;
            int askLayers = asks.length;

            for (int layer = 0; layer < DB_LAYERS; layer ++){
                validBid = bidLayers > layer && bids[layer].amount > 0;
                bookObjects.add(validBid ? getDBPrice(bids[layer].price) : "");
                bookObjects.add(validBid ? bids[layer].amount : "");
                bookObjects.add(validBid && bids[layer].orders != 0 ? bids[layer].orders : "");

                validAsk = askLayers > layer && asks[layer].amount > 0;
                bookObjects.add(validAsk ? getDBPrice(asks[layer].price) : "");
                bookObjects.add(validAsk ? asks[layer].amount : "");
                bookObjects.add(validAsk && asks[layer].orders != 0 ? asks[layer].orders : "");
            }

            NativeQuote [] impliedBIds = tradable.getImpliedBids().nQuotes;
            int bidLayersImpl = impliedBIds.length;
            NativeQuote [] impliedAsks = tradable.getImpliedAsks().nQuotes;
            int askLayersImpl = impliedAsks.length;
            for (int layer = 0; layer < DB_IMPLIED_LAYERS; layer ++){
                validBid = layer < bidLayersImpl && impliedBIds[layer].amount > 0;
                bookObjects.add(validBid ? getDBPrice(impliedBIds[layer].price) : ""); // write empty data if it's not a valid bid
                bookObjects.add(validBid ? impliedBIds[layer].amount : "");
                bookObjects.add(validBid && impliedBIds[layer].orders != 0 ? impliedBIds[layer].orders : "");

                validAsk = layer < askLayersImpl && impliedAsks[layer].amount > 0;
                bookObjects.add(validAsk ? getDBPrice(impliedAsks[layer].price) : "");
                bookObjects.add(validAsk ? impliedAsks[layer].amount : "");
                bookObjects.add(validAsk && impliedAsks[layer].orders != 0 ? impliedAsks[layer].orders : "");
            }

            // List.toString yields "[a, b, ...]", so the separators here are ", ".
            String serializedBook = bookObjects.toString();
            return serializedBook.substring(1, serializedBook.length() - 1);  // remove lists brackets
        }

        /**
         * Used when the tradable's regular book already contains the implied quantity, which this
         * method removes. A level made up entirely of implied quantity is dropped and every later
         * layer moves up one place, while a level that is only partly implied has the implied
         * amount and orders subtracted.
         */
        private String serializeBookWithImpl (){

            List<String> bookObjects = new ArrayList<>(6 * (DB_LAYERS + DB_IMPLIED_LAYERS));
            boolean validBid, validAsk;

            // write bids:
            NativeQuote [] bids = tradable.getBids().nQuotes;
            int bidLayers = bids.length;
            NativeQuote [] asks = tradable.getAsks().nQuotes;
            int askLayers = asks.length;

            boolean bidSkipped = false, askSkipped = false;
            for (int layerIdx = 0; layerIdx < DB_LAYERS; layerIdx ++){
                // Once a side has skipped a level, each later output layer reads one array slot
                // deeper, so the last output layer may come from beyond the regular layer count.
                int bidLayer = layerIdx + (bidSkipped ? 1 : 0);
                validBid = bidLayer < bidLayers && bids[bidLayer].amount > 0;
                if (validBid){
                    boolean isBidImpliedLayer = tradable.getImpliedBid() != null && tradable.getImpliedBid() == bids[bidLayer].price;
                    // Example: bids 100x5 then 99x3, with implied bid 100 and implied amount 5.
                    // Layer 0 is skipped and writes 99/3. With an implied amount of 2 it would
                    // instead write 100/3, less the implied orders.
                    bidSkipped |= isBidImpliedLayer && bids[bidLayer].amount == tradable.getImpliedBidAmount();
                    boolean subtractImplied = isBidImpliedLayer && ! bidSkipped;
                    bidLayer = layerIdx + (bidSkipped ? 1 : 0);
                    // After the shift, the next slot may be missing or empty, in which case an
                    // empty triple keeps the column count fixed.
                    if (bidLayer < bidLayers && bids[bidLayer].amount > 0) {
                        bookObjects.add(getDBPrice(bids[bidLayer].price));
                        bookObjects.add(String.valueOf(bids[bidLayer].amount - (subtractImplied ? tradable.getImpliedBidAmount() : 0)));                                                              // Removing estimated implied if this is the implied layer.
                        // Zero orders stay zero and are written as empty. A subtraction that lands
                        // on zero is also written as empty.
                        int bidOrders = bids[bidLayer].orders != 0 ? bids[bidLayer].orders - (subtractImplied ? tradable.getImpliedBidOrders() : 0) : 0;
                        bookObjects.add(String.valueOf(bidOrders != 0 ? bidOrders : ""));
                    }
                    else { // add a tuple of nulls
                        bookObjects.add("");
                        bookObjects.add("");
                        bookObjects.add("");
                    }
                }
                else {
                    bookObjects.add("");
                    bookObjects.add("");
                    bookObjects.add("");
                }

                int askLayer = layerIdx + (askSkipped ? 1 : 0);
                validAsk = askLayer < askLayers && asks[askLayer].amount > 0;
                if (validAsk){
                    boolean isAskImpliedLayer = tradable.getImpliedAsk() != null && tradable.getImpliedAsk() == asks[askLayer].price;
                    askSkipped |= isAskImpliedLayer && asks[askLayer].amount == tradable.getImpliedAskAmount();
                    boolean subtractImplied = isAskImpliedLayer && ! askSkipped;
                    askLayer = layerIdx + (askSkipped ? 1 : 0);
                    if (askLayer < askLayers && asks[askLayer].amount > 0) {
                        bookObjects.add(getDBPrice(asks[askLayer].price));
                        bookObjects.add(String.valueOf(asks[askLayer].amount - (subtractImplied ? tradable.getImpliedAskAmount() : 0)));                                                              // Removing estimated implied if this is the implied layer.
                        int askOrders = asks[askLayer].orders != 0 ? asks[askLayer].orders - (subtractImplied ? tradable.getImpliedAskOrders() : 0) : 0;
                        bookObjects.add(String.valueOf(askOrders != 0 ? askOrders : ""));
                    }
                    else { // add a tuple of nulls
                        bookObjects.add("");
                        bookObjects.add("");
                        bookObjects.add("");
                    }
                }
                else { // add a tuple of nulls
                    bookObjects.add("");
                    bookObjects.add("");
                    bookObjects.add("");
                }

            }

            NativeQuote [] impliedBids = tradable.getImpliedBids().nQuotes;
            int bidLayersImpl = impliedBids.length;
            NativeQuote [] impliedAsks = tradable.getImpliedAsks().nQuotes;
            int askLayersImpl = impliedAsks.length;
            for (int layer = 0; layer < DB_IMPLIED_LAYERS; layer ++){
                // Implied layers are written exactly as in serializeBook, converted to strings for
                // this String list.
                validBid = layer < bidLayersImpl && impliedBids[layer].amount > 0;
                bookObjects.add(validBid ? getDBPrice(impliedBids[layer].price) : ""); // write empty data if it's not a valid bid
                bookObjects.add(String.valueOf(validBid ? impliedBids[layer].amount : ""));
                bookObjects.add(String.valueOf(validBid && impliedBids[layer].orders != 0 ? impliedBids[layer].orders : ""));

                validAsk = layer < askLayersImpl && impliedAsks[layer].amount > 0;
                bookObjects.add(validAsk ? getDBPrice(impliedAsks[layer].price) : "");
                bookObjects.add(String.valueOf(validAsk ? impliedAsks[layer].amount : ""));
                bookObjects.add(String.valueOf(validAsk && impliedAsks[layer].orders != 0 ? impliedAsks[layer].orders : ""));
            }

            String serializedBook = bookObjects.toString();
            return serializedBook.substring(1, serializedBook.length() - 1);  // remove lists brackets
        }

        /**
         * The fields are order type ordinal, action as 1 for buy, 0 otherwise or empty, amount, DB
         * price, previous DB price, placing layer and the wiped flag. The caller prepends the
         * change id.
         */
        private String serializeMarketOrder (final MarketOrder marketOrder){
            return marketOrder.getOrderType().ordinal() + DELIM +
                    (marketOrder.getAction() != null ? (marketOrder.getAction().isBuy() ? "1" : "0") : "") + DELIM +
                    marketOrder.getAmount() + DELIM +
                    getDBPrice(marketOrder.getPrice()) + DELIM +
                    getDBPrice(marketOrder.getPrevPrice()) + DELIM +
                    (marketOrder.getPlacingLayer()) + DELIM +
                    (marketOrder.getWiped());
        }

        /**
         * The fields are the metadata and recording tokens, recording date, tradable id,
         * settlement and base price, step, price multiplier, own and exchange volume, then days to
         * expiration and month index.
         */
        private String getDailyMetadata (){
            StringBuilder dailyMetadataRow = new StringBuilder();
            dailyMetadataRow.append(DAILY_METADATA_TOKEN).append(DELIM);
            dailyMetadataRow.append(RECORDING_TOKEN).append(DELIM);
            // java.sql.Date prints as yyyy-mm-dd.
            dailyMetadataRow.append(recDate).append(DELIM);
            dailyMetadataRow.append(tradableId).append(DELIM);
            dailyMetadataRow.append(Stuff.removeFloatBullshit(tradable.getLastSettlement(), tradable.getStepDouble())).append(DELIM);
            dailyMetadataRow.append(Stuff.removeFloatBullshit(tradable.getBasePrice(), tradable.getStepDouble())).append(DELIM);
            dailyMetadataRow.append(tradable.getStepDouble()).append(DELIM);
            dailyMetadataRow.append(priceMultiplier).append(DELIM);
            dailyMetadataRow.append(myVolume).append(DELIM);
            dailyMetadataRow.append(tradable.getVolume()).append(DELIM);
            switch (tradable.getType()){
                case stock:
                    // Stocks have no expiry, so this one comma leaves the last two columns empty,
                    // matching the two values written for the other types.
                    dailyMetadataRow.append(",");
                    break;
                case future:
                    dailyMetadataRow.append(((Future)tradable).getMonthSettings().getDaysToExpiration()).append(DELIM);
                    dailyMetadataRow.append(((Future)tradable).getMonthSettings().getIndex());
                    break;
                case option:
                    dailyMetadataRow.append(((StockOption)tradable).getStrikeGroup().getDaysToExpiration()).append(DELIM);
                    dailyMetadataRow.append(((StockOption)tradable).getStrikeGroup().getMonthIndex());
                    break;
                case multiLeg:
                    // days-to-expiry and month index are taken from the first leg's month settings
                    dailyMetadataRow.append(((MultiLeg)tradable).getMonthSettings()[0].getDaysToExpiration()).append(DELIM);
                    dailyMetadataRow.append(((MultiLeg)tradable).getMonthSettings()[0].getIndex());
            }
            return dailyMetadataRow.toString();
        }

        /**
         * Null gives an empty field. Otherwise the scaled price is passed through the helper and
         * truncated to int, so with a multiplier of 100, 12.5 becomes 1250.
         */
        private String getDBPrice (final Float price){
            return price == null ? "" : ((int)Stuff.removeDoubleBullshit(price * priceMultiplier, 1) + "");
        }

        /**
         * A failure on one writer is reported, and the loop goes on to close the rest.
         */
        private void onAppShutdown (){
            for (BufferedWriter fileWriter : fileWriters.values())
                if (fileWriter != null)
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e) {
                        PlatformUIUtils.reportErrorMsg("Could not stop pre bulk writer", e);
                    }
        }
    }

    /**
     * Not synchronized itself. The manager reads it inside its class lock, right after a writer
     * has updated it.
     */
    public int getAtomicChangesCounter() {
        return atomicChangesCounter;
    }
}
