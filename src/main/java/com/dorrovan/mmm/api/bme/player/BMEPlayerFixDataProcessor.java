/*
 * Replays a recorded set of security list messages in place of a live reference-data request.
 * initWithRecording reads the recording's text file, one serialized message per line with "@1@"
 * separating fields, and builds a SecurityList for each line into fixDataList. When the base
 * class's populateIsinMap runs, this override then replays the list through
 * handleSecurityListMessage and processCollectedFixData, and finally schedules the listener
 * notification. initWithRecording must run before populateIsinMap, or nothing is replayed.
 */
package com.dorrovan.mmm.api.bme.player;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.bme.fixdata.BMEFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.field.SendingTime;
import quickfix.fix50.SecurityList;

public class BMEPlayerFixDataProcessor extends BMEFixDataProcessor implements FixPlayerFixDataProcessor {
    private static final Logger log = Logger.getLogger(BMEPlayerFixDataProcessor.class);
    /**
     * Holds the parsed messages in file order. It is cleared on each initWithRecording, so only
     * the latest recording is kept.
     */
    public final List<SecurityList> fixDataList = new LinkedList<>();

    @Override
    public void initWithRecording(
            FixRecording recording,
            DataDictionary transportDictionary,
            DataDictionary dataDictionary,
            RecordingsManagerState recordingsManagerState
    ) {
        fixDataList.clear();
        try {
            parseFixDataFromFile(recording.fixDataFile, transportDictionary, dataDictionary);
        } catch (Exception e) {
            // Errors are logged, not rethrown, so the list keeps whatever lines were parsed before
            // the failure.
            log.error("Exception while processing fix data file", e);
        }
    }

    private void parseFixDataFromFile(File fixDataFile, DataDictionary transportDictionary, DataDictionary dataDictionary) throws Exception {
        // todo proper resources closing?
        BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
        try {
            log.info("Start processing fix data file...");

            String line;
            // An empty file leaves the list empty; replay then still runs processCollectedFixData
            // and the notification.
            while ((line = bufferedReader.readLine()) != null) {
                // todo check for well formed fix message before processing
                Map<String, String> map = SerializationHelper.createMapFromMessage(line, "@1@");
                // todo factory to create fix message by MsgType from map
                SecurityList message = new SecurityList();
                FixMessageSerializationHelper.fillMessageFromMap(message, map, transportDictionary, dataDictionary);
                fixDataList.add(message);
            }

            log.info("Done processing fix data file with " + fixDataList.size() + " messages");
        } finally {
            bufferedReader.close();
        }
    }

    @Override
    protected void populateIsinMap(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate) throws IOException, FieldNotFound {
        super.populateIsinMap(fixResource, tradableGroupPredicate);
        // The replay starts only after the base population has returned.
        requestFixData();
    }

    @Override
    protected void notifyFixDataCollected() {
        // A delay of 0 hands the listener callback to the global timer instead of calling it
        // inside requestFixData's call stack.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                listener.fixDataProcessed();
            }
        }, 0);
    }

    protected void requestFixData() throws FieldNotFound {
        boolean first = true;

        // Only the first message sets the market time, which becomes the UTC midnight of its
        // SendingTime; an empty list leaves the market time unchanged.
        for (SecurityList securityList : fixDataList) {
            if (first) {
                Date time = securityList.getHeader().getField(new SendingTime()).getValue();
                MarketTimeManager.instance.marketTimeChanged(new DateMidnight(time.getTime(), DateTimeZone.forID("UTC")).getMillis());
                first = false;
            }

            handleSecurityListMessage(securityList);

        }

        processCollectedFixData();

        notifyFixDataCollected();
    }

    @Override
    public void disconnect() {
        // ignore
    }
}
