/*
 * Writes market data into pre-BULK files through a TradableWriterManager, using one folder per
 * recording. The folder name is built from the configured path, location, market date, selected
 * recording name and exchanges. After connected() builds the manager, a task scheduled on
 * GlobalTimer registers every interesting tradable with its price exponent and only then sets the
 * connected flag. Each write method sleeps in 100 ms steps until that flag is set. Atomic changes
 * and phase changes track the first and latest nanosecond timestamps, and shutdown appends them
 * with the atomic-change count as a row in the folder's Recording file.
 */
package com.dorrovan.mmm.research.database.preBulk;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.database.BinaryReadingUtils;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This MD DB-writer writes MD to files in a pre-BULK format, to be bulk-inserted into a DB.
 */
public class MarketDataDBPreBulkWriter extends AbstractMarketDataDBWriter {
    private static final Logger log = Logger.getLogger( MarketDataDBPreBulkWriter.class );

    /**
     * The lazily created shared instance returned by getInstance().
     */
    private static MarketDataDBPreBulkWriter instance = null;

    /**
     * Null until the first event arrives. The first event sets the start and each later event
     * moves the end, so with a single event the end stays null.
     */
    private Long recordingStartTime = null;
    private Long recordingEndTime = null;
    protected TradableWriterManager twm;
    private Date recordingDate;

    public static MarketDataDBPreBulkWriter getInstance(){
        if( instance == null ){
            synchronized( "," ){
                // Checked again under the lock so that only one thread creates the instance.
                if( instance == null ){
                    instance = new MarketDataDBPreBulkWriter();
                    log.info( "Created MarketDataDBPreBulkWriter instance" );
                }
            }
        }
        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    @Override
    public void connected() {
        super.connected();
        // Sets UTC as the default time zone for the whole JVM. This happens before recordingDate
        // is built, so its toString in the folder name and the recording row gives the UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        String recName = RecordingsManager.getDefaultInstance().s().selectedRecording.toString();
        recordingDate = new Date( MarketTimeManager.instance.getMarketTime() );
        // For example, path P, location L, date D, recording N and exchanges X give the folder
        // "P/L.D.N.X".
        String recFolder = DatabaseProperties.getInstance().getPreBulkPath() + "/" + DatabaseProperties.getInstance().getRecordingLocation() + "." + recordingDate.toString() + "." + recName + "." + getExchanges();
        twm = new TradableWriterManager( recFolder, recordingDate );

        GlobalTimer.getInstance().scheduleTask(
            new ScheduledTask() {
                @Override
                public void onTimer() {
                    for( Tradable interestingTradable : interestingTradables.keySet() ){
                        int priceExponent = AbstractMarketDataDBWriter.getPriceExponent( interestingTradable );
                        // priceMult is only logged; the manager receives the exponent.
                        double priceMult = Math.pow( 10, getPriceExponent( interestingTradable ) );
                        Integer tradableId = interestingTradables.get( interestingTradable );
                        log.info( "Managing tradable " + tradableId + ": " + interestingTradable.getExchange() + " "+ interestingTradable.getNameForDisplay() + " with price exponent " + priceExponent + " and priceMult " + priceMult );
                        twm.manageTradable( interestingTradable, tradableId, priceExponent );
                    }
                    log.info( "DB writer is ready. Managing " + interestingTradables.size() + " tradables" );
                    // The flag is set only after every tradable is registered, which releases the
                    // writers waiting in their sleep loops.
                    connected = true;
                    if( GlobalProperties.getInstance().isCheckAlive() ){
                        startCheckAlive( 10f );
                    }
                }
            },
        1000L,
        false);
    }

    @Override
    protected void writeDailyMetadataToDatabase(Tradable tradable) {
        twm.dailyMetadata( tradable );
    }

    @Override
    protected void writeAtomicChangeToDatabase(Tradable tradable, AtomicChange atomicChange, BarakTimestamp timestamp) {
        // Blocks the calling thread until the timer task has registered the tradables.
        while( ! isConnected() ){
            Stuff.zzz( 100 );
        }

        if( recordingStartTime == null ){
            recordingStartTime = timestamp.nanos;
        } else {
            recordingEndTime = timestamp.nanos;
        }

        twm.atomicChange( tradable, atomicChange, timestamp );
    }

    @Override
    protected void writeMissedUpdatesToDatabase(Tradable tradable, int missedUpdates, BarakTimestamp timestamp) {
        while( ! isConnected() ){
            Stuff.zzz( 100 );
        }

        twm.missedUpdates( tradable, missedUpdates, timestamp );
    }

    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        while( ! isConnected() ){
            Stuff.zzz( 100 );
        }

        // A phase change is stamped with the current clock via now(), not with a feed timestamp.
        BarakTimestamp timestamp = BarakTimestamp.now();

        if( recordingStartTime == null ){
            recordingStartTime = timestamp.nanos;
        } else {
            recordingEndTime = timestamp.nanos;
        }

        twm.tradingPhase( tradable, timestamp );
    }

    @Override
    public void onAppShutdown() {
        // If connected() never ran, there is no manager and no folder to finalize.
        if( twm == null ){
            return;
        }

        // Locks the base class's isShuttingDown object around both shutdowns and the final row.
        synchronized( isShuttingDown ){
            super.onAppShutdown();

            try {
                twm.onAppShutdown();

                String recName = RecordingsManager.getDefaultInstance().s().selectedRecording.toString();
                // Drops the first 8 characters and turns underscores into spaces, so
                // "12345678my_run" gives "my run". Names of 8 characters or fewer give an empty
                // comment.
                String comment =    recName.length() > 8 ?
                                    recName.substring( 8 ).replace( "_", " " ) :
                                    "";

                // "@rid" and "@acid" are written as literal text. The change range is expressed as
                // offsets from @acid, so a counter of 500 gives "@acid+1,@acid+500".
                String recordingRow = "@rid,"
                                    + recordingDate.toString() + ","
                                    + getExchanges() + ","
                                    + DatabaseProperties.getInstance().getRecordingLocation() + ","
                                    + BinaryReadingUtils.getTimestamp( recordingStartTime ) + ","
                                    + BinaryReadingUtils.getTimestamp( recordingEndTime ) + ","
                                    + "@acid+1" + ","
                                    + "@acid+" + twm.getAtomicChangesCounter() + ","
                                    + comment;

                File outputFile = new File( twm.getFolder(), "0_" + "Recording.preBulk" );
                // The file is opened in append mode, so finalizing the same folder again adds
                // another row.
                BufferedWriter recordingWriter = new BufferedWriter( new FileWriter( outputFile, true ) );
                recordingWriter.append( recordingRow ).append( "\n" );
                recordingWriter.flush();
                recordingWriter.close();
            } catch( IOException e ){
                e.printStackTrace();
            } catch( Exception e ){
                log.error( "Could not properly finalize preBulk creation!", e );
            }
        }
    }

    private String getExchanges() {
        String exchanges = "";
        for( FeedHandler feedHandler : registeredFeedHandlers ){
            exchanges += feedHandler.getFeedHandlerType().name() + "-";
        }
        // A non-empty configured exchange wins. Otherwise the feed-handler type names are joined
        // with "-" and the trailing dash is dropped, so A and B give "A-B". With no handlers and
        // no configured exchange, substring(0, -1) throws StringIndexOutOfBoundsException.
        return !DatabaseProperties.getInstance().getExchange().isEmpty() ? DatabaseProperties.getInstance().getExchange() : exchanges.substring( 0, exchanges.length() - 1 );
    }
}
