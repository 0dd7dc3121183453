/*
 * Supplies security definitions to the client fixed-data processing from a recording instead of a
 * live request. initWithRecording reads the recording's FIX data file into fixDataList, one
 * SecurityDefinition per line. requestFixData later replays that list through the inherited
 * handlers and notifies the listener, so a recording must be loaded before data is requested.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.external.feed.client.fixdata.ClientFixedDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.DataDictionary;
import quickfix.field.SendingTime;
import quickfix.fix50.SecurityDefinition;

public class ClientPlayerFixDataProcessor extends ClientFixedDataProcessor implements FixPlayerFixDataProcessor {
    private static final Logger log = Logger.getLogger(ClientPlayerFixDataProcessor.class);
    public final List<SecurityDefinition> fixDataList = new LinkedList<SecurityDefinition>();

    public void initWithRecording(FixRecording recording, DataDictionary transportDictionary, DataDictionary dataDictionary, RecordingsManagerState s) {
        fixDataList.clear();
        // A parse failure is only logged; the list keeps the lines parsed before it, and the
        // player resource's start goes ahead with that partial data.
        try {
            parseFixDataFromFile(recording.fixDataFile, transportDictionary, dataDictionary);
        } catch (Exception e) {
            log.error("Exception while processing fix data file", e);
        }
    }

    private void parseFixDataFromFile(File fixDataFile, DataDictionary transportDictionary, DataDictionary dataDictionary) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
        try {
            String line;
            log.info("Start processing fix data file...");
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is one message whose fields are split on the "@1@" separator into a
                // tag-to-value map.
                Map<String, String> map = SerializationHelper.createMapFromMessage(line, "@1@");
                final SecurityDefinition message = new SecurityDefinition();
                FixMessageSerializationHelper.fillMessageFromMap(message, map, transportDictionary, dataDictionary);
                // The dictionaries drop the FeedsServer's own tags (264, 393, 7000-7010), which the
                // live session keeps as they came.
                for (Map.Entry<String, String> field : map.entrySet()) {
                    // A key that is not a number throws NumberFormatException, which ends the
                    // parse of the whole file.
                    int tag = Integer.parseInt(field.getKey());
                    // A tag is copied only if the body, header and trailer all lack it, so values
                    // placed by the dictionaries are never overwritten.
                    if (!message.isSetField(tag) && !message.getHeader().isSetField(tag) && !message.getTrailer().isSetField(tag)) {
                        message.setString(tag, field.getValue());
                    }
                }
                // The list is cleared when a recording is started, so it holds only this
                // recording's messages.
                fixDataList.add(message);
            }
            log.info("Done processing fix data file with " + fixDataList.size() + " messages");
        } finally {
            // Closed in finally so the reader is released on parse errors as well.
            bufferedReader.close();
        }
    }

    @Override
    public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        boolean first = true;
        this.fixResource = fixResource;
        initFixDataManagers(fixResource);
        for (SecurityDefinition securityDefinition : fixDataList) {
            // Only the first message's SendingTime sets the market time; with an empty list the
            // clock is left unchanged, but the collected data is still processed and the listener
            // still notified.
            if (first) {
                // A first message without SendingTime makes getField throw, which leaves
                // requestFixData before any definition is handled.
                Date time = securityDefinition.getHeader().getField(new SendingTime()).getValue();
                MarketTimeManager.instance.marketTimeChanged(time.getTime());
                first = false;
            }
            handleSecurityDefinitionMessage(securityDefinition);
        }
        processCollectedFixData();
        listener.fixDataProcessed();
    }

    @Override
    public void disconnect() {
    }
}
