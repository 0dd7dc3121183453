/*
 * Contract for all strikes of one option expiry on a base asset. It combines market data, position
 * aggregation and time-to-expiration with strike registration, money-strike lookup, option
 * selection by delta, moneyness or vomma, and best-contract ordering. Calls and puts are
 * registered into the group, strikes are created by value, and strikes, market and best contracts
 * are recalculated through the recalc and calc methods. Best-contract calculation can be stopped
 * and restarted. An external market provider can be attached either unconditionally or only when
 * none is set yet.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.refactor.OptionPositionAggregator;
import com.dalrolio.capital.model.enums.OptionType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;

public interface StrikeGroup extends MarketProvider, OptionPositionAggregator, TimeToExpirationProvider, SimpleStrikeGroupIfc {

    /**
     * Interface fields are implicitly public static final, so this is one shared instance. It
     * ranks options by their own stored vomma; pass it to getCallMaxVomma or getPutMaxVomma when
     * no other vomma measure is wanted.
     */
    VommaCalculator defaultVommaCalculator = new VommaCalculator() {
        @Override
        public float calcVomma(StockOption option) {
            return option.getVomma();
        }
    };

    /**
     * Deprecated single-result lookup; getContractsForBuying and getContractsToSell return
     * iterators over contracts instead.
     */
    @Deprecated
    Contract getBestBuyContract();

    Iterator<Contract> getContractsForBuying();

    Iterator<Contract> getContractsToSell();

    @Override
    Strike getStrike(float strikeValue);

    int getStrikesCount();

    void registerPut(Put put);

    void registerCall(Call call);

    @Deprecated
    Contract getBestSellContract();

    void recalcAllStrikes();

    void calcBestContracts();

    List<Strike> getStrikes();

    OptionMonthSettings getMonthSettings();

    void recalcMarket();

    boolean isInvalid();

    Strike registerStrike(float strikeValue);

    boolean isFar();

    String getMonth();

    /**
     * Comparators used to order contracts for selling and for buying.
     */
    Comparator<Contract> getSellingContractComparator();

    Comparator<Contract> getBuyingContractComparator();

    Set<StockOption> getOptions();

    int getMonthIndex();

    void removeStrikeFromCollections(Strike strike);

    /**
     * Pausing and resuming best-contract calculation are paired calls around bulk updates of the
     * group.
     */
    void stopCalcBestContracts();

    void startCalcBestContracts();

    NavigableSet<Float> getSortedStrikeValuesList();

    float getMoneyStrike();

    float getUncoordinatedMoneyStrike();

    void setExternalMarketProvider(MarketProvider externalMarketProvider);

    void setExternalMarketProviderIfNotExists(MarketProvider externalMarketProvider);

    @Override
    BaseAsset getBaseAsset();

    boolean isDoBSRecalculation();

    void setDoBSRecalculation(boolean doBSRecalculation);

    void initialize();

    MarketProvider getExternalMarketProvider();

    Strike getFirstStrike();

    Strike getLastStrike();

    float getMarketAsk();

    float getMarketBid();

    @Override
    float getInterval();

    void setInterval(float interval);

    /**
     * Money strike for an explicit option price, in coordinated and uncoordinated variants
     * matching getMoneyStrike and getUncoordinatedMoneyStrike.
     */
    float getMoneyStrikeFor(float optPrice);

    float getUncoordinatedMoneyStrikeFor(float optPrice);

    void refreshStrikesCurrentValue();

    void setShortInterest(float shortInterest);

    void setLongInterest(float longInterest);

    float getShortInterest();

    float getLongInterest();

    @Override
    int getDaysToExpiration();

    void setDaysToExpiration(int daysToExpiration);

    boolean isExtendedMarketProvider();

    void setExtendedMarketProvider(boolean extendedMarketProvider);

    int getMoneyStrikeIndex();

    float calcMarketValue();

    /**
     * Overrides the provider's float time to expiration; the overload below computes it for a
     * given count of working days instead of the group's own.
     */
    @Override
    float getTimeToExpiration();

    float getTimeToExpiration(int workingDaysToExpiration);

    Put getPutByDelta(float abs);

    Call getCallByDelta(float abs);

    StockOption getOptionByDelta(OptionType putOrCall, float abs);

    StockOption getOptionByMoneyness(OptionType optionType, float delta);

    Call getCallMaxVomma(VommaCalculator vommaCalculator);

    Put getPutMaxVomma(VommaCalculator vommaCalculator);

    float getATMVol();

    int getYear();

    OptionPeriodType getPeriodType();

    boolean isSTIR();

    OptionsMarket getOptionsMarket();

    int getCallAmount();

    int getPutAmount();

    int getRealCallAmount();

    int getRealPutAmount();

    boolean isWeekly();

    @Override
    String getName();

    float getImpliedInterval();

    void setImpliedInterval(float impliedInterval);

    /**
     * Strategy for the vomma value compared when choosing the maximum-vomma call or put;
     * defaultVommaCalculator above returns option.getVomma() unchanged.
     */
    public interface VommaCalculator{
        float calcVomma(StockOption option);
    }
}
