/*
 * Holds one persisted outstanding-position limit row, mapped to the outstandingposition table. A
 * row is tied to a base asset integer or, when no asset is set, to an exchange name, and it also
 * holds a tradable type code. It carries size limits (single order, outstanding, long, short, per
 * strike, per future, net) and optional links to stock, option and futures low-level settings.
 * Transient helpers turn the stored integers and string into BaseAsset, Exchange and TradableType
 * objects, and toString lays the main limits out as one tab-aligned line.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.google.common.base.Strings;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "outstandingposition")
public class OutStandingPosition {
    private Integer id;
    /**
     * The core limits start at 0 on a new instance, while the diff and per-future limits below
     * start as null, so code that reads them must tell unset apart from zero.
     */
    private Float max = 0F;
    private Float maxPerStrike = 0F;
    private Integer baseAsset;
    private String exchange;
    private Integer tradableType;
    private StockLowLevelSettings stockSettings;
    private StockOptionLowLevelSettings optionSettings;
    private FuturesLowLevelSettings futuresSettings;

    private Integer maxSingleOrder = 0;
    private Integer maxLongPos = 0;
    private Integer maxShortPos = 0;
    private Float diffFromLastInPrice = null;
    private Float diffFromFVSpreads = null;
    public Integer maxNetPosition = null;
    public Integer maxLongPosPerFuture = null;
    public Integer maxShortPosPerFuture = null;

    /**
     * Up to two extra base asset keys; setting either one makes isMultipleOutstandingPosition
     * true.
     */
    private Integer additionalBaseAsset1;
    private Integer additionalBaseAsset2;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    public Float getMax() {
        return max;
    }

    public void setMax(Float max) {
        this.max = max;
    }

    @Basic
    public Float getMaxPerStrike() {
        return maxPerStrike;
    }

    public void setMaxPerStrike(Float maxPerStrike) {
        this.maxPerStrike = maxPerStrike;
    }

    @Basic
    public Integer getTradableType() {
        return tradableType;
    }

    public void setTradableType(Integer tradableType) {
        this.tradableType = tradableType;
    }

    @Basic
    public Integer getBaseAsset() {
        return baseAsset;
    }

    public void setBaseAsset(Integer baseAsset) {
        this.baseAsset = baseAsset;
    }

    @Basic
    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * All three settings links are optional = true, so a row may have none of them.
     */
    @ManyToOne(optional = true)
    public StockOptionLowLevelSettings getOptionSettings() {
        return optionSettings;
    }

    public void setOptionSettings(StockOptionLowLevelSettings optionSettings) {
        this.optionSettings = optionSettings;
    }

    @ManyToOne(optional = true)
    public StockLowLevelSettings getStockSettings() {
        return stockSettings;
    }

    public void setStockSettings(StockLowLevelSettings stockSettings) {
        this.stockSettings = stockSettings;
    }

    @ManyToOne(optional = true)
    public FuturesLowLevelSettings getFuturesSettings() {
        return futuresSettings;
    }

    public void setFuturesSettings(FuturesLowLevelSettings futuresSettings) {
        this.futuresSettings = futuresSettings;
    }

    @Basic
    public Integer getMaxSingleOrder() {
        return maxSingleOrder;
    }

    public void setMaxSingleOrder(Integer maxSingleOrder) {
        this.maxSingleOrder = maxSingleOrder;
    }

    @Basic
    public Integer getMaxLongPos() {
        return maxLongPos;
    }

    public void setMaxLongPos(Integer maxLongPos) {
        this.maxLongPos = maxLongPos;
    }

    @Basic
    public Integer getMaxShortPos() {
        return maxShortPos;
    }

    public void setMaxShortPos(Integer maxShortPos) {
        this.maxShortPos = maxShortPos;
    }

    public Integer getAdditionalBaseAsset1() {
        return additionalBaseAsset1;
    }

    public void setAdditionalBaseAsset1(Integer baseAsset) {
        this.additionalBaseAsset1 = baseAsset;
    }

    public Integer getAdditionalBaseAsset2() {
        return additionalBaseAsset2;
    }

    public void setAdditionalBaseAsset2(Integer baseAsset) {
        this.additionalBaseAsset2 = baseAsset;
    }

    @Transient
    public boolean isMultipleOutstandingPosition() {
        // True when at least one of the two extra asset keys is set; the main baseAsset plays no
        // part in this test.
        return additionalBaseAsset1 != null || additionalBaseAsset2 != null;
    }

    public Float getDiffFromLastInPrice() {
        return diffFromLastInPrice;
    }

    public void setDiffFromLastInPrice(Float diffFromLastInPrice) {
        this.diffFromLastInPrice = diffFromLastInPrice;
    }

    public Float getDiffFromFVSpreads() {
        return diffFromFVSpreads;
    }

    public void setDiffFromFVSpreads(Float diffFromFVSpreads) {
        this.diffFromFVSpreads = diffFromFVSpreads;
    }

    public Integer getMaxNetPosition() {
        return maxNetPosition;
    }

    public void setMaxNetPosition(Integer maxNetPosition) {
        this.maxNetPosition = maxNetPosition;
    }

    public Integer getMaxLongPosPerFuture() {
        return maxLongPosPerFuture;
    }

    public void setMaxLongPosPerFuture(Integer maxLongPosPerFuture) {
        this.maxLongPosPerFuture = maxLongPosPerFuture;
    }

    public Integer getMaxShortPosPerFuture() {
        return maxShortPosPerFuture;
    }

    public void setMaxShortPosPerFuture(Integer maxShortPosPerFuture) {
        this.maxShortPosPerFuture = maxShortPosPerFuture;
    }

    @Transient
    public BaseAsset getBaseAssetInstance() {
        // Each call looks the asset up again through BaseAssetUtils and returns null when the key
        // is unset.
        return baseAsset != null ? BaseAssetUtils.getBaseAssetByGuardId(baseAsset) : null;
    }

    @Transient
    public BaseAsset getAdditionalBaseAsset1Instance() {
        return additionalBaseAsset1 != null ? BaseAssetUtils.getBaseAssetByGuardId(additionalBaseAsset1) : null;
    }

    @Transient
    public BaseAsset getAdditionalBaseAsset2Instance() {
        return additionalBaseAsset2 != null ? BaseAssetUtils.getBaseAssetByGuardId(additionalBaseAsset2) : null;
    }

    @Transient
    public Exchange getExchangeInstance() {
        // Exchange.valueOf throws on a name that matches no constant. The catch turns that case,
        // like a null name, into a null result.
        if (exchange != null) {
            try {
                return Exchange.valueOf(exchange);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Transient
    public TradableType getTradableTypeInstance() {
        // An unset code yields null without calling TradableType.fromInt.
        return tradableType != null ? TradableType.fromInt(tradableType) : null;
    }

    @Override
    public String toString() {
        // An exchange-wide entry, with no base asset, shows its exchange instead.
        String assetName = getBaseAssetInstance() != null ? getBaseAssetInstance().getName()
                : String.valueOf(getExchangeInstance());
        // Caps the name at 15 characters, so a 20-character name keeps only its first 15. When
        // neither an asset nor an exchange resolves, String.valueOf has produced the text null,
        // which is what gets printed.
        assetName = assetName.substring(0, Math.min(assetName.length(), 15));
        // shorter names get more tabs so the columns line up
        int tabs = assetName.length() <= 8 ?
                (assetName.length() <= 4 ? 3 : 2) : 1;

        // Tab example: a 3-character name such as IBM gets three tabs, a 6-character name gets
        // two, and 9 to 15 characters get one. The limits are printed as they stand, so a limit
        // set to null prints as null.
        return "Base Asset: " + assetName + Strings.repeat("\t", tabs) +
               "Max Single Order: " + maxSingleOrder + "\t\t" +
               "Max Outstanding:   " + max + "\t" +
               "Max Long Pos: " + maxLongPos + "\t" +
               "Max Short Pos: " + maxShortPos;
    }
}
