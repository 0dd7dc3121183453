/*
 * Holds the limits for a contract spread quoting module as a JPA entity in its own table, joined
 * to its PlatformSetting row through the superClassId key. Mapping is by property access, so the
 * persistence provider reads and writes through the getters and setters rather than the fields. A
 * new instance starts with zero amounts, profits, deltas and intervals, and with useMaxJump off.
 * Its option delta, quote and jump limits are read from the GlobalProperties singleton when the
 * object is built, and values loaded from a stored row then replace these starting values. Each
 * accessor only reads or assigns its field, with no validation or range check.
 */
package com.dalrolio.capital.settings;

import com.dorrovan.mmm.utils.GlobalProperties;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name= "contractspreadmodulesettings")
@PrimaryKeyJoinColumn(name="superClassId")
public class ContractSpreadModuleSettings extends PlatformSetting {
    /**
     * All eight defaults are zero, so a new instance has zero amounts, profit bounds and delta
     * limits until they are set.
     */
    private static final int DEFAULT_BUY_AMOUNT = 0;
    private static final int DEFAULT_SELL_AMOUNT = 0;
    private static final float DEFAULT_MIN_BUY_PROFIT = 0;
    private static final float DEFAULT_MIN_SELL_PROFIT = 0;
    private static final float DEFAULT_MAX_BUY_PROFIT = 0;
    private static final float DEFAULT_MAX_SELL_PROFIT = 0;
    private static final int DEFAULT_MAX_NEAR_DELTA = 0;
    private static final int DEFAULT_MAX_FAR_DELTA = 0;

    /**
     * Mirrors the join column that links this row to its PlatformSetting row. Its getter mapping
     * makes it read-only, so the provider, not this field, writes the key.
     */
    private Integer superClassId;

    private Integer buyAmount = DEFAULT_BUY_AMOUNT;
    private Integer sellAmount = DEFAULT_SELL_AMOUNT;
    private Float minBuyProfit = DEFAULT_MAX_BUY_PROFIT;
    private Float minSellProfit = DEFAULT_MAX_SELL_PROFIT;
    private Float maxBuyProfit = DEFAULT_MIN_BUY_PROFIT;
    private Float maxSellProfit = DEFAULT_MIN_SELL_PROFIT;
    private Integer maxNearDelta = DEFAULT_MAX_NEAR_DELTA;
    private Integer maxFarDelta = DEFAULT_MAX_FAR_DELTA;
    private Float maxBSDiff = 0f;
    private Float sleepTime = 0f;
    /**
     * These five fields call GlobalProperties.getInstance() on every construction, including when
     * the provider builds the entity before loading a row. That singleton must therefore be ready
     * before any instance is created.
     */
    private Float minOptionDelta = GlobalProperties.getInstance().getContractSpreadQuoterMinOptionDelta();
    private Float maxOptionDelta = GlobalProperties.getInstance().getContractSpreadQuoterMaxOptionDelta();
    private Integer maxQuoteForOption = GlobalProperties.getInstance().getContractSpreadQuoterMaxQuotingDeltaForOption();
    private Float maxJump = GlobalProperties.getInstance().getContractSpreadQuoterCoverContractMaxJump();
    private Float maxJumpIgnoreTime = GlobalProperties.getInstance().getContractSpreadQuoterMaxJumpIgnoreTime();
    /**
     * Starts false, even though maxJump and maxJumpIgnoreTime get their starting values from
     * GlobalProperties.
     */
    private Boolean useMaxJump = false;
    private Float farInterval = 0f;

    /**
     * Unlike the other settings it has no initializer, so it is null on a new instance, and any
     * caller that unboxes it must handle that.
     */
    private Integer strikeSpreadSteps;

    private Float assetOneInterval = 0f;
    private Float assetTwoInterval = 0f;

    /**
     * The column is marked non-insertable and non-updatable because it is also the
     * joined-inheritance key. Setting this property therefore has no effect on what is written.
     */
    @Basic@Column(updatable = false, insertable = false)
    public Integer getSuperClassId() {
        return superClassId;
    }

    public void setSuperClassId(Integer superClassId) {
        this.superClassId = superClassId;
    }



    @Basic
    public Integer getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(Integer buyAmount) {
        this.buyAmount = buyAmount;
    }

    @Basic
    public Integer getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(Integer sellAmount) {
        this.sellAmount = sellAmount;
    }

    @Basic
    public Float getMinBuyProfit() {
        return minBuyProfit;
    }

    public void setMinBuyProfit(Float minBuyProfit) {
        this.minBuyProfit = minBuyProfit;
    }

    @Basic
    public Float getMinSellProfit() {
        return minSellProfit;
    }

    public void setMinSellProfit(Float minSellProfit) {
        this.minSellProfit = minSellProfit;
    }

    @Basic
    public Float getMaxBuyProfit() {
        return maxBuyProfit;
    }

    public void setMaxBuyProfit(Float maxBuyProfit) {
        this.maxBuyProfit = maxBuyProfit;
    }

    @Basic
    public Float getMaxSellProfit() {
        return maxSellProfit;
    }

    public void setMaxSellProfit(Float maxSellProfit) {
        this.maxSellProfit = maxSellProfit;
    }

    @Basic
    public Integer getMaxNearDelta() {
        return maxNearDelta;
    }

    public void setMaxNearDelta(Integer maxNearDelta) {
        this.maxNearDelta = maxNearDelta;
    }

    @Basic
    public Integer getMaxFarDelta() {
        return maxFarDelta;
    }

    public void setMaxFarDelta(Integer maxFarDelta) {
        this.maxFarDelta = maxFarDelta;
    }

    @Basic
    public Float getMaxBSDiff() {
        return maxBSDiff;
    }

    public void setMaxBSDiff(Float maxBSDiff) {
        this.maxBSDiff = maxBSDiff;
    }

    @Basic
    public Float getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Float sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Basic
    public Float getMinOptionDelta() {
        return minOptionDelta;
    }

    public void setMinOptionDelta(Float minOptionDelta) {
        this.minOptionDelta = minOptionDelta;
    }

    @Basic
    public Float getMaxOptionDelta() {
        return maxOptionDelta;
    }

    public void setMaxOptionDelta(Float maxOptionDelta) {
        this.maxOptionDelta = maxOptionDelta;
    }

    @Basic
    public Integer getMaxQuoteForOption() {
        return maxQuoteForOption;
    }

    public void setMaxQuoteForOption(Integer maxQuoteForOption) {
        this.maxQuoteForOption = maxQuoteForOption;
    }

    @Basic
    public Float getMaxJump() {
        return maxJump;
    }

    public void setMaxJump(Float maxJump) {
        this.maxJump = maxJump;
    }

    @Basic
    public Float getMaxJumpIgnoreTime() {
        return maxJumpIgnoreTime;
    }

    public void setMaxJumpIgnoreTime(Float maxJumpIgnoreTime) {
        this.maxJumpIgnoreTime = maxJumpIgnoreTime;
    }

    @Basic
    public Boolean getUseMaxJump() {
        return useMaxJump;
    }

    public void setUseMaxJump(Boolean useMaxJump) {
        this.useMaxJump = useMaxJump;
    }

    @Basic
    public Float getFarInterval() {
        return farInterval;
    }

    public void setFarInterval(Float farInterval) {
        this.farInterval = farInterval;
    }

    public Integer getStrikeSpreadSteps() {
        return strikeSpreadSteps;
    }

    public void setStrikeSpreadSteps(Integer strikeSpreadSteps) {
        this.strikeSpreadSteps = strikeSpreadSteps;
    }

    @Basic
    public Float getAssetOneInterval() {
        return assetOneInterval;
    }

    public void setAssetOneInterval(Float assetOneInterval) {
        this.assetOneInterval = assetOneInterval;
    }

    @Basic
    public Float getAssetTwoInterval() {
        return assetTwoInterval;
    }

    public void setAssetTwoInterval(Float assetTwoInterval) {
        this.assetTwoInterval = assetTwoInterval;
    }


}
