/*
 * Loads static reference data for options, stocks, futures and multi-leg spreads from a feed, then
 * tells a listener once all four kinds are complete. processFixedData starts the four phases in
 * turn. Each phase either marks itself done at once when it has no relevant groups, or starts
 * parsers whose callbacks mark it done once every collected context is ready. The four completion
 * flags meet in postFixDataProcessing, which fires only when all are set. Stock processing also
 * reads comma-separated index files into a map keyed by symbol, exchange and base asset, and
 * registers index weights from them.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDFuturesFixDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDOptionsFixDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDSpreadsFixDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDStockFixDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDBatsChiXIndexGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDIndexGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDStocksProperties;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.guards.value.ValueGuardManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The four completion flags are set only from phase callbacks or empty-phase shortcuts and are
 * never reset, so each instance serves one load.
 */
public class IDFixedDataProcessor {
    private static final Logger log = Logger.getLogger(IDFixedDataProcessor.class);

    private final IDFeed feed;
    private final MarketsManager marketsManager;
    private final IndexesAndWeights indicesAndWeights;
    private final TradableExtExtractor tradableExtExtractor;

    private final TradingPhase initTradingPhase;

    /**
     * Passed unchanged to the stock parser, which receives it together with the extra data map.
     */
    private final Map<IDExchange,Map<String,String>> externalExchangesStockIdToOrigStockIdMap;

    private final Listener listener;

    private boolean optionsInitialized = false;
    private boolean stocksInitialized = false;
    private boolean futuresInitialized = false;
    private boolean spreadsInitialized = false;

    /**
     * Read once when the class loads. When true and addChiX is off, every plain index group gets
     * BATS and Chi-X companion stock groups.
     */
    private static final boolean batsChiXUnitedBook = GlobalProperties.getInstance().batsChiXUnitedBook();
    public IDFixedDataProcessor(IDFeed feed, MarketsManager marketsManager, IndexesAndWeights indicesAndWeights,
                                TradableExtExtractor tradableExtExtractor, TradingPhase initTradingPhase,
                                Map<IDExchange,Map<String,String>> externalExchangesStockIdToOrigStockIdMap,
                                Listener listener) {
        this.feed = feed;
        this.marketsManager = marketsManager;
        this.indicesAndWeights = indicesAndWeights;
        this.tradableExtExtractor = tradableExtExtractor;

        this.initTradingPhase = initTradingPhase;

        this.externalExchangesStockIdToOrigStockIdMap = externalExchangesStockIdToOrigStockIdMap;
        this.listener = listener;
    }

    /**
     * The order here is only the order in which phases start. A phase may finish later through its
     * parser callback, and the listener fires from whichever completion sets the last of the four
     * flags.
     */
    public void processFixedData() throws IOException {
        processOptionsFixedData();
        processStocksFixedData();
        processFuturesFixedData();
        processSpreadsFixedData();
    }

    /**
     * Builds one context per distinct options base asset. One parser per context is started, and
     * all of them share a single OptionFixDataManager, which therefore accumulates data for every
     * base asset before it is finalized.
     */
    private void processOptionsFixedData() throws IOException {
        final Header<BaseAssetFixDataCTX> baseAssets = extractIDOptionsBaseAssets();

        OptionFixDataManager fixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);

        if (baseAssets.size() > 0) {
            Node<BaseAssetFixDataCTX> node = baseAssets.next();
            while (node.isNotHeader()) {
                // The callback rescans the whole context list from the head and returns at the
                // first context whose fixDataCollected is still false. For contexts A, B and C
                // with A and C collected but B not, the call stops at B; when B later reports, the
                // scan passes all three and the shared manager is finalized.
                IDOptionsFixDataParser fixDataParser = new IDOptionsFixDataParser(fixDataManager, node.value, new IDOptionsFixDataParser.Listener() {

                    @Override
                    public void fixDataProcessed(final BaseAssetFixDataCTX fixDataCTX) {
                        Node<BaseAssetFixDataCTX> node = baseAssets.next();
                        while (node.isNotHeader()) {
                            if (node.value.fixDataCollected) {
                                node = node.next();
                            } else {
                                return;
                            }
                        }

                        fixDataManager.processCollectedFixData(tradableExtExtractor);

                        optionsInitialized();
                    }
                }
                );

                // Starting the parser for this context; its completion comes back through the
                // callback above.
                fixDataParser.process(feed);

                node = node.next();
            }
        } else {
            optionsInitialized();
        }
    }

    private void processStocksFixedData() throws IOException {
        // Three-level map from symbol to exchange to base asset. The create overrides supply a
        // fresh inner map for a key that has none, so chains such as
        // get(symbol).get(exchange).put(...) elsewhere need no null checks.
        Map<String,
                Map<IDExchange,
                        Map<BaseAsset,
                                IDStockFixDataParser.IDStockExtraData>>> tradablesExtraData =
                new LazyMap<String, Map<IDExchange,
                        Map<BaseAsset,
                                IDStockFixDataParser.IDStockExtraData>>>() {
                    @Override
                    protected Map<IDExchange,
                            Map<BaseAsset,
                                    IDStockFixDataParser.IDStockExtraData>> create(String s) {
                        return new LazyMap<IDExchange,
                                Map<BaseAsset,
                                        IDStockFixDataParser.IDStockExtraData>>(){
                            @Override
                            protected Map<BaseAsset,
                                    IDStockFixDataParser.IDStockExtraData> create(IDExchange exchange) {
                                return new HashMap<>();
                            }
                        };
                    }
                };

        final Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();

        final Header<IDCustomStockGroup> idStocksGroups = new Header<IDCustomStockGroup>();

        // Every IDCustomStockGroup is queued for stock parsing. Index groups additionally fill the
        // extra data map from their index files before any parsing starts.
        for (TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof IDCustomStockGroup) {
                final IDCustomStockGroup stockGroup = (IDCustomStockGroup) tradableGroup;

                idStocksGroups.addLast(stockGroup);


                if (tradableGroup instanceof IDIndexGroup) {
                    if (tradableGroup instanceof IDBatsChiXIndexGroup) {
                        // BATS/Chi-X groups only load their own prefixed file and add its symbols
                        // as stock IDs; they register no index.
                        processBatsChiXFixData((IDBatsChiXIndexGroup) tradableGroup, tradablesExtraData);
                    } else {
                        IDIndexGroup indexGroup = (IDIndexGroup) tradableGroup;
                        // A plain index group registers its index and weights from the main file,
                        // may append companion groups to idStocksGroups, and then also loads the
                        // CXE and BXE files for the same base asset.
                        processIndexFixData(indexGroup, tradablesExtraData, idStocksGroups);

                        BaseAsset baseAsset = indexGroup.getBaseAsset();
                        loadChiXBatsExtraData(baseAsset, tradablesExtraData);
                    }
                }
            }
        }

        // Returning here also skips reading the stock properties, since no parser would use them.
        if (idStocksGroups.size() == 0) {
            //no stock groups
            stocksInitialized();
            return;
        }

        // Runs after all index files are read, so a properties entry with the same symbol,
        // exchange and base asset replaces the one taken from a file.
        loadStocksData(tradablesExtraData);

        // A single parser is shared by every group and stock ID, and each stock gets its own
        // listener.
        final IDStockFixDataParser stockFixDataParser =
                new IDStockFixDataParser(marketsManager, tradablesExtraData, externalExchangesStockIdToOrigStockIdMap);

        Node<IDCustomStockGroup> node1 = idStocksGroups.next();
        while (node1.isNotHeader()) {
            final IDCustomStockGroup stockGroup = node1.value;

            for (String stockId : stockGroup.getStockIDs()) {
                // The group's stock IDs may carry an exchange suffix; the parser is given the bare
                // symbol.
                String stockIdNoExtension = extractSymbolFromTradableId(stockGroup.tradableExt.level1Exchange, stockId);
                stockFixDataParser.process(feed, stockGroup.tradableExt,
                        stockIdNoExtension, new IDStockFixDataParser.Listener() {
                    // Each report marks its group and then checks every queued group. Only when
                    // all report isInitialized are indices initialized against the stock market,
                    // value guards reset, listed stocks updated and the stocks phase flagged.
                    @Override
                    public void fixDataProcessed(Stock stock) {
                        log.info("Stocks fix data processed for group: " + stockGroup.toString());

                        stockGroup.stockInitlized();

                        boolean initialized = true;

                        Node<IDCustomStockGroup> node = idStocksGroups.next();
                        while (node.isNotHeader()) {
                            initialized = initialized && node.value.isInitialized();
                            node = node.next();
                        }

                        if (initialized) {
                            indicesAndWeights.initialize(marketsManager.getStockMarket());
                            resetValueGuards();

                            stockFixDataParser.updateListedStocks(marketsManager.getStockMarket());
                            log.info("Stocks initialized");

                            stocksInitialized();
                        }
                    }
                });
            }

            node1 = node1.next();
        }
    }


    /**
     * Reads the files named base asset name plus "CXE" and plus "BXE" followed by ".index". Their
     * entries are stored under ChiXEurope_L1 and BATSEurope_L1 respectively, whatever exchange
     * column they carry.
     */
    private void loadChiXBatsExtraData(BaseAsset baseAsset, Map<String, Map<IDExchange, Map<BaseAsset, IDStockFixDataParser.IDStockExtraData>>> tradablesExtraData)
            throws IOException {
        List<IDStockFixDataParser.IDStockExtraData> idStockExtraData = loadIndexStocksDataFromFile(baseAsset, getIndexFileName(baseAsset, Exchange.CXE.name()));
        for (IDStockFixDataParser.IDStockExtraData stockExtraData : idStockExtraData) {
            tradablesExtraData.get(stockExtraData.symbol).get(IDExchange.ChiXEurope_L1).put(baseAsset, stockExtraData);
        }
        idStockExtraData = loadIndexStocksDataFromFile(baseAsset, getIndexFileName(baseAsset, Exchange.BXE.name()));
        for (IDStockFixDataParser.IDStockExtraData stockExtraData : idStockExtraData) {
            tradablesExtraData.get(stockExtraData.symbol).get(IDExchange.BATSEurope_L1).put(baseAsset, stockExtraData);
        }
    }

    private static final boolean useValueGuards = GlobalProperties.getInstance().shouldCreateValueGuards();

    /**
     * Resets all guards only when the static property enables value guards; otherwise it does
     * nothing.
     */
    private void resetValueGuards() {
        if (useValueGuards) {
            ValueGuardManager.getInstance().resetAll();
        }
    }

    /**
     * Collects the distinct base assets of all future groups. The cast assumes every FutureGroup's
     * base asset is a TABaseAsset.
     */
    private void processFuturesFixedData() throws IOException {
        final Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();

        final Header<BaseAssetFixDataCTX> baseAssets = new Header<BaseAssetFixDataCTX>();

        for (TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof FutureGroup) {
                FutureGroup futureGroup = (FutureGroup) tradableGroup;

                TABaseAsset baseAsset = (TABaseAsset) futureGroup.getBaseAsset();
                addBaseAssetIfNotExist(baseAssets, baseAsset);
            }
        }

        // No future groups means no callback will come, so the phase completes immediately.
        if (baseAssets.size() == 0) {
            futuresInitialized();
            return;
        }

        final FuturesFixDataManager fixDataManager =
                new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);

        Node<BaseAssetFixDataCTX> node = baseAssets.next();
        while (node.isNotHeader()) {
            // Same completion rule as for options: only a callback that finds every context
            // collected finalizes the shared FuturesFixDataManager and flags the phase.
            IDFuturesFixDataParser fixDataParser = new IDFuturesFixDataParser(fixDataManager, node.value, new IDFuturesFixDataParser.Listener() {
                @Override
                public void fixDataProcessed(final BaseAssetFixDataCTX fixDataCTX) {
                    Node<BaseAssetFixDataCTX> node = baseAssets.next();
                    while (node.isNotHeader()) {
                        if (node.value.fixDataCollected) {
                            node = node.next();
                        } else {
                            return;
                        }
                    }

                    fixDataManager.processCollectedFixData(tradableExtExtractor);

                    futuresInitialized();
                }
            }
            );

            fixDataParser.process(feed);

            node = node.next();
        }
    }

    /**
     * Uses the same future groups as the futures phase, but keeps only base assets whose idExt
     * reports multi-legs.
     */
    private void processSpreadsFixedData() throws IOException {
        final Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();

        final Header<BaseAssetFixDataCTX> baseAssets = new Header<BaseAssetFixDataCTX>();

        for (TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof FutureGroup) {
                FutureGroup futureGroup = (FutureGroup) tradableGroup;

                TABaseAsset baseAsset = (TABaseAsset) futureGroup.getBaseAsset();
                if (baseAsset.idExt.hasMultiLegs())
                    addBaseAssetIfNotExist(baseAssets, baseAsset);
            }
        }

        if (baseAssets.size() == 0) {
            spreadsInitialized();
            return;
        }

        final MultiLegFixDataManager fixDataManager =
                new MultiLegFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);

        Node<BaseAssetFixDataCTX> node = baseAssets.next();
        while (node.isNotHeader()) {
            // Finalizes the shared MultiLegFixDataManager only once every context has
            // fixDataCollected set, then flags the spreads phase.
            IDSpreadsFixDataParser fixDataParser = new IDSpreadsFixDataParser(fixDataManager, node.value, new IDSpreadsFixDataParser.Listener() {
                @Override
                public void fixDataProcessed(final BaseAssetFixDataCTX fixDataCTX) {
                    Node<BaseAssetFixDataCTX> node = baseAssets.next();
                    while (node.isNotHeader()) {
                        if (node.value.fixDataCollected) {
                            node = node.next();
                        } else {
                            return;
                        }
                    }

                    fixDataManager.processCollectedFixData(tradableExtExtractor);

                    spreadsInitialized();
                }
            }
            );

            fixDataParser.process(feed);

            node = node.next();
        }

    }

    /**
     * Each of these four setters records its phase and re-checks whether all phases are done.
     */
    private void stocksInitialized() {
        stocksInitialized = true;
        postFixDataProcessing();
    }

    private void optionsInitialized() {
        optionsInitialized = true;
        postFixDataProcessing();
    }

    private void futuresInitialized() {
        futuresInitialized = true;
        postFixDataProcessing();
    }

    private void spreadsInitialized() {
        spreadsInitialized = true;
        postFixDataProcessing();
    }

    /**
     * Loads the base asset's main file (name plus ".index") with index registration on, so weights
     * exist before inflate uses indicesAndWeights.
     */
    private void processIndexFixData(IDIndexGroup idIndexGroup,
                                     Map<String, Map<IDExchange, Map<BaseAsset, IDStockFixDataParser.IDStockExtraData>>> tradablesExtraData,
                                     Header<IDCustomStockGroup> idStocksGroups) throws IOException {
        BaseAsset baseAsset = idIndexGroup.getBaseAsset();
        loadIndexSnapshotFromFile(baseAsset, getIndexFileName(baseAsset, ""), indicesAndWeights, tradablesExtraData, true, idIndexGroup);

        idIndexGroup.inflate(indicesAndWeights);

        // The companion groups are appended to idStocksGroups, so the stocks phase also waits for
        // them before completing.
        if (batsChiXUnitedBook && !GlobalProperties.getInstance().addChiX()) {
            //for every inflate IDIndexGroup we create IDBatsChixIndexGroup
            IDBatsChiXIndexGroup batsGroup = IDBatsChiXIndexGroup.get(baseAsset, IDBatsChiXIndexGroup.GroupExchange.bats);

            idStocksGroups.addLast(batsGroup);
            processBatsChiXFixData(batsGroup, tradablesExtraData);

            IDBatsChiXIndexGroup chiXGroup = IDBatsChiXIndexGroup.get(baseAsset, IDBatsChiXIndexGroup.GroupExchange.chiX);
            idStocksGroups.addLast(chiXGroup);
            processBatsChiXFixData(chiXGroup, tradablesExtraData);
        }
    }

    /**
     * Loads the file named with the group's exchange prefix without registering an index, so each
     * listed symbol becomes a stock ID of the group.
     */
    private void processBatsChiXFixData(IDBatsChiXIndexGroup batsChiXIndexGroup,
                                     Map<String, Map<IDExchange, Map<BaseAsset, IDStockFixDataParser.IDStockExtraData>>> tradablesExtraData) throws
            IOException {
        BaseAsset baseAsset = batsChiXIndexGroup.getBaseAsset();
        loadIndexSnapshotFromFile(baseAsset, getIndexFileName(baseAsset, batsChiXIndexGroup.groupExchange.filePrefix), indicesAndWeights,
                tradablesExtraData, false, batsChiXIndexGroup);
    }

    /**
     * Acts only once all four flags are true. It then sets every tradable to the initial trading
     * phase before notifying the listener, so the listener sees the phases already applied.
     */
    private void postFixDataProcessing() {
        if (stocksInitialized && optionsInitialized && futuresInitialized && spreadsInitialized) {
            for (Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
                tradable.setTradingPhase(initTradingPhase);
            }

            listener.fixDataProcessed();
        }
    }

    /**
     * One context per distinct options base asset, kept in group iteration order.
     */
    private Header<BaseAssetFixDataCTX> extractIDOptionsBaseAssets() {
        final Header<BaseAssetFixDataCTX> baseAssets = new Header<BaseAssetFixDataCTX>();
        final Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();

        for (TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof OptionsGroup) {
                OptionsGroup optionsGroup = (OptionsGroup) tradableGroup;
                TABaseAsset baseAsset = (TABaseAsset) optionsGroup.getBaseAsset();
                addBaseAssetIfNotExist(baseAssets, baseAsset);
            }
        }
        return baseAssets;
    }

    /**
     * Linear scan using reference equality, so two distinct base asset objects that are equal in
     * content still get separate contexts.
     */
    private void addBaseAssetIfNotExist(Header<BaseAssetFixDataCTX> baseAssets, TABaseAsset baseAsset) {
        boolean found = false;
        Node<BaseAssetFixDataCTX> node = baseAssets.next();
        while (node.isNotHeader()) {
            if (node.value.baseAsset == baseAsset) {
                found = true;
                break;
            } else {
                node = node.next();
            }
        }
        if (!found) {
            baseAssets.addLast(new BaseAssetFixDataCTX(baseAsset));
        }
    }


    /**
     * Fills the extra data map from one index file. When registerIndex is set, it also creates the
     * index with base price 0 and gives each stock a weight that counts down from the line count.
     * With three lines the weights are 3, 2 and 1 in file order. Otherwise the symbols are added
     * to the group as stock IDs.
     */
    private static void loadIndexSnapshotFromFile(
            final BaseAsset baseAsset,
            final String fileName,
            final IndexesAndWeights indexesAndWeights,
            Map<String,
                    Map<IDExchange,
                            Map<BaseAsset,
                                    IDStockFixDataParser.IDStockExtraData>>> tradablesExtraData,
            boolean registerIndex,
            IDCustomStockGroup stockGroup) throws IOException {
        List<IDStockFixDataParser.IDStockExtraData> idStockExtraData = loadIndexStocksDataFromFile(baseAsset, fileName);
        // A missing or empty file registers nothing, not even the index itself.
        if (idStockExtraData.size() > 0) {
            if (registerIndex) {
                float basePrice = 0;
                Index index = new Index(baseAsset, String.valueOf(baseAsset.getPegasusId()), basePrice,
                        baseAsset.getHebName());
                indexesAndWeights.addIndex(index);
            }

            int i = idStockExtraData.size();
            for (IDStockFixDataParser.IDStockExtraData stockExtraData : idStockExtraData) {
                String symbol = stockExtraData.symbol;
                // Each entry is stored under the group's level-1 exchange, and again under the
                // exchange named in the line when that column resolves to one.
                tradablesExtraData.get(symbol).get(stockGroup.tradableExt.level1Exchange).put(baseAsset, stockExtraData);
                if (stockExtraData.exchange != null) {
                    tradablesExtraData.get(symbol).get(stockExtraData.exchange).put(baseAsset, stockExtraData);
                }

                if (registerIndex) {
                    String stockSymbolToTradableId = createTradableIdFromSymbol(stockGroup.tradableExt.level1Exchange, symbol);
                    indexesAndWeights.setWeight(baseAsset, stockSymbolToTradableId, i);
                } else {
                    stockGroup.addStockID(symbol);
                }

                i--;
            }
        }
    }

    /**
     * Reads lines of the form symbol, ISIN, name, followed by optional Reuters symbol, correlated
     * stock id, index factor, exchange source id, original exchange and SEDOL. A missing file
     * yields an empty list, and lines with fewer than three fields are skipped. String.split drops
     * trailing empty fields, so "A,B,C,," has three fields.
     */
    public static List<IDStockFixDataParser.IDStockExtraData> loadIndexStocksDataFromFile(BaseAsset baseAsset, String fileName) throws IOException {
        List<IDStockFixDataParser.IDStockExtraData> data = new ArrayList<>();

        File file = new File(fileName);
        if (file.exists()) {
            List<?> list = FileUtils.readLines(file);
            for (Object lineObject: list) {
                String line = (String)lineObject;
                String[] lineSplit = line.split(",");
                if (lineSplit.length >= 3) {
                    String stockSymbol = lineSplit[0];
                    String isin = lineSplit[1];
                    String stockName = lineSplit[2];
                    IDStockFixDataParser.IDStockExtraData extraData =
                            new IDStockFixDataParser.IDStockExtraData(stockSymbol, stockName, isin, baseAsset);
                    data.add(extraData);
                    if (lineSplit.length >= 4) {
                        extraData.reutersSymbol = lineSplit[3];
                        if (lineSplit.length >= 5) {
                            extraData.correlatedStockId = lineSplit[4];
                            if (lineSplit.length >= 6) {
                                // A blank factor column leaves indexFactor unset; a non-numeric
                                // value makes parseFloat throw NumberFormatException.
                                if (!lineSplit[5].equals("")) {
                                    extraData.indexFactor = Float.parseFloat(lineSplit[5]);
                                }
                                if (lineSplit.length >= 7) {
                                    // Looked up by source id, so an id not in exchangesBySrcId
                                    // leaves exchange null and the entry is stored only under the
                                    // group's exchange.
                                    extraData.exchange = IDExchange.exchangesBySrcId.get(lineSplit[6]);
                                    if (lineSplit.length >= 8) {
                                        extraData.originalExchange = Exchange.getExchange(lineSplit[7]);
                                        if (lineSplit.length >= 9) {
                                            extraData.sedol = lineSplit[8];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return data;
    }

    /**
     * Path relative to the working directory: name, then extension, then ".index". A base asset
     * named ABC with an empty extension gives ABC.index.
     */
    public static String getIndexFileName(BaseAsset baseAsset, String extension) {
        return baseAsset.getName() + extension +".index";
    }

    /**
     * Adds every entry from the stock properties under its own symbol, exchange and base asset,
     * overwriting file entries with the same keys.
     */
    private void loadStocksData(
            Map<String,
                    Map<IDExchange,
                            Map<BaseAsset,
                                    IDStockFixDataParser.IDStockExtraData>>> tradablesExtraData) throws IOException {

        for (IDStockFixDataParser.IDStockExtraData idStockExtraData :
                IDStocksProperties.getInstance().getAllStockData()) {
            tradablesExtraData.get(idStockExtraData.symbol).get(idStockExtraData.exchange).put(idStockExtraData.baseAsset, idStockExtraData);
        }
    }

    /**
     * Uses the exchange's level-1 exchange when it has one. Only when that exchange appends its id
     * does the symbol get "_" plus its srcID, so symbol XYZ with srcID S becomes XYZ_S.
     */
    public static String createTradableIdFromSymbol(IDExchange exchange, String symbol) {
        IDExchange exchangeToUse = (exchange.level1Exchange != null ? exchange.level1Exchange : exchange);
        return (exchangeToUse.appendExchangeToSymbol ? (symbol + "_" + exchangeToUse.srcID) : symbol);
    }

    /**
     * Expects a source id that is present in exchangesBySrcId, because the exchange found is
     * dereferenced by the other overload.
     */
    public static String createTradableIdFromSymbol(String exchangeSrcId, String symbol) {
        return createTradableIdFromSymbol(IDExchange.exchangesBySrcId.get(exchangeSrcId), symbol);
    }

    /**
     * Inverse of createTradableIdFromSymbol: XYZ_S becomes XYZ. It keeps only the text before the
     * first underscore, and leaves the id unchanged when the exchange does not append ids or there
     * is no underscore.
     */
    public static String extractSymbolFromTradableId(IDExchange exchange, String tradbleId) {
        return exchange.appendExchangeToSymbol && tradbleId.contains("_") ? tradbleId.split("_")[0] : tradbleId;
    }

    /**
     * Called once, after all four phases have completed and trading phases have been set.
     */
    public interface Listener {
        void fixDataProcessed();
    }
}
