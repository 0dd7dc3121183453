/*
 * Builds BME stocks from FIX security-list replies. requestFixData must run first: it stores the
 * resource and listener, then fills an ISIN-to-data map from the selected tradable groups, using
 * index snapshot files or custom ISIN lists. Each security list creates and registers a Stock for
 * every listed ISIN found in that map. The first SecurityStatus message is taken as the end of the
 * list: it checks completeness, initializes index weights and sets fixDataCollected. It then
 * subscribes to market data and notifies the listener through GlobalTimer. Once the flag is set,
 * further security lists and status messages are ignored.
 */
package com.dorrovan.mmm.api.bme.fixdata;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.bme.BMETradableExt;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.StringField;
import quickfix.field.InstrAttribType;
import quickfix.field.InstrAttribValue;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityStatus;

public class BMEFixDataProcessor extends AbstractFixDataProcessor {

    private static final Logger log = Logger.getLogger(BMEFixDataProcessor.class);

    static {
        // Runs once when the class loads, so these four base assets get their underlying stock IDs
        // before any instance is used.
        TABaseAsset.SAN.setUnderlyingStockId("SAN");
        TABaseAsset.BBVA.setUnderlyingStockId("BBVA");
        TABaseAsset.TEF.setUnderlyingStockId("TEF");
        TABaseAsset.CABK.setUnderlyingStockId("CABK");
    }

    private AbstractFixResource fixResource;
    protected FixDataProcessListener listener;

    /**
     * ISINs expected from the exchange, each with a display name and an optional RIC and SEDOL.
     */
    private Map<String, StockData> stockIsinToDataMap = new HashMap<String, StockData>(); //isin to stock data
    /**
     * ISINs for which a Stock was actually built; its size is compared with the expected map to
     * decide completeness.
     */
    private Map<String, Stock> stockIsinProcessed = new HashMap<String, Stock>(); //isin to stock
    /**
     * Set only by processCollectedFixData, after which message handling stops.
     */
    protected boolean fixDataCollected = false;


    @Override
    public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        // Stored before anything else because every later callback reads these fields.
        this.fixResource = fixResource;
        this.listener = listener;
        populateIsinMap(fixResource, tradableGroupPredicate);
    }

    protected void populateIsinMap(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate) throws IOException, FieldNotFound {

        // get tradable groups from market manager
        final List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();

        // now collect stock data for each group
        for (TradableGroup tradableGroup : tradableGroups) {

            // Index groups add ISINs read from the base asset's .index file; custom groups add
            // their ISINs directly; any other group type adds nothing.
            if (tradableGroup instanceof IndexGroup) {
                IndexGroup indexGroup = (IndexGroup) tradableGroup;
                handleIndexGroup(indexGroup, fixResource.getIndicesAndWeights(), stockIsinToDataMap);
            } else if (tradableGroup instanceof CustomStocksIdGroup) {
                CustomStocksIdGroup stocksIdGroup = (CustomStocksIdGroup) tradableGroup;
                Set<String> stockIsinList = stocksIdGroup.getStockIDs();
                for (String isin : stockIsinList) {
                    // The ISIN doubles as the stock name here, and this put replaces any entry for
                    // the same ISIN that an index file created, dropping its RIC and SEDOL.
                    stockIsinToDataMap.put(isin, new StockData(isin));
                }
            }
        }
    }


    @Override
    public void handleSecurityListMessage(SecurityList message) throws FieldNotFound {

        // if we already collected all data, no need to handle messages
        if (fixDataCollected) {
            return;
        }

        // Result 0 is handled as success; any other code becomes an error text, with unlisted
        // codes shown as "Unknown".
        int result = message.getSecurityRequestResult().getValue();
        if (result == 0) {
            handleSecurityListGroups(message);
        } else {
            String error = "Unknown";
            switch (result) {
                case 1:
                    error = "Invalid or unsupported";
                    break;
                case 2:
                    error = "Invalid or No instruments found";
                    break;
                case 3:
                    error = "Not authorized";
                    break;
                case 4:
                    error = "Temporarily unavailable";
                    break;
                case 5:
                    error = "CFI code not supported";
                    break;
            }
            // Only the first repeating group's Text is appended, for example "Not authorized ::
            // <text>". The flag stays unset, so later messages are still processed.
            int groupsNum = message.getNoRelatedSym().getValue();
            if (groupsNum > 0) {
                SecurityList.NoRelatedSym group = new SecurityList.NoRelatedSym();
                message.getGroup(1, group);
                if (group.isSetText()) {
                    error += " :: " + group.getText().getValue();
                }
            }

            PlatformUIUtils.reportErrorMsg("Could not query BME security list, error: " + error);

        }
    }


    protected void notifyFixDataCollected() {
        // Market data is requested only after the stocks are registered, and the listener is
        // called from a GlobalTimer task rather than directly inside this FIX callback.
        fixResource.getMarketDataProcessor().subscribeForMarketData(fixResource, null);
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                listener.fixDataProcessed();
            }
        }, 0);
    }

    @Override
    public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
        // Any status message counts as the end of the security list. If processing returns early,
        // the flag stays false and the next status message tries again.
        if (!fixDataCollected) {
            processCollectedFixData();
            if (fixDataCollected) {
                notifyFixDataCollected();
            }
        }
    }

    protected void handleSecurityListGroups(SecurityList message) throws FieldNotFound {
        // Groups are read 1-based, and the same group object is refilled on each pass.
        int groupsNum = message.getNoRelatedSym().getValue();
        SecurityList.NoRelatedSym group = new SecurityList.NoRelatedSym();

        for (int i = 1; i <= groupsNum; i++) {
            message.getGroup(i, group);
            String isin = group.getSecurityID().getValue();

            // Listed ISINs that no selected group asked for are skipped.
            if (stockIsinToDataMap.containsKey(isin)) {
                StockData stockData = stockIsinToDataMap.get(isin);
                final String name = stockData.name;
                String symbol = group.getSymbol().getValue();
                Exchange exchange = Exchange.BME;

                // The symbol comes from the FIX message and the name from the expected-stock map.
                Stock stock = TradableFactory.createTradable(new StockTradableIdentifier(symbol, name, TradableType.stock, exchange));
                stock.setIsin(isin);

                // Null when the group carries no step attributes.
                StepStrategy stepStrategy = createStepStrategy(name, group);
                stock.setStepStrategy(stepStrategy);

                if (group.isSetMinTradeVol()) {
                    // Rounded to the nearest integer, so 99.6 becomes 100.
                    stock.setMinimumAmount((int) Math.round(group.getMinTradeVol().getValue()));
                }

                if (group.isSetCurrency()) {
                    stock.setCurrency(Currency.fromName(group.getCurrency().getValue()));
                }

                // Generated after the exchange and currency are set on the stock.
                stock.setBloombergSymbol(BloombergSymbolGenerator.generateStockSymbol(stock, ""));
                stock.ext = new BMETradableExt();
                if (stockData.ric != null) {
                    stock.setReutersSymbol(stockData.ric);
                }
                if (stockData.sedol != null) {
                    stock.setSedol(stockData.sedol);
                }
                // If the same ISIN shows up again before collection ends, it is registered again
                // and its processed entry is replaced.
                fixResource.getMarketsManager().getStockMarket().register(stock.getId(), stock);

                stockIsinProcessed.put(isin, stock);
            }
        }
    }

    /**
     * Turns instrument attributes into a tick table. Types 101/103/105/107 are upper price limits,
     * where 0 means unbounded, and 102/104/106/108 are steps. fromPrice starts with null, and each
     * nonzero limit closes one range and opens the next. For example, 101=10, 102=0.005, 103=0,
     * 104=0.01 gives from [null,10], to [10,null], step [0.005,0.01], which becomes a
     * RangeStepStrategy. One step gives a ConstantStepStrategy; no step gives null.
     */
    private StepStrategy createStepStrategy(final String stockName, SecurityList.NoRelatedSym group) throws FieldNotFound {
        List<Float> fromPriceList = new ArrayList<Float>();
        List<Float> toPriceList = new ArrayList<Float>();
        List<Double> stepList = new ArrayList<Double>();
        int attributesNum = group.getNoInstrAttrib().getValue();

        fromPriceList.add(null); //Not known min
        Group attributeGroup = new Group(group.getNoInstrAttrib().getField(), 0);
        for (int j = 1; j <= attributesNum; j++) {
            group.getGroup(j, attributeGroup);
            String attributeType = attributeGroup.getField(new StringField(InstrAttribType.FIELD)).getValue();
            String attributeValue = attributeGroup.getField(new StringField(InstrAttribValue.FIELD)).getValue();
            if (attributeType.equals("101")
                    || attributeType.equals("103")
                    || attributeType.equals("105")
                    || attributeType.equals("107")) {
                // A non-numeric value throws NumberFormatException.
                float priceUpperLimit = Float.parseFloat(attributeValue);
                if (priceUpperLimit == 0) {
                    //No upper bound
                    toPriceList.add(null);
                } else {
                    toPriceList.add(priceUpperLimit);
                    fromPriceList.add(priceUpperLimit);
                }
            } else if (attributeType.equals("102")
                    || attributeType.equals("104")
                    || attributeType.equals("106")
                    || attributeType.equals("108")) {
                double step = Double.parseDouble(attributeValue);
                stepList.add(step);
            }
        }
        int size = stepList.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return new ConstantStepStrategy(stockName, stepList.get(0));
        } else {
            // Arrays hold one entry per step, so there must be at least as many limits as steps;
            // otherwise toPriceList.get throws IndexOutOfBoundsException.
            Float[] fromPrice = new Float[size];
            Float[] toPrice = new Float[size];
            double[] step = new double[size];
            for (int i = 0; i < size; i++) {
                fromPrice[i] = fromPriceList.get(i);
                toPrice[i] = toPriceList.get(i);
                step[i] = stepList.get(i);
            }
            return new RangeStepStrategy(stockName, fromPrice, toPrice, step);
        }
    }

    protected void processCollectedFixData() {
        // Compares counts only: every expected ISIN must have produced a Stock.
        final boolean allReceived = stockIsinProcessed.size() == stockIsinToDataMap.size();

        if (!allReceived) {
            for (String stockName : stockIsinToDataMap.keySet()) {
                if (!stockIsinProcessed.containsKey(stockName)) {

                    log.error("Could not find stock with ISIN=" + stockName + ", name=" + stockIsinToDataMap.get(stockName).name);
                }
            }
            // On a live feed, missing stocks are reported and the method returns with
            // fixDataCollected still false; on any other feed it warns and continues.
            if (GlobalProperties.getInstance().getK300FeedSource(fixResource.getFeedHandler().getFeedHandlerType()).isLive()) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("Not all BME stocks were found"));
                return;
            }
            // get not found stocks
            Set<String> notFound = new HashSet<String>(stockIsinToDataMap.keySet());
            for (String found : stockIsinProcessed.keySet()) {
                notFound.remove(found);
            }

            String message = "Not all BME stocks were found: ";
            for (String notFoundStock : notFound) {
                stockIsinProcessed.remove(notFoundStock);
                message += notFoundStock + ", ";
            }

            log.warn(message);
        }

        // Index weights are initialized against the stock market only after the stocks are
        // registered there.
        fixResource.getIndicesAndWeights().initialize(fixResource.getMarketsManager().getStockMarket());
        fixDataCollected = true;
    }

    /**
     * The file must be loaded first, because it adds the index and its weights before the group is
     * inflated.
     */
    private static void handleIndexGroup(IndexGroup indexGroup, IndexesAndWeights indicesAndWeights, Map<String, StockData> stockDataMap) throws IOException {
        loadIndexSnapshotFromFile(indexGroup.getBaseAsset(), indicesAndWeights, stockDataMap);
        indexGroup.inflate(indicesAndWeights);
    }


    /**
     * Reads "<name>.index" from the working directory, where a missing file adds nothing. Each
     * line is symbol,isin,name[,ric[,sedol]], and lines with fewer than three fields are skipped.
     */
    private static void loadIndexSnapshotFromFile(BaseAsset baseAsset, IndexesAndWeights indexesAndWeights, Map<String, StockData> stockIsinToDataMap) throws IOException {
        File file = new File(getIndexFileName(baseAsset));
        if (file.exists()) {
            // The index is created with a base price of 0 and the base asset's pegasus id as its
            // identifier.
            float basePrice = 0;
            Index index = new Index(baseAsset, String.valueOf(baseAsset.getPegasusId()), basePrice, baseAsset.getHebName());
            indexesAndWeights.addIndex(index);
            List list = FileUtils.readLines(file);
            int i = 0;
            for (Object lineObject : list) {
                String line = (String) lineObject;
                String[] s = line.split(",");
                if (s.length >= 3) {
                    final String stockSymbol = s[0];
                    final String isin = s[1];
                    final String stockName = s[2];

                    final StockData stockData = new StockData(stockName);
                    stockIsinToDataMap.put(isin, stockData);

                    if (s.length >= 4) {
                        stockData.ric = s[3];
                        if (s.length >= 5) {
                            stockData.sedol = s[4];
                        }
                    }

                    // The weight is the total line count minus the number of lines already
                    // accepted. Three valid lines get 3, 2 and 1; with a fourth, skipped line they
                    // get 4, 3 and 2.
                    indexesAndWeights.setWeight(baseAsset, stockSymbol, list.size() - i);
                    i++;
                }
            }
        }
    }

    private static String getIndexFileName(BaseAsset baseAsset) {
        return baseAsset.getName() + ".index";
    }


    /**
     * Name comes from an index file, or is the ISIN for custom groups; RIC and SEDOL are filled
     * only from index files.
     */
    private static class StockData {

        public final String name;
        public String ric;
        public String sedol;

        private StockData(String name) {
            this.name = name;
        }
    }
}
