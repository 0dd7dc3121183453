/*
 * Holds one row of an index-weights table: a stock's ids and parameters (holdings, mmm, factor,
 * Qi, Rf, FFF, Kv, Fit) together with its Index and BaseAsset. Amount and weight values are not
 * stored in the row. Their getters read them from the Index by stock id, and the amount setters
 * write into the Index, so editing a row changes the shared Index. String accessors format and
 * parse through one shared DecimalFormat. The boxed setters either ignore null or replace it with
 * zero, depending on the field.
 */
package com.dorrovan.mmm.model.indexweights;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class IndexWeightsRowModel {
    public Stock stock;
    public final String origTradableId;
    public final String tradableId;
    public float publicHoldings;
    public long mmm;
    public float factor;
    public Index index;
    public BaseAsset baseAsset;
    public long Qi;
    public float FFF;
    public float Rf;
    public BigDecimal Kv;
    public float Fit;

    /**
     * Shared by all rows and subclasses; in the default locale with English symbols, 1234.567891
     * formats as "1,234.56789" (grouping on, at most five fraction digits, trailing zeros
     * dropped).
     */
    protected static final NumberFormat factorFormat = new DecimalFormat();

    static {
        factorFormat.setMinimumFractionDigits(0);
        factorFormat.setMaximumFractionDigits(5);
        factorFormat.setGroupingUsed(true);
    }

    /**
     * Full constructor; index must be non-null because the base asset is read from it.
     */
    public IndexWeightsRowModel(Stock stock,
                                String stockId,
                                String origStockId,
                                float publicHoldings,
                                long mmm,
                                float factor,
                                Index index,
                                long Qi,
                                float Rf,
                                float FFF,
                                BigDecimal Kv,
                                float fit) {
        this.stock = stock;
        tradableId = stockId;
        origTradableId = origStockId;
        this.publicHoldings = publicHoldings;
        this.mmm = mmm;
        this.factor = factor;
        this.index = index;
        this.baseAsset = index.getBaseAsset();
        this.Qi = Qi;
        this.Rf = Rf;
        this.FFF = FFF;
        this.Kv = Kv;
        this.Fit = fit;
    }
    /**
     * Leaves stock null and sets origTradableId equal to tradableId; with no stock,
     * getAmountInIndex and getAmountInIndexBigDecimal return zero.
     */
    public IndexWeightsRowModel(String tradableId,
                                float publicHoldings,
                                long mmm,
                                float factor,
                                Index index,
                                long Qi,
                                float Rf,
                                float FFF,
                                BigDecimal Kv,
                                float fit) {
        this.tradableId = tradableId;
        this.origTradableId = tradableId;
        this.publicHoldings = publicHoldings;
        this.mmm = mmm;
        this.factor = factor;
        this.index = index;
        this.Qi = Qi;
        this.Rf = Rf;
        this.FFF = FFF;
        this.Kv = Kv;
        this.Fit = fit;
        this.baseAsset = index.getBaseAsset();
    }

    /**
     * Takes the base asset directly and leaves both index and stock null, so getters that read the
     * Index cannot be used on such rows.
     */
    public IndexWeightsRowModel(String tradableId,
                                float publicHoldings,
                                long mmm,
                                float factor,
                                BaseAsset baseAsset,
                                long Qi,
                                float Rf,
                                float FFF,
                                BigDecimal Kv,
                                float fit) {
        this.tradableId = tradableId;
        this.origTradableId = tradableId;
        this.publicHoldings = publicHoldings;
        this.mmm = mmm;
        this.factor = factor;
        this.baseAsset = baseAsset;
        this.Qi = Qi;
        this.Rf = Rf;
        this.FFF = FFF;
        this.Kv = Kv;
        this.Fit = fit;
    }

    public Stock getTradable() {
        return stock;
    }
    public String getTradableId() {
        return tradableId;
    }
    public String getOrigTradableId() {
        return origTradableId;
    }
    /**
     * Requires a stock; the name is trimmed of surrounding whitespace.
     */
    public String getTradableName() {return this.stock.getName().trim(); }
    public Float getPublicHoldings() { return publicHoldings; }
    public void setPublicHoldings(Float publicHoldings) {
        if (publicHoldings != null) this.publicHoldings = publicHoldings;
    }
    public Long getMmm() { return mmm; }
    public void setMmm(Long mmm) { if (mmm != null) this.mmm = mmm; }
    public Float getFactor() { return factor; }
    public void setFactor(Float factor) { if (factor != null) this.factor = factor; }

    public String getFactorStr() { return factorFormat.format(factor); }
    /**
     * Text that cannot be parsed leaves factor unchanged. Parsing stops at the first character it
     * cannot use, so "1,234.5" gives 1234.5 and "12abc" gives 12.
     */
    public void setFactorStr(String factor) {
        try {
            if (factor != null) this.factor = factorFormat.parse(factor).floatValue();
        } catch (ParseException e) {
        }
    }

    public String getAmountStr() { return factorFormat.format(getAmountInIndexBigDecimal()); }
    public void setAmountStr(String amount) {
        try {
            if (amount != null) {
                // The parsed number goes through a double before it is written into the Index
                // under this row's stock id.
                this.setAmountInIndexBigDecimal(BigDecimal.valueOf(factorFormat.parse(amount).doubleValue()));
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Each of these three getters looks up this stock's id in a different weight map of the Index;
     * they need both stock and index set.
     */
    public Float getMorningWeight() { return index.getMorningCalculatedWeights().get(this.stock.getId()); }
    public Float getOnlineWeight() { return index.getCurrentWeights().get(this.stock.getId()); }
    public Float getSivronWeight() { return index.getWeights().get(this.stock.getId()); }
    public int getBaseAssetId() { return baseAsset.getPegasusId(); }
    public Float getAmountInIndex() {
        // A row without a stock reports 0 instead of querying the Index.
        return stock != null ? index.getRawMorningAmountInIndex(stock.getId()) : 0f;
    }
    public void setAmountInIndex(Float amountInIndex) { index.setRawMorningAmountInIndex(stock.getId(), BigDecimal.valueOf(amountInIndex)); }
    public BigDecimal getAmountInIndexBigDecimal() {
        // Returns ZERO when there is no stock or the amount is zero. Otherwise the float is
        // widened to a double, so 0.1f becomes 0.10000000149011612, which getAmountStr still shows
        // as "0.1".
        return stock != null && index.getRawMorningAmountInIndex(stock.getId()) != 0.0f ?
                BigDecimal.valueOf(index.getRawMorningAmountInIndex(stock.getId())) :
                BigDecimal.ZERO;
    }
    public void setAmountInIndexBigDecimal(BigDecimal amountInIndex) { index.setRawMorningAmountInIndex(stock.getId(), amountInIndex); }

    public Long getQi() { return Qi; }
    public Float getFFF() { return FFF; }
    public Float getRf() { return Rf; }
    public BigDecimal getKv() { return Kv; }
    public Float getFit() { return Fit; }
    /**
     * Unlike setMmm and setFactor, which ignore null, these parameter setters store null as zero
     * (BigDecimal.ZERO for Kv).
     */
    public void setQi(Long Qi) { this.Qi = Qi != null ? Qi : 0; }
    public void setFFF(Float FFF) { this.FFF= FFF != null ? FFF : 0f; }
    public void setRf(Float Rf) { this.Rf = Rf != null ? Rf : 0f; }
    public void setKv(BigDecimal Kv) { this.Kv = Kv != null ? Kv : BigDecimal.ZERO; }
    public void setFit(Float Fit) { this.Fit= Fit != null ? Fit : 0f; }

    /**
     * Needs both stock and index set, because it reads the id, the name and the amount through
     * them.
     */
    public String toString() {
        return "stock=" + stock.getId() + ", tradableId=" + tradableId + ", name=" + stock.getName() + ", amount=" +
                index.getRawMorningAmountInIndex(stock.getId());
    }
}
