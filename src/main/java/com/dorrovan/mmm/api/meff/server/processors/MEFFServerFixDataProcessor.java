/*
 * Collects the MEFF security list and per-symbol security status messages, keeping options,
 * futures and strategies whose security ID has a known base asset, and replays the stored copies
 * to server clients on request. initWithFixResource must run first: it reads the last ApplID and
 * sequence number from a file if the record is newer than the current market day's midnight.
 * requestFixData then stores the listener and, when an ApplID was loaded, tries to rebuild both
 * collections from dump files before live data is used. After the last security list fragment a
 * GlobalTimer task lets status messages catch up, saves the dumps for live data only, and notifies
 * the listener. The ApplID record is rewritten every minute.
 */
package com.dorrovan.mmm.api.meff.server.processors;

import com.dalrolio.capital.util.predicates.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.api.meff.server.MEFFSubscriptionServer;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.field.LastFragment;
import quickfix.field.SecurityRequestResult;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.SecurityStatus;

public class MEFFServerFixDataProcessor extends AbstractFixDataProcessor {

    private static final Logger log = Logger.getLogger(MEFFServerFixDataProcessor.class);

    private static final String fixDataFolderName = "./FixData/";

    /**
     * Must be assigned before handleSecurityListRequest is called, or that method throws
     * NullPointerException.
     */
    public MEFFSubscriptionServer server = null;

    /**
     * Shared by both collection paths so the collection-complete timer is scheduled at most once,
     * even if several fragments carry LastFragment=Y.
     */
    private boolean isSecurityListCollected = false;
    /**
     * True while the collections come from dump files; it stops live list messages from being
     * stored again and stops the dumps from being rewritten. It is volatile because the timer task
     * reads it on another thread.
     */
    private volatile boolean isFixDataFromFile = false;
    private FixDataProcessListener listener;

    /**
     * StringTokenizer treats each character of the delimiter as a separator, so a single '$'
     * already splits the record, and no stored value may contain '$'.
     */
    private static final String DELIM = "$$";
    private static final String ApplIDSequenceFileName = "MEFFFeedApplID.txt";
    protected String lastApplID = null;
    /**
     * Stays at 1 until a record is loaded from file or setLastApplIDAndSeq is called.
     */
    protected long lastApplSeqNum = 1l;

    protected Set<String> relevantSymbols = new HashSet<String>();
    /**
     * Serialized SecurityList messages in arrival order; the last entry is marked as the last
     * fragment before the dumps are written.
     */
    private List<Map<String, String>> securityListReceived = Collections.synchronizedList(new LinkedList<Map<String, String>>());
    /**
     * Keyed by symbol, so only the newest status per symbol is kept, and values are iterated in
     * symbol order.
     */
    private Map<String, Map<String, String>> securityStatusReceived = new ConcurrentSkipListMap<String, Map<String, String>>();
    private AbstractFixResource fixResource;

    @Override
    public void initWithFixResource(AbstractFixResource fixResource) {
        this.fixResource = fixResource;

        // The resource must be stored first, because decideOnLastApplID passes a loaded ApplID and
        // sequence number to it for the next logon.
        decideOnLastApplID();
    }

    @Override
    public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener,
            Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        this.listener = listener;

        // The protocol builds the request with all arguments null; a null result means nothing is
        // sent, but loading from file still goes ahead.
        SecurityListRequest message =
                (SecurityListRequest) fixResource.getActiveProtocol().securityDefinitionRequest(null, null, null);
        if (message != null) {
            fixResource.sendMessage(message);
        }

        // try to load last security list and security status from file - if a last ApplID was loaded
        if (lastApplID != null) {
            // The flag is set before loading so that live SecurityList messages handled meanwhile
            // are not appended on top of the file entries.
            isFixDataFromFile = true;
            loadMessagesFromFile();
            // Both dumps must be non-empty; otherwise the partial data is discarded and live
            // collection runs normally, including the later dump save.
            if (!securityListReceived.isEmpty() && !securityStatusReceived.isEmpty()) {
                for (Map<String, String> securityListMap : securityListReceived) {
                    // Replaying each stored map rebuilds typeToSymbolIdMap and relevantSymbols,
                    // and the entry saved with LastFragment=Y starts the notification timer.
                    handleSecurityListMessageInner(securityListMap);
                }
            } else {
                isFixDataFromFile = false;
                securityListReceived.clear();
                securityStatusReceived.clear();
            }
        }

        // The first save runs after one minute and then every minute; saveLastApplID writes
        // nothing while lastApplID is still null.
        ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
        saveExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                saveLastApplID();
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @Override
    public void handleSecurityListMessage(SecurityList message) throws FieldNotFound {
        int result = message.getSecurityRequestResult().getValue();
        // Only a valid request result is processed; any other result is ignored without a log
        // entry.
        if (result == SecurityRequestResult.VALID_REQUEST) {
            try {
                handleSecurityListMessageInner(message);
            } catch (Exception e) {
                // Failures are reported through the UI helper and not thrown, so one bad message
                // does not stop the caller from handling later ones.
                PlatformUIUtils.reportErrorMsg(
                        "MEFF Server: Could not handle SecurityStatus message, report to a programmer: " + message,
                        e
                );
            }
        }
    }

    // Security type -> symbols of the relevant securities
    private final Multimap<String, String> typeToSymbolIdMap = HashMultimap.create();

    /**
     * Separates the fields of one message on a single dump line, for both writing and reading the
     * dumps.
     */
    public final static String SEPARATOR = "@1@";

    // Filter MEFF Securities list to keep only the relevant securities according to the symbol file
    protected void handleSecurityListMessageInner(SecurityList message) throws Exception {
        // One group instance is reused, and getGroup overwrites it for each index; FIX group
        // indexes start at 1, hence the loop bounds.
        SecurityList.NoRelatedSym symGroup = new SecurityList.NoRelatedSym();
        // A message without NoRelatedSym counts as zero groups, but its LastFragment flag is still
        // checked below.
        int symGroupsNum = message.isSetNoRelatedSym() ? message.getNoRelatedSym().getValue() : 0;

        boolean isInterested = false;
        for (int i = 1; i <= symGroupsNum; i++) {
            message.getGroup(i, symGroup);
            String securityType = symGroup.getSecurityType().getValue();
            String securityId = symGroup.getSecurityID().getValue();

            // The symbol is recorded in both structures; relevantSymbols later decides which
            // SecurityStatus messages are kept.
            if (isInterested(securityType, securityId)) {
                String symbol = symGroup.getSymbol().getValue();
                typeToSymbolIdMap.put(securityType, symbol);
                relevantSymbols.add(symbol);
                isInterested = true;
            }
        }

        // Serialize security list message only if it has relevant symbols and it was not loaded from file
        if (isInterested && !isFixDataFromFile) {
            // The whole message is stored, including groups that failed the filter, and the Map
            // overload later adds every group without filtering.
            Map<String, String> serializedMessage = FixMessageSerializationHelper.createMessageMap(message);
            securityListReceived.add(serializedMessage);
        }

        // getLastFragment throws FieldNotFound if the tag is absent; handleSecurityListMessage
        // catches and reports it.
        if (!isSecurityListCollected && message.getLastFragment().getValue()) {
            isSecurityListCollected = true;
            // we wait so the security status messages will also catch up - there are no tags such as
            // last fragment in security status message, so we need to find a nice way to understand when we
            // collected all security status messages

            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    // save on disk only if we did not get the first messages from file
                    // can be though dangerous if you changed the selected list of symbols
                    // the result will be that there are missing instruments in the
                    // dump list file, but there is a ApplId
                    if (!isFixDataFromFile) {
                        saveFixDataMessagesForNextConnection();
                    }

                    // Listeners are notified only after any dump save has finished.
                    notifyFixDataCollected();
                }
            }, 60);
        }
    }

    /**
     * True only for the option, future or strategy type whose security ID is a key of
     * symbolToBaseAsset; for example, a future with an ID not in that map returns false. The check
     * uses the security ID, but callers store the symbol.
     */
    private boolean isInterested(String securityType, String securityId) {
        return (securityType.equals(MEFFServerMarketDataProcessor.optionSecurityType.getValue()) || securityType
                .equals(MEFFServerMarketDataProcessor.futureSecurityType.getValue()) || securityType
                .equals(MEFFServerMarketDataProcessor.strategySecurityType.getValue())) && MEFFBaseAssetExtension.symbolToBaseAsset
                .containsKey(securityId);
    }

    /**
     * Replays a message read from a dump: the NoRelatedSym value holds every group joined by
     * SEPARATORS[0], with fields inside a group joined by SEPARATORS[1].
     */
    protected void handleSecurityListMessageInner(Map<String, String> message) throws Exception {
        // 146 = NoRelatedSym
        String securityRelatedSymGroup = message.get("146");
        if (securityRelatedSymGroup != null) {
            String[] groupsSplit = securityRelatedSymGroup.split(FixMessageSerializationHelper.SEPARATORS[0]);
            for (String groupStr : groupsSplit) {
                Map<String, String> groupFieldsMap =
                        SerializationHelper.createMapFromMessage(groupStr, FixMessageSerializationHelper.SEPARATORS[1]);

                // Keys in the stored map are tag numbers written as strings.
                String securityType = groupFieldsMap.get("" + SecurityType.FIELD);
                String symbol = groupFieldsMap.get("" + Symbol.FIELD);

                typeToSymbolIdMap.put(securityType, symbol);
                relevantSymbols.add(symbol);
            }
        }

        String lastFragmentStr = message.get(LastFragment.FIELD + "");
        // Only the exact value "Y" counts as the last fragment.
        boolean isLastFragment = lastFragmentStr.equals("Y");

        if (!isSecurityListCollected && isLastFragment) {
            isSecurityListCollected = true;

            // we wait so the security status messages will also catch up - there are no tags such as
            // last fragment in security status message, so we need to find a nice way to understand when we
            // collected all security status messages
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    notifyFixDataCollected();
                }
            }, 60);
        }
    }

    private void notifyFixDataCollected() {
        listener.fixDataProcessed();
    }

    @Override
    public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
        // A status without a Symbol tag gives null and is kept only if null was ever recorded as a
        // symbol.
        String symbol = message.isSetField(Symbol.FIELD) ? message.getSymbol().getValue() : null;

        // A status for a symbol not yet seen in a security list is dropped, so statuses that
        // arrive before their list fragment are lost.
        if (relevantSymbols.contains(symbol)) {
            try {
                securityStatusReceived.put(symbol, FixMessageSerializationHelper.createMessageMap(message));
            } catch (Exception e) {
                log.error("Exception in security status serialization", e);
            }
        }
    }

    /**
     * All stored list messages are sent before any status, so the client learns the instruments
     * first; statuses follow in symbol order.
     */
    public void handleSecurityListRequest(SecurityListRequest message, SessionID sessionID) throws FieldNotFound {
        server.sendMessageMapToClient(securityListReceived, sessionID);
        log.info("Sending " + securityListReceived.size() + " SecurityList messages to client " +
                    sessionID.getTargetCompID());

        server.sendMessageMapToClient(securityStatusReceived.values(), sessionID);
        log.info("Sending " + securityStatusReceived.size() + " SecurityStatus messages to client " +
                    sessionID.getTargetCompID());
    }

    public Set<String> getSymbolsForType(SecurityType securityType) {
        // A fresh set is returned, so callers may change it without touching the map; an unknown
        // type gives an empty set.
        Set<String> symbolsForType = new HashSet<String>();
        if (typeToSymbolIdMap.containsKey(securityType.getValue())) {
            symbolsForType.addAll(typeToSymbolIdMap.get(securityType.getValue()));
        }

        return symbolsForType;
    }

    // keeps the last ApplID and sequence number, saved periodically to file
    public void setLastApplIDAndSeq(String lastApplID, int lastApplSeqNum) {
        this.lastApplID = lastApplID;
        // The int sequence number is widened to the long field.
        this.lastApplSeqNum = lastApplSeqNum;
    }

    protected void saveLastApplID() {
        if (lastApplID != null) {
            try {
                // The record has the form marketTime$$applID$$seq, and each save overwrites the
                // whole file.
                String applIdRecord = MarketTimeManager.instance.getMarketTime() + DELIM + lastApplID + DELIM +
                                      lastApplSeqNum;
                FileUtils.writeStringToFile(new File(ApplIDSequenceFileName), applIdRecord);
            } catch (Exception e) {
                log.error("Could not save last appl ID to file " + ApplIDSequenceFileName, e);
            }
        }
    }

    protected void decideOnLastApplID() {
        try {
            File file = new File(ApplIDSequenceFileName);
            if (file.exists()) {
                String snapshot = FileUtils.readFileToString(file);
                StringTokenizer tokenizer = new StringTokenizer(snapshot, DELIM);
                if (tokenizer.hasMoreTokens()) {
                    long fileTime = Long.parseLong(tokenizer.nextToken());
                    // The record counts only if it is later than midnight of the current market
                    // day in the default time zone. An older record leaves lastApplID null, which
                    // also stops requestFixData from loading the dumps.
                    boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);

                    if (fromToday) {
                        // If the sequence token is missing, lastApplID is already set, the
                        // sequence number keeps its old value, and the logon values are not
                        // updated; the exception is logged below.
                        lastApplID = tokenizer.nextToken();
                        lastApplSeqNum = Long.parseLong(tokenizer.nextToken());
                        log.error("Loaded from file feed lastApplID=" + lastApplID + ", lastApplSeqNum=" +
                                  lastApplSeqNum);
                        fixResource.setLastApplIDAndSeqForLogon(lastApplID, lastApplSeqNum);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not load from file " + ApplIDSequenceFileName, e);
        }
    }

    private void saveFixDataMessagesForNextConnection() {

        File fixDataDir = new File(fixDataFolderName);
        // Every file in the folder is deleted before the new dumps are written, so only one set of
        // dumps stays on disk.
        if (fixDataDir.exists()) {
            File[] files = fixDataDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } else {
            fixDataDir.mkdir();
        }

        FileWrapper securityListFW = new FileWrapper(fixDataFolderName + FixRecorder.dateAddition + "_SecList.dump", true);
        FileWrapper securityStatusFW = new FileWrapper(fixDataFolderName + FixRecorder.dateAddition + "_SecStatus.dump", true);

        try {
            // add last fragment -> Y to the last security list message
            // this helps to rebuild the security list messages with a correct value in this tag
            if (!securityListReceived.isEmpty()) {
                // The stored map is changed in place, so later replies to clients also carry
                // LastFragment=Y on this message.
                Map<String, String> lastSecurityList = securityListReceived.get(securityListReceived.size() - 1);
                lastSecurityList.put(LastFragment.FIELD + "", "Y");
            }

            saveMessagesFile(securityListReceived, securityListFW);
            saveMessagesFile(securityStatusReceived.values(), securityStatusFW);
        } finally {
            try {
                securityListFW.fos.close();
                securityListFW.fc.close();

                securityStatusFW.fos.close();
                securityStatusFW.fc.close();
            } catch (IOException e) {
                log.error("Error closing fix data file", e);
            }
        }
    }

    private void saveMessagesFile(Collection<Map<String, String>> serializedMessagesToSave, FileWrapper queriesFW) {
        try {
            for (Map<String, String> messageMap : serializedMessagesToSave) {
                // One message per line; an exception stops the remaining messages but is only
                // logged, which leaves a shorter dump.
                String result = SerializationHelper.createMessageFromMap(messageMap, SEPARATOR) + "\n";
                queriesFW.fos.write(result.getBytes());
            }

            queriesFW.fos.flush();
        } catch (Exception e) {
            log.error("Could not save fix data to file", e);
        }
    }

    private void loadMessagesFromFile() {
        try {
            DataDictionary dataDictionary = FixFeedHandler.loadDataDictionary(fixResource.quickFixPathSettings);
            DataDictionary transportDictionary = FixFeedHandler.loadTransportDataDictionary(fixResource.quickFixPathSettings);

            // Each dump is read only if its file exists; a missing status file leaves that map
            // empty, and requestFixData then discards the loaded list too.
            File secListFile = new File(fixDataFolderName + FixRecorder.dateAddition + "_SecList.dump");
            if (secListFile.exists()) {
                parseFixDataFromFile(secListFile);
            }

            File secStatusFile = new File(fixDataFolderName + FixRecorder.dateAddition + "_SecStatus.dump");
            if (secStatusFile.exists()) {
                parseSecurityStatusFromFile(secStatusFile, transportDictionary, dataDictionary);
            }
        } catch (Exception e) {
            log.error("Could not load fix data messages from file", e);
        }
    }

    protected void parseFixDataFromFile(File fixDataFile) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
        try {
            log.info("Start processing fix data file...");
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                Map<String, String> map = SerializationHelper.createMapFromMessage(line, SEPARATOR);
                // Lines are appended after any entries already in the list.
                securityListReceived.add(map);
            }

            log.info("Done processing fix data file - " + securityListReceived.size() + " SecurityList messages");
        } finally {
            bufferedReader.close();
        }
    }

    protected void parseSecurityStatusFromFile(File fixDataFile, DataDictionary transportDictionary,
            DataDictionary dataDictionary) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
        try {
            log.info("Start processing security status file...");
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                Map<String, String> map = SerializationHelper.createMapFromMessage(line, SEPARATOR);
                String symbol = map.get(Symbol.FIELD + "");
                // Entries are keyed by the Symbol tag, as parseSecurityStatus does, so the last
                // line for a symbol wins.
                securityStatusReceived.put(symbol, map);
            }

            log.info("Done processing security status file - " + securityStatusReceived.size() +
                     " SecurityStatus messages");
        } finally {
            bufferedReader.close();
        }
    }
}
