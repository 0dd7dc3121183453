/*
 * Collects incoming option contract data per base asset and, in one later pass, turns it into
 * strike groups, option tradables and, for strikes that mark a future, futures. The constructor
 * makes one bucket per options market's base asset, and addContract files each contract under its
 * days to expiry. processCollectedFixData walks each base asset's buckets from nearest to farthest
 * expiry, gives monthly buckets running month indices and lets weeklies reuse them, then clears
 * all buckets. Contracts must be added before processing, and contracts added after processing are
 * dropped because their base asset no longer has a bucket.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.markets.options.WeeklyStrikeGroup;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OptionFixDataManager
{
    public final MarketsManager marketsManager;
    public final BaseAssetMultiplierCalculator baMultCalculator;

    /**
     * Filled only by the constructor, so contracts for a base asset without an options market are
     * silently ignored by addContract.
     */
    private final Map<BaseAsset,BaseAssetContracts> baseAssets = new HashMap<>();

    /**
     * Read once when the class loads; a base asset missing from this map counts as not using
     * weekly options.
     */
    private static final Map<BaseAsset, Boolean> useWeeklyOptions = GlobalProperties.getInstance().useWeeklyOptions();
    /**
     * Weekly buckets expiring later than this many days are skipped during processing.
     */
    private static final int maxDaysToExpirationWeeklyOptions = GlobalProperties.getInstance().getMaxDaysToExpirationWeeklyOptions();

//==================================================================================================================

    public OptionFixDataManager(MarketsManager marketsManager, BaseAssetMultiplierCalculator baMultCalculator)
    {
        this.marketsManager = marketsManager;
        this.baMultCalculator = baMultCalculator;

        // HashMap put means that if two markets report the same base asset, the later market's
        // bucket replaces the earlier one.
        Collection<OptionsMarket> optionMarkets = marketsManager.getOptionsMarkets();
        for (OptionsMarket optionMarket : optionMarkets)
            baseAssets.put(optionMarket.getBaseAsset(), new BaseAssetContracts(optionMarket));
    }

//==================================================================================================================

    public final void addContract(Contract contract)
    {
        // Negative days to expiry are rejected, but a contract expiring today (zero days) is kept.
        if (contract.daysToExpiry < 0) return;

        BaseAssetContracts baseAssetContracts = baseAssets.get(contract.baseAsset);
        if (baseAssetContracts != null)
        {
            //by the months map
            MonthContracts monthContracts = baseAssetContracts.months.get(contract.daysToExpiry); //keyed by daysToExpiry; if a monthly and a weekly have the same daysToExpiry they share one entry.
            if (monthContracts == null)
            {
                // The first contract with a given days-to-expiry fixes the bucket's month, year,
                // expiry date and period type; later contracts with the same days inherit them
                // even if their own period type differs.
                monthContracts = new MonthContracts(contract.month, contract.year, contract.expiryDate, contract.daysToExpiry, contract.periodType);//todo: is adding to last the best?
                baseAssetContracts.months.put(contract.daysToExpiry, monthContracts);
            }

            // Appending keeps arrival order, which is the order options are later registered in.
            monthContracts.contracts.addLast(contract);
        }
    }

    public final void processCollectedFixData()
    {
        processCollectedFixData(TradableExtExtractor.empty);
    }

    public final void processCollectedFixData(TradableExtExtractor tradableExtExtractor)
    {
        for (BaseAssetContracts baseAssetContracts : baseAssets.values())
        {
            OptionsMarket optionsMarket = baseAssetContracts.optionsMarket;

            // Counts non-weekly buckets only, and it advances even when no strike group exists for
            // that index, so the n-th monthly bucket always maps to strike group n.
            int monthIndex = 0;
            // Month name to monthly index, filled only by monthly buckets already seen; a weekly
            // expiring before its month's monthly finds nothing here and falls back to the current
            // monthIndex.
            Map<String,Integer> weeklyMonthIndex = new HashMap<>();
            for (MonthContracts monthContracts : baseAssetContracts.months.values()) //is a sorted map, therefore ordered by daysToExpiry
            {
                if (monthContracts.periodType.isWeekly())
                {
                    boolean shouldUseWeeklyOptions = useWeeklyOptions.containsKey(optionsMarket.getBaseAsset())? useWeeklyOptions.get(optionsMarket.getBaseAsset()).booleanValue(): false;
                    if (shouldUseWeeklyOptions && (monthContracts.daysToExpiry <= maxDaysToExpirationWeeklyOptions))
                    {
                        int weeklyIndex = (weeklyMonthIndex.containsKey(monthContracts.month))? weeklyMonthIndex.get(monthContracts.month).intValue(): monthIndex; //if there's a monthly brother get its index, otherwise the current monthIndex.
                        // Builds a settings id from the index and the period type; for example
                        // weeklyIndex 2 with periodType.index 3 gives (2+1)*10+3 = 33.
                        OptionMonthSettings monthSettings = new MonthSettingsImpl((weeklyIndex+1)*10+monthContracts.periodType.index);
                        fillMonthSettingsWithContractData(monthContracts, monthSettings);

                        WeeklyStrikeGroup sg = new WeeklyStrikeGroup(monthSettings, optionsMarket, optionsMarket.getBaseAsset(), monthContracts.periodType);
                        optionsMarket.addWeeklyStrikeGroup(sg);

                        registerOptions(tradableExtExtractor, weeklyIndex, monthContracts, sg, monthSettings, monthContracts.periodType);
                    }
                    continue; //weekly options won't increase the monthIndex
                }

                // Monthly buckets reuse strike groups the market already holds; a missing group
                // drops that bucket's contracts.
                StrikeGroup sg = optionsMarket.getStrikeGroup(monthIndex);
                if (sg!=null)
                {
                    OptionMonthSettings monthSettings = sg.getMonthSettings();
                    fillMonthSettingsWithContractData(monthContracts, monthSettings);

                    // Must run before registerOptions, because it may shift strikes on the
                    // contracts that registerOptions then reads.
                    hackForMoreThanOneContractForSameStrikeDifferentMult(optionsMarket, monthContracts, sg);

                    registerOptions(tradableExtExtractor, monthIndex, monthContracts, sg, monthSettings, monthContracts.periodType);

                    // map with the mapping of monthIndexes for the months, so that the weeklies with the same end their index
                    weeklyMonthIndex.put(sg.getMonth(), monthIndex);
                }

                monthIndex++;
            }
        }

        // Clearing makes processing single-use and disables further addContract calls.
        baseAssets.clear();
    }

    private void registerOptions(TradableExtExtractor tradableExtExtractor, int monthIndex, MonthContracts monthContracts, StrikeGroup sg, OptionMonthSettings monthSettings, OptionPeriodType periodType)
    {
        // Walks the header-based list from its first node until it comes back round to the header.
        for (Node<Contract> node = monthContracts.contracts.next(); node.isNotHeader(); node = node.next())
        {
            Contract contract = node.value;

            // Scales the raw strike by the base asset's index multiplier; for example a raw strike
            // of 150000 with multiplier 100 becomes 1500.
            float strike2Use = contract.strike / contract.baseAsset.getIndexMultiplier();

            // A strike flagged as a future never becomes an option: for monthly buckets it is
            // built as a future only if the future market has a future for this index, and for
            // weeklies it is dropped.
            if (OptionFixDataFilter.isStrikeFuture(contract.baseAsset, strike2Use))
            {
                if (!periodType.isWeekly())
                {
                    FutureMarket futureMarket = marketsManager.getFutureMarket(contract.baseAsset);
                    if (futureMarket != null && futureMarket.containsFutureForMonth(monthIndex))
                        FuturesFixDataManager.createFuture(tradableExtExtractor, futureMarket, monthIndex, contract, baMultCalculator);
                }
            } else
            {
                boolean isCall = (contract.contractType == ContractType.Call);
                // The month settings passed here also carry the weekly id or the existing group's
                // settings, which keeps options from different expiries distinct.
                StockOptionTradableIdentifier identifier = new StockOptionTradableIdentifier(contract.id, contract.exchange, contract.baseAsset, strike2Use, monthSettings, isCall, periodType);

                //----------------------------------------------------------------------------
                StockOption option = TradableFactory.createTradable(identifier);

                // With the empty extractor this is always null.
                option.ext = tradableExtExtractor.extractOptExt(contract);

                option.setBloombergSymbol(BloombergSymbolGenerator.generateOptionSymbol(option));

                option.setBasePrice(contract.basePrice);
                option.setVolume(contract.volume);
                // Every option is created with a minimum amount of 1.
                option.setMinimumAmount(1);
                // Uses the same calculator as the duplicate-strike check, so the multipliers
                // compared there match what the options receive.
                option.setBaseAssetMultiplier(baMultCalculator.calc(contract.baseAssetMult, contract.baseAsset));
                option.setOpenPositions(contract.openPositions);
                option.setTradingPhase(contract.tradingPhase);
                option.setTradingStatus(contract.tradingStatus);

                //if there are values receive it, otherwise default values:
                if (contract.bid > 0)
                    option.setBid(contract.bid);
                if (contract.bidAmount > 0)
                    option.setBidAmount(contract.bidAmount);
                if (contract.ask > 0)
                    option.setAsk(contract.ask);
                if (contract.askAmount > 0)
                    option.setAskAmount(contract.askAmount);
                if (contract.lastDealPrice > 0)
                    option.setLastDealPrice(contract.lastDealPrice);

                // The cast below requires the factory to return a Call for call identifiers and a
                // Put otherwise, or it throws ClassCastException.
                option.setStrikeGroup(sg);
                if (isCall)
                    sg.registerCall((Call) option);
                else
                    sg.registerPut((Put) option);
            }
        }
    }

    /**
     * For monthly buckets this overwrites the existing strike group's settings with the collected
     * contract data.
     */
    private void fillMonthSettingsWithContractData(MonthContracts monthContracts, OptionMonthSettings monthSettings)
    {
        monthSettings.setMonth (monthContracts.month);
        monthSettings.setYear  (monthContracts.year);
        monthSettings.setExpirationDate(monthContracts.expiryDate);
        monthSettings.setDaysToExpiration(monthContracts.daysToExpiry);
    }

//==================================================================================================================
// HACK FOR MORE THAN ONE CONTRACT IN SAME HASH (SAME BASE ASSET, SAME MONTH(PERIOD), SAME STRIKE, DIFFERENT MULT BUT DIFFERENT CONTRACT, THE FIRST CAME)
// THIS HACK WILL CHANGE THE STRIKE BUT WITHOUT CHANGING THE STRIKE DISPLAY !!!
    private void hackForMoreThanOneContractForSameStrikeDifferentMult(OptionsMarket optionsMarket, MonthContracts monthContracts, StrikeGroup sg)
    {
        // Groups this bucket's contracts by expiry date, then call/put, then raw strike; each new
        // contract is compared only with the first contract already stored under the same three
        // keys.
        Map<Date, Map<ContractType, Map<Float, List<Contract>>>> map = new HashMap<>();
        for (Node<Contract> node = monthContracts.contracts.next(); node.isNotHeader(); node = node.next())
        {
            // get type
            Map<ContractType, Map<Float, List<Contract>>> expirationDateMap = map.get(node.value.expiryDate);
            if (expirationDateMap == null)
            {
                expirationDateMap = new HashMap<>();
                map.put(node.value.expiryDate, expirationDateMap);
            }
            // get strike
            Map<Float, List<Contract>> contractTypeMap = expirationDateMap.get(node.value.contractType);
            if (contractTypeMap == null)
            {
                contractTypeMap = new HashMap<>();
                expirationDateMap.put(node.value.contractType, contractTypeMap);
            }
            // get strikes list
            List<Contract> contractsForTypeAndStrike = contractTypeMap.get(node.value.strike);
            if (contractsForTypeAndStrike == null)
            {
                contractsForTypeAndStrike = new ArrayList<>();
                contractTypeMap.put(node.value.strike, contractsForTypeAndStrike);
            }

            // check if there is more than 1 for type/strike
            if (contractsForTypeAndStrike.size() > 0)
            {
                Contract previousContract = contractsForTypeAndStrike.get(0);                           //'first' contract from list

                // Both multipliers pass through the calculator so they compare on the same scale
                // the options will carry.
                float previousContractMult = baMultCalculator.calc(previousContract.baseAssetMult, previousContract.baseAsset);
                float curContractMult = baMultCalculator.calc(node.value.baseAssetMult, node.value.baseAsset);

                // Equal multipliers cannot be told apart by shifting, so this case is only
                // reported and both contracts stay at the same strike.
                if (previousContractMult == curContractMult)                                            //if both multiplier are the same
                    PlatformUIUtils.reportErrorMsg("Two contract for same base asset, month, strike and multiplier: " + optionsMarket.getBaseAsset().getName() + " " + sg.getMonth() + " " + previousContract.strike + " " + node.value.contractType + " " + previousContract.baseAssetMult);
                else
                {
                    // The contract whose multiplier differs from the base asset's own gets its
                    // strike raised by 0.01; for example two calls at 100 where the first has the
                    // standard multiplier leave the first at 100 and move the second to 100.01.
                    if (previousContract.baseAsset.getBaseAssetMultiplier() == previousContractMult)    //modify the strike of the current if the previous one's multiplier is the same as base asset multiplier
                    {
                        float newStrike = node.value.strike + 0.01f;
                        PlatformUIUtils.reportErrorMsg("Changing strike " + node.value.strike + " to strike " + newStrike + " for " + optionsMarket.getBaseAsset().getName() + " " + sg.getMonth() + " " + node.value.contractType + " " + node.value.baseAssetMult);
                        node.value.strike = newStrike;
                    } else
                    if (node.value.baseAsset.getBaseAssetMultiplier() == curContractMult)
                    {
                        // Here the earlier contract is shifted instead; it stays filed under its
                        // old strike key, so later duplicates are still compared against it.
                        float newStrike = previousContract.strike + 0.01f;                              //modify the strike of the previous if the current one's multiplier is the same as base asset multiplier
                        PlatformUIUtils.reportErrorMsg("Changing strike " + previousContract.strike + " to strike " + newStrike + " for " + optionsMarket.getBaseAsset().getName() + " " + sg.getMonth() + " " + node.value.contractType + " " + previousContract.baseAssetMult);
                        previousContract.strike = newStrike;
                    } else
                    {
                        PlatformUIUtils.reportErrorMsg("Two contract for same base asset, month, strike, none of the multipliers are the same as base asset multiplier: " + optionsMarket.getBaseAsset().getName() + " " + sg.getMonth() + " " + previousContract.strike);
                    }
                }
            }
            // Added even when a clash was reported, so a third contract with the same keys is
            // compared against the first one only, not the second.
            contractsForTypeAndStrike.add(node.value); //add current contract to list
        }
    }
// HACK END
//==================================================================================================================

    private static class BaseAssetContracts
    {
        public final OptionsMarket optionsMarket;
        /**
         * Sorted by days to expiry so that processing runs from nearest to farthest expiry, which
         * the month index counting depends on.
         */
        public final Map<Integer,MonthContracts> months = new TreeMap<>();

        private BaseAssetContracts(OptionsMarket optionsMarket)
        {
            this.optionsMarket = optionsMarket;
        }
    }

    private static class MonthContracts //keeps contracts from same baseAsset, month, year & expiry date
    {
        public final String month;
        public final String year;
        public final Date expiryDate;
        public final int daysToExpiry;
        public final OptionPeriodType periodType;
        /**
         * Contracts for this bucket in arrival order, as a list headed by a header node.
         */
        public Header<Contract> contracts = new Header<>();

        private MonthContracts(String month, String year, Date expiryDate, int daysToExpiry, OptionPeriodType periodType)
        {
            this.month = month;
            this.year = year;
            this.expiryDate = expiryDate;
            this.daysToExpiry = daysToExpiry;
            this.periodType = periodType;
        }
    }
}
