/*
 * Queues each atomic change as SQL text in one SqlBatch: a stored-procedure call whose result goes
 * into @atomicChangeId, a Book row, and a SubAtomicChange row for each sub-change. The batch is
 * executed once it reaches the configured size. connected() must run first, because it records the
 * current last AtomicChange index and creates the batch with the variable declaration; until then,
 * changes are dropped. A trading-phase change starts a recording through a stored procedure and
 * queues a phase row. Shutdown closes the batch and calls the recording procedure again with the
 * index range. Daily metadata skips the batch and runs as its own immediate statement.
 */
package com.dorrovan.mmm.research.database.preBulk;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.bookChange.ChangeType;
import com.dorrovan.mmm.api.bookChange.SubAtomicChange;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.database.BinaryReadingUtils;
import com.dorrovan.mmm.utils.database.DatabaseProperties;
import com.dorrovan.mmm.utils.database.SqlBatch;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * This MD DB-writer writes MD to DB through batched SQL commands.
 */
@Deprecated
public class BatchedMarketDataDBWriter extends AbstractMarketDataDBWriter {
    /**
     * Read once when the class loads and shared by every instance. It is compared with
     * SqlBatch.getSize(), so it uses whatever unit that method counts.
     */
    private static final int BATCH_SIZE = DatabaseProperties.getInstance().getBatchSize();

    private SqlBatch batchedCommands;
    /**
     * The AtomicChange index taken at connect time, which shutdown passes as the start of the
     * recording's range.
     */
    private int firstAtomicChange;
    /**
     * Taken from the stored procedure's return value and written as the first DailyMetadata
     * column; it stays 0 until a recording call succeeds.
     */
    protected int recordingId;

    @Override
    public void connected() {
        super.connected();
        firstAtomicChange = getLastIndex("AtomicChange");
        batchedCommands = new SqlBatch( connection );
        // Every script must begin with this declaration, because each queued change assigns into
        // and then reads @atomicChangeId.
        batchedCommands.addSql("DECLARE @atomicChangeId INT");
    }

    @Override
    protected void writeAtomicChangeToDatabase(Tradable tradable, AtomicChange atomicChange, BarakTimestamp timestamp) {
        // The batch is null before connected(), so changes that arrive earlier are dropped without
        // notice.
        if( batchedCommands == null ){
            return;
        }

        // tradingPhaseChanged locks the same batch, so its command cannot land between a change's
        // procedure call and the Book and SubAtomicChange rows that read @atomicChangeId.
        synchronized( batchedCommands ){
            boolean isDeal = false;
            // A change counts as a deal if any of its sub-changes is a Trade. The break only
            // leaves the inner loop, which does not change the result.
            for( Float price : atomicChange.getChangesByPrice().keySet() ){
                for( SubAtomicChange subAtomicChange : atomicChange.getChangesByPrice().get( price ) ){
                    if( ChangeType.Trade.equals( subAtomicChange.changeType ) ){
                        isDeal = true;
                        break;
                    }
                }
            }
            
            // The deal price and volume come from the tradable's current state, not from the
            // change itself. The last argument is the slot that tradingPhaseChanged fills with the
            // phase name.
            batchedCommands.addCommand
            (   "@atomicChangeId = spInsertAtomicChange",
                BinaryReadingUtils.formatForSql( new Timestamp( timestamp.millis ) ),
                interestingTradables.get( tradable ),
                isDeal ? tradable.getLastDealPrice() : null,
                isDeal ? tradable.getVolume() : null,
                null
            );

            // The book is serialized when the change is queued, so it records the tradable's state
            // at that moment rather than when the batch runs.
            batchedCommands.addInsert("Book", "@atomicChangeId", serializeBook( tradable ));

            for( Float price : atomicChange.getChangesByPrice().keySet() ){
                for( SubAtomicChange subAtomicChange : atomicChange.getChangesByPrice().get( price ) ){
                    batchedCommands.addInsert
                    ( 	"SubAtomicChange",
                        "@atomicChangeId",
                        subAtomicChange.updateAction.ordinal(),
                        subAtomicChange.changeType.getId( subAtomicChange.level ),
                        subAtomicChange.amount,
                        subAtomicChange.price,
                        subAtomicChange.placingLayer
                    );
                }
            }

            // Flushes only after a whole atomic change has been queued, so a batch holds complete
            // changes. After executing, the variable is declared again because the next batch runs
            // as a separate SQL script; a failed batch keeps its commands, declaration included.
            if( batchedCommands.getSize() >= BATCH_SIZE ){
                try {
                    batchedCommands.executeBatch();
                    batchedCommands.addSql("DECLARE @atomicChangeId INT");
                } catch( PlatformException e ){
                    // A failed batch is only printed; the next queued change still finds the size
                    // at or over BATCH_SIZE and tries again.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void writeDailyMetadataToDatabase(Tradable tradable) {
        try {
            // A new statement is prepared and executed for each call, independent of the batch,
            // using whatever recordingId holds at that moment.
            CallableStatement insertDailyMetadata = connection.prepareCall( "INSERT INTO DailyMetadata VALUES(?,?,?,?,?,?,?)" );
            insertDailyMetadata.setInt(1, recordingId);
            // Parameter 1 holds recordingId and parameter 2 holds the date.
            insertDailyMetadata.setDate(2, new Date(MarketTimeManager.instance.getMarketTime()));
            // The tradable's database id comes from interestingTradables. If there is no entry,
            // unboxing throws NullPointerException, which the SQLException handler does not catch.
            insertDailyMetadata.setInt(3, interestingTradables.get(tradable));
            insertDailyMetadata.setFloat(4, tradable.getLastSettlement());
            insertDailyMetadata.setFloat(5, tradable.getBasePrice());
            // Columns 6 and 7 hold days to expiration and month index where the type has them.
            // Stocks store nulls. A multi-leg takes days from its first leg's month settings and
            // stores a null index. Any other type leaves both columns unset.
            switch (tradable.getType()) {
                case stock:
                    insertDailyMetadata.setNull(6, Types.SMALLINT);
                    insertDailyMetadata.setNull(7, Types.TINYINT);
                    break;
                case future:
                    insertDailyMetadata.setInt(6, ((Future) tradable).getMonthSettings().getDaysToExpiration());
                    insertDailyMetadata.setInt(7, ((Future) tradable).getMonthSettings().getIndex());
                    break;
                case option:
                    insertDailyMetadata.setInt(6, ((StockOption) tradable).getStrikeGroup().getDaysToExpiration());
                    insertDailyMetadata.setInt(7, ((StockOption) tradable).getStrikeGroup().getMonthIndex());
                    break;
                case multiLeg:
                    // Only the first leg's month settings are used for the days-to-expiration
                    // value.
                    insertDailyMetadata.setInt(6, ((MultiLeg) tradable).getMonthSettings()[0].getDaysToExpiration());
                    insertDailyMetadata.setNull(7, Types.TINYINT);
                    break;
            }
            insertDailyMetadata.execute();
        } catch( SQLException e ){
            e.printStackTrace();
        }
    }

    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        try {
            // This four-argument form returns the new recording id. Shutdown uses a six-argument
            // form that adds the AtomicChange range.
            CallableStatement initRecording = connection.prepareCall("{ ? = CALL spInitializeNewRecording(?,?,?) }");
            initRecording.registerOutParameter(1, java.sql.Types.INTEGER);
            initRecording.setDate(2, new Date(MarketTimeManager.instance.getMarketTime()));
            initRecording.setString(3, DatabaseProperties.getInstance().getExchange());
            initRecording.setString(4, DatabaseProperties.getInstance().getRecordingLocation());
            initRecording.execute();
            recordingId = initRecording.getInt(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The recording call above runs even before connect; only the queued phase row is skipped.
        if( batchedCommands == null ){
            return;
        }

        synchronized( batchedCommands ){
            // This row is not assigned to @atomicChangeId and no Book or SubAtomicChange rows
            // follow it. Its timestamp is market time, and its last argument carries the padded
            // phase name.
            batchedCommands.addCommand
            (   "spInsertAtomicChange",
                BinaryReadingUtils.formatForSql(new Timestamp(MarketTimeManager.instance.getMarketTime())),
                interestingTradables.get(tradable), null, null, BinaryReadingUtils.padForSql( tradable.getTradingPhase().name() ) );
        }
    }

    @Override
    public void onAppShutdown() {
        batchedCommands.close();
        try {
            CallableStatement initRecording = connection.prepareCall("{ ? = CALL spInitializeNewRecording(?,?,?,?,?) }");
            initRecording.registerOutParameter(1, java.sql.Types.INTEGER);
            initRecording.setDate(2, new Date(MarketTimeManager.instance.getMarketTime()));
            initRecording.setString(3, DatabaseProperties.getInstance().getExchange());
            initRecording.setString(4, DatabaseProperties.getInstance().getRecordingLocation());
            initRecording.setInt(5, firstAtomicChange);
            // The range runs from the index saved in connected() to the last index at this point.
            initRecording.setInt(6, this.getLastIndex("AtomicChange"));
            initRecording.execute();
            recordingId = initRecording.getInt(1);
        } catch( SQLException e ){
            e.printStackTrace();
        }
        // The base class shuts down only after the closing recording call has run.
        super.onAppShutdown();
    }

    protected String serializeBook( Tradable tradable ) {
        // Each layer adds six values (price, amount and orders for the bid and for the ask), so
        // this capacity fits both books exactly.
        List<Object> bookObjects = new ArrayList<>( 6 * (DB_LAYERS + DB_IMPLIED_LAYERS) );

        // Outright book
        int bidLayers = tradable.getBids().nQuotes.length;
        int askLayers = tradable.getAsks().nQuotes.length;
        for( int layer = 0; layer < DB_LAYERS; ++layer ){
            // A layer is valid only if it exists and has a positive amount. Otherwise three empty
            // strings keep the columns aligned: with 5 DB layers and 3 bid quotes, layers 3 and 4
            // give blanks. A zero order count alone is also written as blank.
            boolean validBid = bidLayers > layer && tradable.getBids().nQuotes[layer].amount > 0;
            bookObjects.add( validBid ? getDBPrice( tradable, tradable.getBids().nQuotes[layer].price ) : "" );
            bookObjects.add( validBid ? tradable.getBids().nQuotes[layer].amount : "" );
            bookObjects.add( validBid && tradable.getBids().nQuotes[layer].orders != 0 ? tradable.getBids().nQuotes[layer].orders : "" );

            boolean validAsk = askLayers > layer && tradable.getAsks().nQuotes[layer].amount > 0;
            bookObjects.add( validAsk ? getDBPrice( tradable, tradable.getAsks().nQuotes[layer].price ) : "" );
            bookObjects.add( validAsk ? tradable.getAsks().nQuotes[layer].amount : "" );
            bookObjects.add( validAsk && tradable.getAsks().nQuotes[layer].orders != 0 ? tradable.getAsks().nQuotes[layer].orders : "" );
        }

        // Implied book
        int bidLayersImpl = tradable.getImpliedBids().getLength();
        // The implied side is bounded by getLength() rather than the array length, so array slots
        // past that length are treated as empty.
        int askLayersImpl = tradable.getImpliedAsks().getLength();
        for( int layer = 0; layer < DB_IMPLIED_LAYERS; ++layer ){
            boolean validBid = layer < bidLayersImpl && tradable.getImpliedBids().nQuotes[layer].amount > 0;
            bookObjects.add( validBid ? getDBPrice( tradable, tradable.getImpliedBids().nQuotes[layer].price ) : "" );
            bookObjects.add( validBid ? tradable.getImpliedBids().nQuotes[layer].amount : "" );
            bookObjects.add( validBid && tradable.getImpliedBids().nQuotes[layer].orders != 0 ? tradable.getImpliedBids().nQuotes[layer].orders : "" );

            boolean validAsk = layer < askLayersImpl && tradable.getImpliedAsks().nQuotes[layer].amount > 0;
            bookObjects.add( validAsk ? getDBPrice( tradable, tradable.getImpliedAsks().nQuotes[layer].price ) : "" );
            bookObjects.add( validAsk ? tradable.getImpliedAsks().nQuotes[layer].amount : "" );
            bookObjects.add( validAsk && tradable.getImpliedAsks().nQuotes[layer].orders != 0 ? tradable.getImpliedAsks().nQuotes[layer].orders : "" );
        }

        // Strip the surrounding brackets of the list representation
        String serializedBook = bookObjects.toString();
        // List.toString joins the values with ", ", so a list like [1.5, 10, ] becomes "1.5, 10, "
        // once the brackets are cut off.
        return serializedBook.substring( 1, serializedBook.length() - 1 );
    }

    /**
     * Returns the price unchanged; the tradable argument is not used.
     */
    private Object getDBPrice( Tradable tradable, float price ){
        return price;
    }
}
