/*
 * Collects multi-leg contract descriptions per base asset, then turns them into MultiLeg tradables
 * resolved against futures and registers the selected ones. The constructor creates one bucket for
 * each multi-leg market that the MarketsManager returns, pairing it with the future market of the
 * same base asset. addContract files each contract into its bucket, and the set drops duplicates
 * through MultiLegContract equality. processCollectedFixData resolves every leg to a Future,
 * builds the MultiLeg through TradableFactory, and copies prices and status onto it. It registers
 * the MultiLeg only when the GlobalProperties flags and the interest or forex filters accept it,
 * then empties the bucket map, so addContract must come before processing.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class manages a collection of multi legs to be processed, grouped by base asset. If a
 * {@link MultiLegContract} is added again it is ignored. Calling the method
 * processCollectedFixData() builds the multi legs that were collected, registers the wanted
 * ones in their multi leg market and clears the collection.
 */
public class MultiLegFixDataManager
{
    /**
     * Span values are matched against String.valueOf(getSpreadDurationInMonths()) in the interest
     * filter. This and the other static lists are read once, when the class is initialized.
     */
    private static final List<String> wantedSpreadSpans = GlobalProperties.getInstance()
                                                                          .getWantedSpreadSpans();

    private static final List<String> wantedButterflySpans = GlobalProperties.getInstance()
                                                                             .getWantedButterflySpans();

    /**
     * Maps a base asset to the spreads wanted for it, written as "i-j" from the month-settings
     * indices of the first two legs. Only the forex filter reads it.
     */
    private final static Map<BaseAsset, List<String>> wantedSpreadByBaseAsset = GlobalProperties.getInstance()
                                                                                                .getWantedSpreadsByBaseAsset();

    public final MarketsManager marketsManager;
    public final BaseAssetMultiplierCalculator baMultCalculator;

    /**
     * Buckets keyed by base asset. Entries are added only in the constructor and are all removed
     * at the end of processCollectedFixData.
     */
    private final Map<BaseAsset, BaseAssetContracts> baseAssets = new HashMap<BaseAsset, BaseAssetContracts>();

    /**
     * Pairs the market where built tradables are registered with the future market used to resolve
     * the legs of that base asset.
     */
    private static class BaseAssetContracts
    {
        public final MultiLegMarket multiLegMarket;
        private final FutureMarket futureMarket;

        /**
         * The HashSet relies on MultiLegContract equals and hashCode, so an equal contract added
         * twice is kept once.
         */
        public final Set<MultiLegContract> contracts = new HashSet<MultiLegContract>();

        private BaseAssetContracts(MultiLegMarket multiLegMarket, FutureMarket futureMarket)
        {
            this.multiLegMarket = multiLegMarket;
            this.futureMarket = futureMarket;
        }

    }

    /**
     * Only baseAsset, id, exchange and the legs take part in equality. Prices, phase, status and
     * settlement are mutable and ignored, so a later add with the same identity but new prices is
     * dropped and the first instance wins.
     */
    public static class MultiLegContract
    {
        public final BaseAsset baseAsset;
        public final String id;
        public final Exchange exchange;

        public final LegContract[] legContracts;

        /**
         * A zero basePrice or settlement means no value; processing then falls back to the
         * settlement or to the leg prices.
         */
        public float basePrice;
        public float baseAssetMult;
        public float tradeHighPrice = 0;
        public float tradeLowPrice = 0;

        public TradableExt extension;

        public TradingPhase tradingPhase;
        public TradingStatus tradingStatus;

        public float settlement;

        public MultiLegContract(BaseAsset bs, String id, Exchange exchange,
                                LegContract[] legContracts)
        {
            this.baseAsset = bs;
            this.id = id;
            this.exchange = exchange;
            this.legContracts = legContracts;
        }

        /**
         * Combines the same four fields that equals compares, each null mapped to 0. Legs are
         * compared in order, so the same legs in a different order make a different contract.
         */
        @Override
        public int hashCode()
        {
            int result = (baseAsset != null ? baseAsset.hashCode() : 0);
            result = 31 * result + (id != null ? id.hashCode() : 0);
            result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
            result = 31 * result + (legContracts != null ? Arrays.hashCode(legContracts) : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof MultiLegContract))
            {
                return false;
            }

            MultiLegContract mlc = (MultiLegContract) obj;

            if (!id.equals(mlc.id) || !baseAsset.equals(mlc.baseAsset) ||
                !exchange.equals(mlc.exchange))
            {
                return false;
            }

            for (int i = 0; i < legContracts.length; i++)
            {
                if (!this.legContracts[i].equals(mlc.legContracts[i]))
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * One leg of a multi-leg contract. tickRatio defaults to 1, is excluded from equals and
     * hashCode, and is used only when a cross-base-asset tradable is built.
     */
    public static class LegContract
    {
        public final Contract contract;
        public final MonthYear monthYear;
        public final BuySell action;
        public final float quantity;
        public float tickRatio = 1;

        public LegContract(Contract contract, BuySell action, MonthYear monthYear, float quantity)
        {
            this.contract = contract;
            this.action = action;
            this.monthYear = monthYear;
            this.quantity = quantity;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            LegContract that = (LegContract) o;

            if (Float.compare(that.quantity, quantity) != 0)
            {
                return false;
            }
            if (action != that.action)
            {
                return false;
            }
            if (contract != null ? !contract.equals(that.contract) : that.contract != null)
            {
                return false;
            }
            return !(monthYear != null ? !monthYear.equals(that.monthYear) : that.monthYear != null);

        }

        @Override
        public int hashCode()
        {
            int result = (contract != null ? contract.hashCode() : 0);
            result = 31 * result + (monthYear != null ? monthYear.hashCode() : 0);
            result = 31 * result + (action != null ? action.hashCode() : 0);
            // Since != treats -0.0f as equal to +0.0f, both zeros hash to 0. equals uses
            // Float.compare, which tells them apart, but that only lets unequal legs share a hash.
            result = 31 * result + (quantity != +0.0f ? Float.floatToIntBits(quantity) : 0);
            return result;
        }
    }

    /**
     * If two multi-leg markets report the same base asset, the later put replaces the earlier
     * bucket.
     */
    public MultiLegFixDataManager(MarketsManager marketsManager,
                                  BaseAssetMultiplierCalculator baMultCalculator)
    {
        this.marketsManager = marketsManager;
        this.baMultCalculator = baMultCalculator;

        Collection<MultiLegMarket> multiLegMarkets = marketsManager.getMultiLegMarkets();
        for (MultiLegMarket multiLegMarket : multiLegMarkets)
        {
            baseAssets.put(multiLegMarket.getBaseAsset(),
                           new BaseAssetContracts(
                                   multiLegMarket, marketsManager.getFutureMarket(
                                   multiLegMarket.getBaseAsset())));
        }
    }

    /**
     * Does nothing when the contract's base asset has no bucket, which includes every call after
     * processCollectedFixData has cleared the map, or when an equal contract is already stored.
     */
    public final void addContract(MultiLegContract contract)
    {
        BaseAssetContracts baseAssetContracts = baseAssets.get(contract.baseAsset);
        if (baseAssetContracts != null && !baseAssetContracts.contracts.contains(contract))
        {
            baseAssetContracts.contracts.add(contract);
        }
    }

    /**
     * For each collected contract, the tradable is built, enriched with prices and status, and
     * registered if the filters allow. A contract is skipped silently when any leg lacks a future
     * or the leg pattern gives no MultiLegType.
     */
    public final void processCollectedFixData(TradableExtExtractor tradableExtExtractor)
    {
        for (BaseAssetContracts baseAssetContracts : baseAssets.values())
        {
            MultiLegMarket multiLegMarket = baseAssetContracts.multiLegMarket;
            FutureMarket futureMarket = baseAssetContracts.futureMarket;

            for (MultiLegContract contract : baseAssetContracts.contracts)
            {
                // Set to false when a leg's future cannot be found; the loop then breaks and the
                // whole contract is skipped.
                boolean spreadFound = true;
                Future[] futures = new Future[contract.legContracts.length];
                MonthSettingsImpl[] months = new MonthSettingsImpl[contract.legContracts.length];
                BuySell[] actions = new BuySell[contract.legContracts.length];
                float[] quantities = new float[contract.legContracts.length];
                // This local array shadows the field; the bucket map is reached through
                // this.baseAssets below.
                BaseAsset[] baseAssets = new BaseAsset[contract.legContracts.length];
                float[] tickRatio = new float[contract.legContracts.length];
                boolean allMonthSettingsAreOnTheSameBaseAsset = true;

                for (int i = 0; i < contract.legContracts.length; i++)
                {
                    LegContract legContract = contract.legContracts[i];

                    // A leg on another base asset is resolved in that asset's bucket. If there is
                    // no bucket or no future market, futures[i] stays null and the contract is
                    // skipped. Any such leg also switches construction to the cross-asset path.
                    if (!legContract.contract.baseAsset.equals(contract.baseAsset))
                    {
                        allMonthSettingsAreOnTheSameBaseAsset = false;
                        BaseAssetContracts baseAssetContracts1 = this.baseAssets.get(
                                legContract.contract.baseAsset);
                        if (baseAssetContracts1 != null && baseAssetContracts1.futureMarket != null)
                        {
                            futures[i] = baseAssetContracts1.futureMarket
                                                    .getFutureForMonthAndYear(
                                                            legContract.monthYear.month.getName(),
                                                            legContract.monthYear.year);
                        }
                    }
                    else
                    {
                        // Futures are looked up by month name and year, taken from the leg's
                        // MonthYear.
                        futures[i] = futureMarket.getFutureForMonthAndYear(
                                legContract.monthYear.month.getName(), legContract.monthYear.year);
                    }

                    if (null == futures[i])
                    {
                        spreadFound = false;
                        break;
                    }

                    // Base asset and month settings come from the resolved Future rather than from
                    // the leg description.
                    baseAssets[i] = futures[i].getBaseAsset();
                    months[i] = futures[i].getMonthSettings();
                    actions[i] = legContract.action;
                    quantities[i] = legContract.quantity;
                    tickRatio[i] = legContract.tickRatio;
                }

                if (spreadFound)
                {
                    MultiLeg multiLeg = null;

                    // Cross-asset legs are built with explicit per-leg base assets and tick ratios
                    // and no type inference. Same-asset legs need a MultiLegType inferred from
                    // quantities, actions and months; a null type leaves multiLeg null and the
                    // contract is dropped.
                    if (!allMonthSettingsAreOnTheSameBaseAsset)
                    {
                        multiLeg = TradableFactory.createTradable(
                                contract.id, contract.exchange, contract.baseAsset, baseAssets,
                                months, actions, futures, quantities, tickRatio, multiLegMarket);
                    }
                    else
                    {
                        MultiLegType multiLegType = MultiLeg.getMultiLegType(
                                quantities, actions, months);
                        if (null != multiLegType)
                        {
                            multiLeg = TradableFactory.createTradable(
                                    contract.id, contract.exchange, contract.baseAsset,
                                    multiLegType, months, actions, futures, quantities,
                                    multiLegMarket);
                        }
                    }

                    if (multiLeg != null)
                    {
                        multiLeg.ext = tradableExtExtractor.extractSpreadExt(contract);

                        multiLeg.setBasePrice(contract.basePrice);

                        multiLeg.setHighDailyPrice(contract.tradeHighPrice);
                        multiLeg.setLowDailyPrice(contract.tradeLowPrice);
                        // The minimum amount is fixed at 1 for every built multi leg, and the
                        // multiplier goes through baMultCalculator for this base asset.
                        multiLeg.setMinimumAmount(1);
                        multiLeg.setBaseAssetMultiplier(baMultCalculator.calc(contract.baseAssetMult,
                                                                              contract.baseAsset));
                        multiLeg.setTradingPhase(contract.tradingPhase);
                        multiLeg.setTradingStatus(contract.tradingStatus);

                        // A nonzero settlement is always stored, but it only fills base and last
                        // deal prices that are still 0. For example, basePrice 0 with settlement
                        // 98.5 gives a base price of 98.5, so the leg-based derivation below is
                        // skipped.
                        if(contract.settlement != 0)
                        {
                            multiLeg.setLastSettlement(contract.settlement);

                            if (multiLeg.getBasePrice() == 0)
                            {
                                multiLeg.setBasePrice(contract.settlement);
                            }

                            if (multiLeg.getLastDealPrice() == 0)
                            {
                                multiLeg.setLastDealPrice(contract.settlement);
                            }
                        }

                        // Without a base price, derive one from the legs' base prices
                        if(multiLeg.getBasePrice() == 0)
                        {
                            boolean allHaveBasePrice = true;
                            // The loop does not break early; a single leg with base price 0 is
                            // enough to leave the multi leg without a derived price.
                            for (Future future : multiLeg.getLegs())
                            {
                                if (future.getBasePrice() == 0)
                                {
                                    allHaveBasePrice = false;
                                }
                            }

                            if(allHaveBasePrice)
                            {
                                // Sums leg base price times action multiplier times quantity. For
                                // example, two legs of quantity 1 priced 95.20 and 95.05 with
                                // multipliers 1 and -1 give 0.15. getClosestPrice then adjusts it,
                                // and the result becomes the base, last deal and settlement price.
                                float price = 0;
                                for (int i = 0; i< multiLeg.getNumberOfLegs();i++)
                                {
                                    price += multiLeg.getFuture(i).getBasePrice() * multiLeg.getAction(i).getMult() * multiLeg.getQuantity(i);
                                }

                                price = multiLeg.getClosestPrice(price);

                                multiLeg.setBasePrice(price);
                                multiLeg.setLastDealPrice(price);
                                multiLeg.setLastSettlement(price);
                            }
                        }

                        // The multi leg is registered whenever market-database writing is on.
                        // Otherwise it is registered if it is a Spread and either the interest
                        // flag is off or the oil flag is on. It is also registered if the forex
                        // flag is on, the oil flag is off and the forex filter accepts it, or if
                        // the interest flag is on, the oil flag is off and the interest filter
                        // accepts it.
                        MultiLegType type = multiLeg.getMultiLegType();
                        if (!( !GlobalProperties.getInstance().isWriteToMarketDatabase() &&
                                ((GlobalProperties.getInstance().isBTSForInterest()) ||
                                                     !type.equals(MultiLegType.Spread)) &&
                             (!GlobalProperties.getInstance().isBTSForOil() ||
                                                     !type.equals(MultiLegType.Spread)) &&
                            (!GlobalProperties.getInstance().isBTSForForex() ||
                             GlobalProperties.getInstance().isBTSForOil() ||
                             !shouldRegisterMultiLegForForex(multiLeg, type)) &&
                             ((!GlobalProperties.getInstance().isBTSForInterest()) ||
                              (GlobalProperties.getInstance().isBTSForOil()) ||
                              !shouldRegisterMultiLegForInterest(multiLeg, type))))
                        {
                            // Registered under the contract id, not under an id taken from the
                            // built tradable.
                            multiLegMarket.register(contract.id, multiLeg);
                        }
                    }
                }
            }
        }

        // Emptying the map makes the manager single use: later addContract calls are ignored and a
        // second process call does nothing.
        baseAssets.clear();
    }

    private
    boolean shouldRegisterMultiLegForInterest(MultiLeg multiLeg, MultiLegType type)
    {
        // Spreads and butterflies are filtered by span in months, Packs, Bundles and Boxes by
        // their helpers, and InterCommodity is always accepted. Any other type returns false.
        return ((type.equals(MultiLegType.Spread)) && (wantedSpreadSpans.contains(
                       String.valueOf(multiLeg.getSpreadDurationInMonths())))) ||
               ((type.equals(MultiLegType.Butterfly)) && (wantedButterflySpans.contains(
                       String.valueOf(multiLeg.getSpreadDurationInMonths())))) ||
               ((type.equals(MultiLegType.Pack)) && (shouldRegisterPack(multiLeg))) ||
               ((type.equals(MultiLegType.Bundle)) && (shouldRegisterBundle(multiLeg))) ||
               ((type.equals(MultiLegType.Box)) && (shouldRegisterBox(multiLeg))) ||
               (type.equals(MultiLegType.InterCommodity));
    }

    private
    boolean shouldRegisterPack(MultiLeg multiLeg)
    {
        // Packs on base assets other than these three are always accepted. For these three, only
        // the month of the first leg is compared with that of the future at index 0 of its market;
        // unlike Bundles, the year is not compared.
        return (multiLeg.getBaseAsset() != TABaseAsset.EURODOLLAR &&
                                           multiLeg.getBaseAsset() != TABaseAsset.EURIBOR &&
                                           multiLeg.getBaseAsset() != TABaseAsset.STERLING) ||
                (multiLeg.getFuture(0).getMonth().equals(
                                           multiLeg.getFuture(0).getFutureMarket().
                                                getFuture(0).getMonth()));
    }

    private
    boolean shouldRegisterBundle(MultiLeg multiLeg)
    {
        // For these three base assets, the first leg must match the future at index 0 of its
        // market in both month and year. Bundles on any other base asset are accepted.
        if((multiLeg.getBaseAsset() == TABaseAsset.EURODOLLAR) ||
                                               multiLeg.getBaseAsset() == TABaseAsset.EURIBOR ||
                                               multiLeg.getBaseAsset() == TABaseAsset.STERLING)
        {
            Future firstLegFuture = multiLeg.getFuture(0);
            Future nearExpirationFuture = firstLegFuture.getFutureMarket().getFuture(0);

            return ((firstLegFuture.getMonth().equals(nearExpirationFuture.getMonth())) &&
                       (firstLegFuture.getYear() == nearExpirationFuture.getYear()));
        }
        else
        {
            return true;
        }
    }

    private
    boolean shouldRegisterBox(MultiLeg multiLeg)
    {
        // Accepted only for EURODOLLAR when the first four legs have consecutive month-settings
        // indices, such as 4, 5, 6, 7; a gap such as 4, 5, 7, 8 rejects it.
        return (multiLeg.getBaseAsset() == TABaseAsset.EURODOLLAR) &&
                (multiLeg.getFuture(0).getMonthSettings().getIndex() + 1 ==
                 multiLeg.getFuture(1).getMonthSettings().getIndex()) &&
                (multiLeg.getFuture(1).getMonthSettings().getIndex() + 1 ==
                 multiLeg.getFuture(2).getMonthSettings().getIndex()) &&
                (multiLeg.getFuture(2).getMonthSettings().getIndex() + 1 ==
                 multiLeg.getFuture(3).getMonthSettings().getIndex());
    }
    
    private
    boolean shouldRegisterMultiLegForForex(MultiLeg multiLeg, MultiLegType type)
    {
        // Base assets without an entry, and non-spread types, are always accepted. A spread is
        // accepted only when its "i-j" key is listed; for example, legs with indices 0 and 3 give
        // "0-3".
        if (wantedSpreadByBaseAsset.containsKey(multiLeg.getBaseAsset()))
        {
            if (type.equals(MultiLegType.Spread))
            {
                List<String> spreadList = wantedSpreadByBaseAsset.get(multiLeg.getBaseAsset());
                return spreadList.contains(multiLeg.getMonthSettings(0).getIndex() + "-" + multiLeg.getMonthSettings(1).getIndex());
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }
}
