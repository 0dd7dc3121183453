/*
 * Runs the inherited TT fix-data request with itself as the listener and collects every option,
 * future, stock and multi-leg SecurityDefinition into lists keyed by symbol, FIX SecurityType (tag
 * 167) and exchange, instead of building fix-data managers. Base assets come from the configured
 * id list, and each is placed in the option, future and spread sets its TT extension allows.
 * Completion, whether reported through fixDataProcessed or forced by the 60-second timer after
 * missing data, saves the lists to FixData.dump and notifies the caller's listener once per
 * request. The dump holds one request line per key, followed by one line per definition, all as
 * "@1@"-separated text.
 */
package com.dorrovan.mmm.api.tt.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.api.tt.fixdata.TTFixDataProcessor;
import com.dorrovan.mmm.api.tt.model.TTFixDataRequest;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.StringField;
import quickfix.fix42.SecurityDefinition;

@SuppressWarnings({"LocalVariableOfConcreteClass"})
public class TTRecorderFixDataProcessor extends TTFixDataProcessor implements FixDataProcessListener, FixRecorderProcessor
{
    private static final Logger log = Logger.getLogger(TTRecorderFixDataProcessor.class);

    // Dump path under ./Recordings/ plus FixRecorder.dateAddition; every save writes to this one
    // file, which only closeFiles closes.
    private final FileWrapper queriesFW = new FileWrapper("./Recordings/" + FixRecorder.dateAddition + "/" + "FixData.dump", true);

    // Within each list, definitions keep their arrival order; the order of keys in the dump
    // follows HashMap iteration.
    public final Map<TTFixDataRequest, Header<SecurityDefinition>> fixDataResults = new HashMap<>();

    private FixDataProcessListener listener;

    // Guards against completing twice; each requestFixData call resets it.
    private final AtomicBoolean fixDataDone = new AtomicBoolean(false);

    // Keys and the TYPE value of each request line in the dump; SEPARATOR joins the fields of
    // every dump line.
    public static final String TYPE = "type";
    public static final String SYMBOL = "symbol";
    public static final String TRADABLE_TYPE = "tradableType";
    public static final String EXCHANGE = "exchange";
    public static final String REQUEST_TYPE = "request";
    public static final String SEPARATOR = "@1@";

    @Override
    public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception
    {
        // The caller's listener is stored and this object is passed up instead, so completion goes
        // through fixDataProcessed here first.
        this.listener = listener;
        fixDataDone.set(false);
        super.requestFixData(fixResource, this, tradableGroupPredicate);
    }

    @Override
    protected void fillBaseAssetLists(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate, Set<BaseAsset> optionsBaseAssets, Set<BaseAsset> futureBaseAssets, Set<BaseAsset> spreadBaseAssets, Map<String, IndexGroupData> stockSymbols) throws IOException
    {
        // Ignores the predicate and the stock map: the configured base asset ids decide the sets,
        // and one asset can land in several of them.
        for(int baseAssetId : GlobalProperties.getInstance().getBaseAssets())
        {
            BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetId);
            TTBaseAssetExtension extension = TTBaseAssetExtension.ttExtensions.get(baseAsset);
            if (extension.hasOptions())
            {
                optionsBaseAssets.add(baseAsset);
            }
            if (extension.hasFutures())
            {
                futureBaseAssets.add(baseAsset);
            }
            if (extension.hasMultiLegs())
            {
                spreadBaseAssets.add(baseAsset);
            }
        }
    }

    // Left empty, so no managers are built and the collected data is only written out by
    // saveFixDataToFile.
    @Override
    protected void initFixDataManagers(AbstractFixResource fixResource)
    {
    }

    @Override
    protected void processCollectedFixData()
    {
    }

    @Override
    protected void parseOption(SecurityDefinition message, BaseAsset baseAsset, SecurityRequestData securityRequestData) throws FieldNotFound
    {
        addToFixDataMap(message, securityRequestData);
    }

    @Override
    protected void parseFuture(SecurityDefinition message, BaseAsset baseAsset, SecurityRequestData securityRequestData) throws FieldNotFound
    {
        addToFixDataMap(message, securityRequestData);
    }

    @Override
    protected void parseStock(SecurityDefinition message, IndexGroupData indexGroupData, SecurityRequestData securityRequestData) throws FieldNotFound
    {
        addToFixDataMap(message, securityRequestData);
    }

    @Override
    protected void parseMultiLeg(SecurityDefinition message, BaseAsset baseAsset, SecurityRequestData securityRequestData) throws FieldNotFound
    {
        addToFixDataMap(message, securityRequestData);
    }

    private void addToFixDataMap(SecurityDefinition message, SecurityRequestData securityRequestData) throws FieldNotFound
    {
        // Tag 167 is the FIX SecurityType; a definition without it throws FieldNotFound to the
        // caller of the parse hook.
        String tradableType = message.getField(new StringField(167)).getValue();

        TTFixDataRequest request = new TTFixDataRequest(securityRequestData.symbol, tradableType, securityRequestData.exchange);
        // Definitions whose requests are equal share one list; the first of each key logs its
        // addition.
        if (!fixDataResults.containsKey(request))
        {
            log.info("Add " + request + " fix data");
            fixDataResults.put(request, new Header<SecurityDefinition>());
        }
        fixDataResults.get(request).addLast(message);
    }

    @Override
    protected void missingFixData()
    {
        // Fallback: 60 seconds after missing data is reported, completion is forced with whatever
        // has been collected.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
                                               {
                                                   @Override
                                                   public void onTimer()
                                                   {
                                                       log.error("*****Starting to listen to market data although not all products were received, recording will be partial");
                                                       // Can also run after a normal completion, in which
                                                       // case the dump is not saved and the listener is
                                                       // not notified again.
                                                       fixDataProcessed();
                                                   }
                                               }, 60000); //60 seconds
    }

    @Override
    public void closeFiles()
    {
        try
        {
            // Flushes the stream, then closes the dump file's channel.
            queriesFW.fos.flush();
            queriesFW.fc.close();
        }
        catch (Exception e)
        {
            log.error("Failed closing files", e);
        }
    }

    @Override
    public void fixDataProcessed()
    {
        // Only the first completion since the last requestFixData saves and notifies.
        if (!fixDataDone.compareAndSet(false, true))
        {
            return;
        }
        saveFixDataToFile();

        listener.fixDataProcessed();
    }

    private void saveFixDataToFile()
    {
        // One map is reused for all requests; each save overwrites symbol, tradableType and
        // exchange, while the type entry stays.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put(TYPE, REQUEST_TYPE);

        for (TTFixDataRequest request: fixDataResults.keySet())
        {
            Header<SecurityDefinition> results = fixDataResults.get(request);

            try
            {
                // Failures are logged per request, so the remaining requests are still written.
                saveToFixDataFile(request, results, requestMap);
            }
            catch (Exception e)
            {
                log.error("Could not save fix data to file", e);
            }
        }
    }

    private void saveToFixDataFile(TTFixDataRequest request, Header<SecurityDefinition> results, Map<String, String> requestMap) throws Exception
    {
        requestMap.put(SYMBOL, request.symbol);
        requestMap.put(TRADABLE_TYPE, request.tradableType);
        requestMap.put(EXCHANGE, request.exchange);

        String query = SerializationHelper.createMessageFromMap(requestMap, SEPARATOR) + "\n";
        // getBytes uses the platform default charset.
        queriesFW.fos.write(query.getBytes());

        // Walks the list from the node after the header until it reaches the header again, writing
        // each definition as one line.
        for (Node<SecurityDefinition> node = results.next(); node.isNotHeader(); node = node.next())
        {
            Map<String, String> messageMap = FixMessageSerializationHelper.createMessageMap(node.value);
            String result = SerializationHelper.createMessageFromMap(messageMap, SEPARATOR) + "\n";
            queriesFW.fos.write(result.getBytes());
        }

        // Flushes after each request's block is written.
        queriesFW.fos.flush();
    }
}
