/*
 * Replays the reference-data side of a MEFF recording. At init it parses the recorded FIX data
 * file. When fix data is requested, it sets the market day from the first stored security list and
 * passes every list to the inherited handler. From security status messages it records each
 * symbol's trading phase. The inherited MEFF time adjustment is switched off, and fix data
 * collection is always reported as complete.
 */
package com.dorrovan.mmm.api.meff.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.meff.fixdata.MEFFFixDataProcessor;
import com.dorrovan.mmm.api.meff.marketdata.MEFFMarketPhase;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.Date;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.field.SendingTime;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityStatus;

public class MEFFPlayerFixDataProcessor extends MEFFFixDataProcessor implements FixPlayerFixDataProcessor {
    private static final Logger log = Logger.getLogger(MEFFPlayerFixDataProcessor.class);

    @Override
    @SuppressWarnings("restriction")
    public void initWithRecording(FixRecording recording, DataDictionary transportDictionary,
                                  DataDictionary dataDictionary, RecordingsManagerState s) {
        // Any parse failure is only logged, so initialisation returns normally with whatever was
        // read before the error.
        try {
            parseFixDataFromFile(recording.fixDataFile, transportDictionary, dataDictionary);
        } catch (Exception e) {
            log.error("Exception while processing fix data file", e);
        }
    }

    /**
     * Counts security status messages that mapped to a known phase; it only numbers the debug log
     * lines.
     */
    private int counter = 0;

    @Override
    public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
        if (message.isSetSymbol()){
            String symbol = message.getSymbol().getValue();
            // getPhase can return null for a status value with no MEFF phase, and such messages
            // are ignored entirely.
            MEFFMarketPhase tradingPhase = MEFFMarketPhase.getPhase(message.getSecurityTradingStatus().getValue());
            if (tradingPhase != null) {
                marketPhaseMap.put(symbol, tradingPhase);

                log.debug(++counter + ": Symbol " + symbol + "\t with TP " + tradingPhase);

                // Until fix data is collected only the phase map changes. Afterwards the tradable
                // is updated too, skipping unknown symbols and phases with no platform trading
                // phase.
                if (fixDataCollected) {
                    Tradable tradable = fixResource.getMarketsManager().getTradable(symbol);
                    if (tradable != null && tradingPhase.getTradingPhase() != null) {
                        tradable.setTradingPhase(tradingPhase.getTradingPhase());
                    }
                }
            }
        }
    }

    @Override
    protected void requestFixData() throws FieldNotFound {
        // Only the first list's SendingTime sets the market time, truncated to UTC midnight. For
        // example, a sending time of 14:30 UTC yields the millis of 00:00 UTC on that same day.
        boolean first = true;
        for (SecurityList securityList : securityLists) {
            if (first) {
                Date time = securityList.getHeader().getField(new SendingTime()).getValue();
                MarketTimeManager.instance.marketTimeChanged(new DateMidnight(time.getTime(), DateTimeZone.forID("UTC")).getMillis());
                first = false;
            }
            handleSecurityListMessage(securityList);
        }
    }

    @Override
    protected boolean shouldApplyMeffTime() {
        return false;
    }

    @Override
    protected boolean isFixDataCollected() throws FieldNotFound {
        return true;
    }

    @Override
    public void disconnect() {
    }
}
