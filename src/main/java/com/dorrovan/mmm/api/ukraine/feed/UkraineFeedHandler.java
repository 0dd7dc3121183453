/*
 * Logs in to the Ukraine feed, builds markets from the instrument reference data the feed
 * delivers, then subscribes the resulting tradables. connect registers this object for the
 * fix-data event, and fixDataCollected drives everything else in order. It processes the data,
 * restores base prices saved earlier to a local file and runs the login helper. It then sets up
 * markets and indices and creates the parser that every subscription feeds. Last, it subscribes,
 * announces the connection and starts a repeating save of prices to that same file, which a later
 * startup reads back.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.ukraine.UkraineProperties;
import com.dorrovan.mmm.api.ukraine.listeners.UAFixDataCollectedListener;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAMarketInformationType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class UkraineFeedHandler extends FeedHandler implements ConnectionListener, UAFixDataCollectedListener {
    private static final Logger log = Logger.getLogger(UkraineFeedHandler.class);

    private final LoginHelper loginHelper;
    /**
     * Filled through registerFirst and registerLast and handed to the parser, which is what
     * delivers updates to these listeners.
     */
    private final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
    /**
     * Null until connect runs; subscribe uses it, so subscribing depends on connect having been
     * called.
     */
    private UkraineFeed feed = null;
    /**
     * Created in fixDataCollected before the subscribe list is built, because building that list
     * calls instrumentInfo on it.
     */
    public UAInstrumentChangedParser listener;

    public List<UAInstrumentInfo> instrumentsToSubscribeToList;
    /**
     * Replaced with a new map on each fix-data event and filled by processFixedData before the
     * parser receives it.
     */
    private Map<String, BaseAsset> indexSymbolsToBaseAssetMap;

    private static final String basePricesFileName = "ukraineBasePrices.txt";
    /**
     * Separates the market-time header and each id=base=last entry when saving; loadBasePrices
     * splits on the same characters.
     */
    private static final String DELIM = "$$";

    public UkraineFeedHandler(TheOnlyTradingConnection tradingConnection,
                              ModuleManager moduleManager,
                              Iterable<TradableGroup> tradableGroups,
                              LoginData loginData) {
        super(tradingConnection, moduleManager, tradableGroups);
        loginHelper = new LoginHelper(loginData, true);
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.Ukraine;
    }

    /**
     * connected() is reached only when login returns true, and it is empty. Markets are set up
     * later, by fixDataCollected.
     */
    @Override
    public void connect() {
        feed = new UkraineFeed();
        feed.addFixDataCollectedListener(this);

        if (feed.login(UkraineProperties.instance.getUser(), UkraineProperties.instance.getPassword())) {
            log.info("Connected to Ukraine feed");
            connected();
        }

    }

    @Override
    public void disconnect() {
    }

    @Override
    public void connected() {
    }

    @SuppressWarnings("serial")
    @Override
    public void fixDataCollected(List<UAInstrumentInfo> instruments) {
        log.info("Ukraine feed received fix data collected event");
        Map<String, UAInstrumentInfo> uaInstruments = new HashMap<String, UAInstrumentInfo>(); // mapping from symbols to instruments
        List<UAInstrumentInfo> indexInstrumentInfo = new ArrayList<UAInstrumentInfo>();
        indexSymbolsToBaseAssetMap = new HashMap<String, BaseAsset>();

        // A PlatformException passes through unchanged; any other failure is wrapped, so callers
        // see only PlatformException.
        try {
            UkraineFixDataProcessor.processFixedData(marketsManager, indicesAndWeights, marketsManager.getTradableGroups(), instruments, uaInstruments, indexInstrumentInfo, indexSymbolsToBaseAssetMap);
        } catch (PlatformException pe) {
            throw pe;
        } catch (Exception e) {
            throw new PlatformException("UkraineFeed error processing fix data", e);
        }

        // Runs after processFixedData, so tradables can be found by id, and before markets are
        // initialized.
        loadBasePrices();

        loginHelper.showUI();
        // A true result ends the handler here: no markets are initialized, nothing is subscribed
        // and no timer task is scheduled.
        if (loginHelper.start(marketsManager.getTradableGroups())) {
            return;
        }

        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);

        marketsManager.initializeMarkets(this);

        indicesAndWeights.initialize(marketsManager.getStockMarket());

        // Must precede createInstrumentsToSubscribeToList, which calls this parser for every
        // instrument.
        listener = new UAInstrumentChangedParser(marketsManager, listeners, indicesAndWeights, indexSymbolsToBaseAssetMap);

        instrumentsToSubscribeToList = createInstrumentsToSubscribeToList(uaInstruments, indexInstrumentInfo);

        subscribe();

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                notifyConnected();
            }

        }, 0);

        // 5 * 60 * 1000 = 300000 is passed as both timing arguments of the save task.
        int fiveMinutes = 5 * 60 * 1000;
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                saveBasePricesForTomorrow();
            }

        }, fiveMinutes, fiveMinutes);
    }

    /**
     * Builds one list in two parts. First comes the instrument for each tradable, looked up by the
     * tradable's id in the map from processFixedData; then comes every index instrument. Each
     * entry is also passed to the parser's instrumentInfo with true.
     */
    @SuppressWarnings("serial")
    private List<UAInstrumentInfo> createInstrumentsToSubscribeToList(Map<String, UAInstrumentInfo> uaInstruments, List<UAInstrumentInfo> indexInstrumentInfo) {
        List<UAInstrumentInfo> instruments = new ArrayList<UAInstrumentInfo>();

        for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
            UAInstrumentInfo instrumentInfo = uaInstruments.get(tradable.getId());
            instruments.add(instrumentInfo);
            listener.instrumentInfo(instrumentInfo, true);
        }

        for (UAInstrumentInfo instrumentInfo : indexInstrumentInfo) {
            instruments.add(instrumentInfo);
            listener.instrumentInfo(instrumentInfo, true);
        }

        return instruments;
    }

    /**
     * All three information types use the same list and parser, so an instrument left out of the
     * list gets neither depth nor trades.
     */
    private void subscribe() {
        feed.subscribe(UAMarketInformationType.Instruments, instrumentsToSubscribeToList, listener);
        feed.subscribe(UAMarketInformationType.MarketDepth, instrumentsToSubscribeToList, listener);
        feed.subscribe(UAMarketInformationType.AllTrades, instrumentsToSubscribeToList, listener);
    }

    public UkraineFeed getFeed() {
        return feed;
    }

    public List<UAInstrumentInfo> getInstrumentsToSubscribeToList() {
        return instrumentsToSubscribeToList;
    }

    /**
     * Writes T$$id=base=last$$id=base=last$$..., where T is the market time. For example, tradable
     * A with base 10.0 and last 10.5 adds A=10.0=10.5$$. Only futures are checked: one future with
     * a zero base or last deal price cancels the whole write, and the previous file stays. Errors
     * are logged, not thrown.
     */
    private void saveBasePricesForTomorrow() {
        try {
            boolean save = true;
            StringBuffer sb = new StringBuffer(String.valueOf(MarketTimeManager.instance.getMarketTime())).append(DELIM);
            for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
                sb.append(tradable.getId()).append("=").append(tradable.getBasePrice()).append("=").append(tradable.getLastDealPrice()).append(DELIM);

                if (tradable.isFuture()) {
                    if (tradable.getBasePrice() == 0 || tradable.getLastDealPrice() == 0) {
                        log.info("Will not save file since prices are empty for future " + tradable.getStringID());
                        save = false;
                    } else {
                        log.info("Saving base price for " + tradable.getStringID() + ", basePrice=" + tradable.getBasePrice() + ", lastDealPrice=" + tradable.getLastDealPrice());
                    }
                }

            }

            if (save) {
                FileUtils.writeStringToFile(new File(basePricesFileName), sb.toString());
            }
        } catch (Exception e) {
            log.error("Could not save base prices to file", e);
        }
    }

    /**
     * StringTokenizer treats each $ as a delimiter and skips empty tokens, so "$$" splits the same
     * way DELIM joined the entries. Unknown ids are skipped. A parse error stops loading at that
     * entry, keeps the prices already set and is only logged.
     */
    private void loadBasePrices() {
        try {

            File file = new File(basePricesFileName);
            if (file.exists()) {
                String snapshot = FileUtils.readFileToString(new File(basePricesFileName));
                StringTokenizer stGen = new StringTokenizer(snapshot, "$$");

                boolean fromToday = false;

                // a snapshot written today keeps the stored base price, an older one uses its last deal price
                if (stGen.hasMoreTokens()) {
                    long fileTime = Long.parseLong(stGen.nextToken());
                    // True when the saved time falls after midnight of the current market day,
                    // computed in the default time zone.
                    fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
                }

                while (stGen.hasMoreTokens()) {
                    String[] split = stGen.nextToken().split("=");

                    Tradable tradable = marketsManager.getTradable(split[0]);
                    if (tradable != null) {

                        // Example: entry A=10.0=10.5 sets the base price to 10.0 from a file saved
                        // today, or to 10.5 from an older one.
                        tradable.setBasePrice(fromToday ? Float.parseFloat(split[1]) : Float.parseFloat(split[2]));

                        if (tradable.isFuture()) {
                            log.info("Setting base price for " + tradable.getStringID() + " to " + tradable.getBasePrice());
                            // A future with no last deal price yet takes the loaded base price as
                            // its last deal price.
                            if (tradable.getLastDealPrice() == 0) {
                                tradable.setLastDealPrice(tradable.getBasePrice());
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {
            log.error("Could not load base prices from file", e);
        }
    }


}
