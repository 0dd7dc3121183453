/*
 * Loads security definitions from a recorded text file and replays them as if they had come from
 * the live exchange. initWithRecording parses each line of the recording into a SecurityDefinition
 * and groups the definitions by tradable type in fixData. requestFixData later passes every stored
 * definition to handleSecurityDefinitionMessage, futures first. When the parallel feed is off, the
 * sending time of the first replayed definition also sets the market clock.
 */
package com.dorrovan.mmm.api.nlx.player;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.nlx.fixdata.NLXFixDataProcessor;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.field.SendingTime;
import quickfix.fix50.SecurityDefinition;

public class NLXPlayerFixDataProcessor extends NLXFixDataProcessor implements FixPlayerFixDataProcessor {

    private final static Logger log = Logger.getLogger(NLXPlayerFixDataProcessor.class);

    /**
     * Definitions grouped by tradable type; create supplies an empty list the first time a type is
     * accessed, so adding and iterating need no null checks.
     */
    private Map<TradableType, List<SecurityDefinition>> fixData = new LazyMap<TradableType, List<SecurityDefinition>>() {
        @Override
        protected List<SecurityDefinition> create(TradableType key) {
            return new ArrayList<>();
        }
    };

    @Override
    public void initWithRecording(FixRecording recording, DataDictionary transportDictionary,
            DataDictionary dataDictionary, RecordingsManagerState s) {
        // Clearing first keeps definitions from an earlier recording out of the new replay.
        fixData.clear();
        try {
            // A failure while parsing is only logged; definitions read before the failing line
            // stay in fixData and are still replayed.
            parseFixDataFromFile(recording.fixDataFile, transportDictionary, dataDictionary);
        }
        catch (Exception e) {
            log.error("Exception while processing fix data file", e);
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    protected void requestFixData() throws FieldNotFound {
        // Futures go first so they are handled before any other type; the remaining types follow
        // in key-set order.
        List<TradableType> typeKeys = new ArrayList<>();
        typeKeys.add(TradableType.future);
        for (TradableType type : fixData.keySet()) {
            if (type != TradableType.future) {
                typeKeys.add(type);
            }
        }
        boolean first = true;
        for (TradableType type : typeKeys) {
            for (SecurityDefinition securityDefinition : fixData.get(type)) {
                // Only the very first definition sets market time, and only when no parallel feed
                // manager drives the clock.
                if (first && ParallelFeedManager.instance().isOff()) {
                    Date ttTime = securityDefinition.getHeader().getField(new SendingTime()).getValue();
                    MarketTimeManager.instance.marketTimeChanged(ttTime.getTime());
                    first = false;
                }
                handleSecurityDefinitionMessage(securityDefinition);
            }
        }
    }

    private void parseFixDataFromFile(File fixDataFile, DataDictionary transportDictionary, DataDictionary dataDictionary)
            throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
        try {
            log.info("Start processing fix data file...");
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line holds one serialized message, whose fields are split on the "@1@"
                // separator into a tag-to-value map.
                Map<String, String> map = SerializationHelper.createMapFromMessage(line, "@1@");
                SecurityDefinition message = new SecurityDefinition();
                FixMessageSerializationHelper.fillMessageFromMap(message, map, transportDictionary, dataDictionary);
                TradableType type = getTradableType(message);
                // Messages whose tradable type cannot be determined are dropped.
                if (type != null) {
                    fixData.get(type).add(message);
                }
            }
            log.info("Done processing fix data file");
        }
        finally {
            bufferedReader.close();
        }
    }

}
