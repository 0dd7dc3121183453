/*
 * Models a stock index: its code, name, base asset, base value and divisor, per-stock maps of
 * weights, amounts and holdings, and a list of calculated samples. setWeight records each weight
 * in a map keyed by id and in the nested SortedStockIDsByWeight, which keeps the ids ordered by
 * descending weight. connected then resolves those ids against a stock registry to build the
 * ordered set of stocks. FTP amounts come from one of three sources, chosen by global properties
 * in setFTPAmounts. Equality and hashing use only the base asset, code and name, and the getters
 * return the live maps, so changes made by callers alter the index itself.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dorrovan.mmm.api.meff.MEFFWeightsProvider;
import com.dorrovan.mmm.api.oslo.OBXFtpAmountsProvider;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class Index extends BarakModelImpl {
    private String indexCode;
    private String name;
    private BaseAsset baseAsset;
    private Map<String, Float> weights;
    /**
     * Keeps the ids, and once connected the stocks, ordered from highest to lowest weight.
     */
    private SortedStockIDsByWeight ssidbw;
    private Map<String, Float> currentWeights;
    private Map<String, Float> morningCalculatedWeights;
    private Map<String, Float> morningCalculatedAmounts;
    /**
     * This map stays null until setFTPAmounts picks a source, since createMaps does not create it.
     */
    private Map<String, Float> FTPAmounts;
    private float baseValue;
    private float currentValueFromFeed;
    private float currentCalculated;
    private Map<String, Float> currentValues;
    /**
     * This stays false unless the four-argument constructor is given a non-null base asset.
     */
    private boolean canCalcCurrentWeights = false;
    private float divisor = 1;
    /**
     * A copy-on-write list lets readers iterate while samples are added without a
     * ConcurrentModificationException; the price is that each add copies the backing array.
     */
    private List<Float> indexCalculatedSamples = new CopyOnWriteArrayList<Float>();
    private float lastSample = 0f;
    private Map<String, Long> mmms;
    private Map<String, Float> publicHoldings;


    /**
     * The maps exist, but the code, name and base asset stay null until their setters are called.
     */
    public Index() {
        createMaps();
    }

    /**
     * weights is a TreeMap, so iterating it gives ids in string order; the nested sorter is what
     * gives weight order.
     */
    private void createMaps(){
        weights = new TreeMap<String, Float>();
        ssidbw = new SortedStockIDsByWeight();

        currentValues = new HashMap<String, Float>();
        currentWeights = new HashMap<String, Float>();

        morningCalculatedWeights = new HashMap<String, Float>();
        morningCalculatedAmounts = new HashMap<String, Float>();

        mmms = new HashMap<String, Long>();
        publicHoldings = new HashMap<String, Float>();

    }

    public Index(BaseAsset baseAsset, String indexCode, float baseValue, String name) {
        this.indexCode = indexCode;
        this.baseValue = baseValue;
        this.name = name;
        this.baseAsset = baseAsset;
        createMaps();
        // A null base asset leaves canCalcCurrentWeights false.
        if (baseAsset != null)
            canCalcCurrentWeights = baseAsset.shouldCalcCurrWeights();
    }

    public String getIndexCode() {
        return indexCode;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public String getName() {
        return name;
    }

    public BaseAsset getIndexType() {
        return baseAsset;
    }

    public boolean canCalcCurrentWeights() {
        return canCalcCurrentWeights;
    }

    public float getCurrentValueFromFeed() {
        return currentValueFromFeed;
    }

    public void setCurrentValueFromFeed(float currentValue) {
        this.currentValueFromFeed = currentValue;
    }

    public float getCurrentCalculated() {
        return currentCalculated;
    }

    public void setCurrentCalculated(float currentCalculated) {
        this.currentCalculated = currentCalculated;
    }

    /**
     * The old weight must be read from weights before the put overwrites it, so the sorter can
     * take the id out of its old bucket. For example, moving A from 0.2 to 0.3 removes A from the
     * 0.2 set, adds it to the 0.3 set and re-sorts the ids. Swapping these two lines would pass
     * 0.3 as the old weight.
     */
    public void setWeight(String tradableID, float weight) {
        ssidbw.put(tradableID, weight, weights.get(tradableID));

        weights.put(tradableID, weight);
    }

    public Set<String> getTradableIds() {
        return ssidbw.getStockIds();
    }

    public Set<Stock> getTradables() {
        // This set stays empty until connected runs, and it reflects the ids present at that
        // moment.
        return ssidbw.getStocks();
    }

    public Map<String, Float> getWeights() {
        return weights;
    }

    public BaseAsset getBaseAsset() {
        return baseAsset;
    }

    /**
     * Call this after the weights are set, so that getTradables and the OBX branch of
     * setFTPAmounts see resolved stocks.
     */
    public void connected(final TradableRegistry<Stock> stockMarket) {
        ssidbw.connected(stockMarket);
    }

    public Map<String, Float> getCurrentValues() {
        return currentValues;
    }

    public Map<String, Float> getCurrentWeights() {
        return currentWeights;
    }

    public Map<String, Float> getFTPAmounts() {
        return FTPAmounts;
    }

    public Map<String, Float> getMorningCalculatedWeights() {
        return morningCalculatedWeights;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBaseAsset(BaseAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * The sources are checked in order: MEFF first, then OBX, then Sivron. The Sivron branch only
     * creates an empty map when none exists, keeping amounts already stored. If none of the flags
     * is set, FTPAmounts is left as it was.
     */
    public void setFTPAmounts() {
        if (GlobalProperties.getInstance().showMEFFWeights()) {
            FTPAmounts = MEFFWeightsProvider.getFTPAmounts(weights);
        } else if (GlobalProperties.getInstance().showOBXWeights()) {
            FTPAmounts = OBXFtpAmountsProvider.getFTPAmounts(getTradables());
        } else if (GlobalProperties.getInstance().showSivronAmounts()) {
            if (FTPAmounts == null)
                FTPAmounts = new HashMap<String, Float>();
        }
    }

    /**
     * FTPAmounts must already be non-null, which means setFTPAmounts has run and produced a map.
     */
    public void setSivronAmount(String stock, Float amount) {
        FTPAmounts.put(stock, amount);
    }

    public float getDivisor() {
        return divisor;
    }

    public void setDivisor(float divisor) {
        this.divisor = divisor;
    }

    /**
     * This changes only the sorted id and stock sets; the weights map keeps its earlier entries.
     */
    public void updateNewWeightsForConstAmounts(Map<Stock, Float> newWeights) {
        ssidbw.updateNewWeights(newWeights);
    }

    /**
     * Maps each weight to the set of ids that carry it, so equal weights share one bucket. The
     * skip list keeps the keys ordered and allows concurrent access.
     */
    private static class SortedStockIDsByWeight extends BarakModelImpl{
        private final ConcurrentSkipListMap<Float, Set<String>> slm;
        /**
         * This set is rebuilt and replaced as a whole after every put.
         */
        private Set<String> idsSortedByWeight = new LinkedHashSet<String>();
        private Set<Stock> stocksSortedByWeight = new LinkedHashSet<Stock>();

        public SortedStockIDsByWeight() {
            slm = new ConcurrentSkipListMap<Float, Set<String>>();
        }

        /**
         * The id first leaves its old weight's bucket, if that bucket exists, and then joins the
         * new weight's bucket, which is created as a synchronized set if needed. Buckets that
         * become empty stay as keys but add no ids.
         */
        public void put(String stockID, Float newWeight , @Nullable Float oldWeight) {
            Set<String> ids = null;
            if (oldWeight != null){
                ids = slm.get(oldWeight);
                if (ids != null && ids.contains(stockID)){
                    ids.remove(stockID);
                }
            }

            ids = slm.get(newWeight);
            if (ids == null) {
                ids = Collections.synchronizedSet(new HashSet<String>());
                ids.add(stockID);
                slm.put(newWeight, ids);
            } else {
                ids.add(stockID);
            }
            updateSortedIDs();
        }

        public Set<String> getStockIds(){
            return idsSortedByWeight;
        }

        public Set<Stock> getStocks() {
            return stocksSortedByWeight;
        }

        /**
         * Walks the weights from highest to lowest. Ids that share a weight come out in hash-set
         * order. For example, A 0.5, C 0.5 and B 0.3 give A and C in either order, then B.
         * Assigning a new set, instead of changing the old one, leaves any set returned earlier
         * unchanged.
         */
        private void updateSortedIDs(){
            Set<String> allIds = new LinkedHashSet<String>();
            Set<Float> keys = slm.descendingKeySet();
            for (Float key : keys){
                Set<String> ids = slm.get(key);
                for (String id : ids){
                    allIds.add(id);
                }
            }
            idsSortedByWeight = allIds;
        }

        /**
         * A null registry gives an empty stock set. An id the registry cannot find is reported
         * through PlatformUIUtils and left out, so the stock set can be smaller than the id set.
         */
        public void connected(TradableRegistry<Stock> stockMarket) {

            Set<Stock> stocks = new LinkedHashSet<Stock>();
            if (stockMarket != null) {
                for (String id : idsSortedByWeight){
                    Stock stock = stockMarket.getById(id);
                    if (stock != null)
                        stocks.add(stock);
                    else {
                        String message = "No stock found for id: " + id;

                        if (GlobalProperties.getInstance().getK300FeedSource() != K300FeedSource.Manager) {
                            PlatformUIUtils.reportErrorMsg(message);
                        } else {
                            PlatformUIUtils.reportErrorMsg(message);
                        }
                    }
                }
            }
            this.stocksSortedByWeight = stocks;
        }

        /**
         * All three structures are cleared first, so the old weights are dropped entirely, and
         * then each stock is put with no old weight. Clearing the id set changes the set returned
         * by an earlier getStockIds call. A null map leaves everything empty.
         */
        public void updateNewWeights(Map<Stock, Float> newWeights) {
            this.idsSortedByWeight.clear();
            this.stocksSortedByWeight.clear();
            this.slm.clear();

            Map<String, Stock> idToWeight = new HashMap<String, Stock>();
            if (null != newWeights) {
                for (Stock stock : newWeights.keySet()) {
                    Float weight = newWeights.get(stock);
                    put(stock.getId(), weight, null);
                    idToWeight.put(stock.getId(), stock);
                }
                // Stocks are added by looking up the ids in their sorted order, so the stock set
                // follows the weight order without calling connected.
                for (String id : idsSortedByWeight){
                    stocksSortedByWeight.add(idToWeight.get(id));
                }
            }
        }
    }

    /**
     * Only the base asset, code and name count, so two indexes with different weights or values
     * still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Index index = (Index) o;

        if (baseAsset != null ? !baseAsset.equals(index.baseAsset) : index.baseAsset != null) return false;
        if (indexCode != null ? !indexCode.equals(index.indexCode) : index.indexCode != null) return false;
        if (name != null ? !name.equals(index.name) : index.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so the two stay consistent.
        int result = (indexCode != null ? indexCode.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (baseAsset != null ? baseAsset.hashCode() : 0);
        return result;
    }

    /**
     * A stock with no recorded morning amount gives 0.
     */
    public float getRawMorningAmountInIndex(String stockId) {
        return (morningCalculatedAmounts.containsKey(stockId) ? morningCalculatedAmounts.get(stockId) : 0f);
    }

    /**
     * A null amount is stored as 0. Converting BigDecimal to float can lose precision.
     */
    public void setRawMorningAmountInIndex(String stockId, BigDecimal amount) {
        morningCalculatedAmounts.put(stockId, (amount != null ? amount.floatValue() : 0f));
    }

    /**
     * lastSample is kept even after clearSamples, so it still holds the most recent value once the
     * list is empty.
     */
    public void addIndexCalculatedSample(float sample) {
        this.lastSample = sample;
        this.indexCalculatedSamples.add(sample);
    }

    public void clearSamples() {
        this.indexCalculatedSamples.clear();
    }

    public List<Float> getIndexCalculatedSamples() {
        return indexCalculatedSamples;
    }

    public float getLastSample() {
        return lastSample;
    }

    /**
     * A later call for the same id overwrites the earlier value.
     */
    public void setMmm(String tradableID, Long mmm) {
        mmms.put(tradableID, mmm);
    }

    public Map<String, Long> getMmms() {
        return mmms;
    }

    public void setPublicHoldings(String tradableID, Float publicHolding) {
        publicHoldings.put(tradableID, publicHolding);
    }

    public Map<String, Float> getPublicHoldings() {
        return publicHoldings;
    }
}
