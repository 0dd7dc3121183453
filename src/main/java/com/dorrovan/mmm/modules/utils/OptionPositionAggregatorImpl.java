/*
 * Sums the risk measures (delta, vega, gamma, theta and higher-order greeks) and the value and
 * activity of a set of option positions, for use through the OptionPositionAggregator interface.
 * The options come either from one strike group or from an options market plus unexpired OTC
 * options on the same base asset. Each option becomes an OptionPosition through the iterator, and
 * every summing method walks that iterator again, so nothing is cached and each call reflects
 * current state. Depending on flags and optional inputs, the sums also add open orders priced at
 * the first layer, a stock, ETFs, futures and a basket. Many constructors set different subsets of
 * these inputs, and they all delegate to one of two base constructors: one for a market and one
 * for a strike group.
 */
package com.dorrovan.mmm.modules.utils;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.GreeksAndMore;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.ClosureCan;
import com.dalrolio.capital.model.entity.refactor.OptionPosition;
import com.dalrolio.capital.model.entity.refactor.OptionPositionAggregator;
import com.dalrolio.capital.util.predicates.EmptyIterator;
import com.dalrolio.capital.util.predicates.F;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dalrolio.capital.util.predicates.closures.StockOptionClosures;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.etf.EtfSettings;
import com.dorrovan.mmm.model.etf.formulas.ETFCalculator;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.markets.options.StrikeImpl;
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;
import com.dorrovan.mmm.utils.vv.NormalizedVegaProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class OptionPositionAggregatorImpl implements OptionPositionAggregator {
    /**
     * Either optionsMarket or sg is the source of options, and getAll gives sg precedence when it
     * is set; the strike-group constructors leave optionsMarket null.
     */
    private OptionsMarket optionsMarket = null;
    private StrikeGroup sg = null;
    /**
     * Only its open orders are read, and only when includeOutstanding is true.
     */
    private final OrderRegistry optionsOrderRegistry;
    /**
     * Has two effects: it adds the greeks of first-layer open orders, and through getTotalAmount
     * it adds outstanding positions on futures, stock and ETFs in some methods.
     */
    private boolean includeOutstanding = true;
    private boolean includeBasket = true;
    private BaseAsset baseAsset = null;
    private SimpleBasketTrader basketTrader = null;
    /**
     * The stock's share amount is divided by stockMultiplier to bring it into option delta units;
     * for example, 500 shares with a multiplier of 100 add 5.0. Because the division is done in
     * float, it does not truncate.
     */
    private Stock stockToInclude = null;
    private float stockMultiplier = 1;
    /**
     * The keys are the ETF tradables whose positions are added; each value holds the settings
     * passed to ETFCalculator for that ETF.
     */
    private Map<Tradable, EtfSettings> etfs;
    private FutureMarket futureMarket = null;
    private FutureMarket miniFutureMarket = null;
    /**
     * When true, getDelta and getAdjustedDelta return 0, and getGreeksForMarket returns an empty
     * GreeksAndMore.
     */
    private boolean ignoreDelta = false;
    /**
     * When true, getVanna(), getAdjustedVanna, getVomma() and getNormalizedVomma return 0; the
     * vol-parameter variants and getGreeksForMarket do not read this flag.
     */
    private boolean ignoreVannaVomma = false; 
    /**
     * Used as the grouping key in getOpenOrders, so each order is filed under its own tradable.
     */
    private static final Transformer<Order, Tradable> orderTradable = new Transformer<Order, Tradable>() {
        @Override public Tradable transform(Order order) { return order.getTradable(); }};
    /**
     * Builds the market base first, then assigns baseAsset, which replaces the base asset taken
     * from the market, even when the argument is null.
     */
    public OptionPositionAggregatorImpl(OptionsMarket optionsMarket, BaseAsset baseAsset, OrderRegistry optionsOrderRegistry, boolean includeOutstanding,
    		FutureMarket futureMarket,
            SimpleBasketTrader basketTrader, Map<Tradable, EtfSettings> etfs) {
        this(optionsMarket, optionsOrderRegistry, includeOutstanding, etfs, false, false);   
        this.baseAsset = baseAsset;
        this.basketTrader = basketTrader;
        this.futureMarket = futureMarket;
    }
    public OptionPositionAggregatorImpl(OptionsMarket optionsMarket, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, SimpleBasketTrader basketTrader, Map<Tradable, EtfSettings> etfs) {
        this(optionsMarket, optionsOrderRegistry, includeOutstanding, etfs, false, false);
        this.basketTrader = basketTrader;
    }
    /**
     * The fullest market-based form; the stock-and-ETF market constructors delegate here with
     * ignore flags false.
     */
    public OptionPositionAggregatorImpl(OptionsMarket optionsMarket, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, 
            Stock stockToInclude, float stockMultiplier,
            Map<Tradable, EtfSettings> etfs, boolean ignoreDelta, boolean ignoreVannaVomma,
            FutureMarket futureMarket, FutureMarket miniFutureMarket) {
        this(optionsMarket, optionsOrderRegistry, includeOutstanding, etfs, ignoreDelta, ignoreVannaVomma);
        this.stockToInclude = stockToInclude;
        this.stockMultiplier = stockMultiplier;
        this.futureMarket = futureMarket;
        this.miniFutureMarket = miniFutureMarket;
    }
    public OptionPositionAggregatorImpl(OptionsMarket optionsMarket, BaseAsset baseAsset, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, 
            Stock stockToInclude, float stockMultiplier,
            Map<Tradable, EtfSettings> etfs, FutureMarket futureMarket) {
        this(optionsMarket, optionsOrderRegistry, includeOutstanding, stockToInclude, stockMultiplier, etfs,
                false, false, futureMarket, null);
        this.baseAsset = baseAsset;
    }
    public OptionPositionAggregatorImpl(OptionsMarket optionsMarket, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, 
            Stock stockToInclude, float stockMultiplier,
            Map<Tradable, EtfSettings> etfs) {
        this(optionsMarket, optionsOrderRegistry, includeOutstanding, stockToInclude, stockMultiplier, etfs,
                false, false, null, null);
    }
    /**
     * Market base constructor. When the market is null, baseAsset stays null, and getAll then
     * filters OTC options by a null base asset.
     */
    public OptionPositionAggregatorImpl(OptionsMarket optionsMarket, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, 
            Map<Tradable, EtfSettings> etfs, boolean ignoreDelta, boolean ignoreVannaVomma) {
        this.optionsMarket = optionsMarket;
        if (this.optionsMarket != null) {
        	baseAsset = optionsMarket.getBaseAsset();
        }
        this.optionsOrderRegistry = optionsOrderRegistry;
        this.includeOutstanding = includeOutstanding;
        this.etfs = etfs;
        this.ignoreDelta = ignoreDelta;
        this.ignoreVannaVomma = ignoreVannaVomma;
    }
    /**
     * The strike-group variants without an etfs argument leave etfs null, so no ETF terms are
     * added.
     */
    public OptionPositionAggregatorImpl(StrikeGroup sg, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, boolean ignoreDelta) {
        this(sg, optionsOrderRegistry, includeOutstanding);
        this.ignoreDelta = ignoreDelta;
    }
    public OptionPositionAggregatorImpl(StrikeGroup sg, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, 
            Stock stockToInclude, float stockMultiplier,
            Map<Tradable, EtfSettings> etfs) {
        this(sg, optionsOrderRegistry, includeOutstanding, stockToInclude, stockMultiplier, etfs,
                false, false, null, null);
    }
    /**
     * Starts from the strike-group base, then sets each optional input, because that base sets
     * only sg, the registry and includeOutstanding.
     */
    public OptionPositionAggregatorImpl(StrikeGroup sg, OrderRegistry optionsOrderRegistry, boolean includeOutstanding, 
            Stock stockToInclude, float stockMultiplier,
            Map<Tradable, EtfSettings> etfs, boolean ignoreDelta, boolean ignoreVannaVomma,
            FutureMarket futureMarket, FutureMarket miniFutureMarket) {
        this(sg, optionsOrderRegistry, includeOutstanding);
        this.stockToInclude = stockToInclude;
        this.stockMultiplier = stockMultiplier;
        this.etfs = etfs;
        this.ignoreDelta = ignoreDelta;
        this.ignoreVannaVomma = ignoreVannaVomma;
        this.futureMarket = futureMarket;
        this.miniFutureMarket = miniFutureMarket;
    }    
    /**
     * Strike-group base: no market or baseAsset is set. getPositionValue takes the strike group's
     * market instead; other market-dependent paths such as the basket need care.
     */
    public OptionPositionAggregatorImpl(StrikeGroup sg, OrderRegistry optionsOrderRegistry, boolean includeOutstanding) {
        this.sg = sg;
        this.optionsOrderRegistry = optionsOrderRegistry;
        this.includeOutstanding = includeOutstanding;
    }

    @Override
    public Iterator<OptionPosition> iterator() {
        // Every Predicates.from(this) in the summing methods walks this iterator, so getAll is
        // rebuilt and each option is wrapped anew by ClosureCan.$optionPosition on every call.
        return Predicates.from(getAll()).transform(ClosureCan.$optionPosition).iterator();
    }
    /**
     * With a strike group, only that group's options are returned and OTC options are not added.
     * Otherwise, the market's tradables come first, followed by OTC options with the same base
     * asset and more than 0 days to expiration; an option with 0 days left is excluded.
     */
    private Iterable<StockOption> getAll(){
        if (sg != null) return sg.getOptions();
        Collection<StockOption> allTradables = new ArrayList<>();
        if (optionsMarket != null)
            allTradables.addAll(optionsMarket.getAllTradables());
        // The OTC registry is queried on each call, so OTC options added since the last call are
        // included.
        allTradables.addAll(Predicates.from(BTSOtcRegistry.getInstance().getAllTradables())
                .where(StockOptionClosures.getBaseAsset.is(baseAsset),
                Predicates.bigger(StockOptionClosures.getDaysToExpiration, 0)).asList());
        return allTradables;
    }
    /**
     * Groups all open orders by tradable, then emits, in getAll order, the orders of each
     * aggregated option. Orders on tradables that are not among these options are dropped, so
     * every order returned is filed under a tradable equal to one of the options.
     */
    private Iterable<Order> getOpenOrders(){
        final Map<Tradable, Collection<Order>> openOrders = 
                Predicates.from(optionsOrderRegistry.getOpenOrders()).groupBy(orderTradable);
        return Predicates.from(getAll()).fork(new Transformer<StockOption, Iterator<Order>>() {
            @Override public Iterator<Order> transform(StockOption option) {
                // The containsKey check means an option with no orders yields an empty iterator
                // rather than a lookup of null.
                return openOrders.containsKey(option) ? openOrders.get(option).iterator() : new EmptyIterator<Order>();
            }});
    }
    
    /**
     * The index's last close, which the feeds keep as the settlement market of the base asset;
     * 0 when none is kept.
     */
    private float getLastClosingIndexValue() {
        // The aggregator's own base asset wins; the strike group's base asset is used only when
        // the former is null.
        BaseAsset asset = baseAsset != null ? baseAsset : sg != null ? sg.getBaseAsset() : null;
        SettlementMarketModel settlement = asset == null ? null : SettlementProperties.getInstance().getSettlementMarketModel(asset);
        return settlement != null ? settlement.getSettlementMarket() : 0f;
    }

    /**
     * Adds, in order: the position deltas, the deltas of first-layer open orders, stock amount
     * divided by stockMultiplier, each ETF amount divided by its ETF delta, and futures. The stock
     * and ETF terms use settled amounts only, while futures go through getTotalAmount and so
     * include outstanding when includeOutstanding is set.
     */
    @Override public float getDelta() {
    	float delta = 0;
    	if (!ignoreDelta) {
    		delta = Predicates.from(this).sumF(ClosureCan.$delta);
	        if (includeOutstanding)
	            delta += Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderDelta);
	        if (stockToInclude != null) {
	            delta += (stockToInclude.getPosition().getTotalAmount() / stockMultiplier);
	        }
	        if (etfs != null) {
	            for (Tradable etf : etfs.keySet()) {
	                // The ETF delta is recomputed for each ETF on each call with the current date
	                // and the last close. For example, 1000 ETF units with an ETF delta of 200 add
	                // 5.
	                float etfDelta = ETFCalculator.getETFDelta(etfs.get(etf), new Date(), getLastClosingIndexValue());
	                delta += (etf.getPosition().getTotalAmount() / etfDelta);
	            }
	        }
	        if (this.futureMarket != null) {
	            for (Future future : futureMarket.getFutures()) {
	                float futureDelta = getTotalAmount(future) * future.getDelta();
	                // Futures delta is converted to option units by the ratio of money
	                // multipliers. For example, 3 contracts with delta 1, a futures multiplier of
	                // 50 and an options multiplier of 100 add 3 × 1 × 50 / 100 = 1.5.
	                delta += futureDelta * future.getBaseAsset().getFuturesMoneyMultiplier() / future.getBaseAsset().getOptionsMoneyMultiplier();
	            }
	        }
    	}
        return delta;
    }
    
    /**
     * Recomputes the greeks at a given market price rather than reading the current ones. Unlike
     * getDelta, this method adds outstanding amounts to stock and ETFs, adds the basket delta, and
     * adds futures delta without the money-multiplier ratio. Stock, basket and futures deltas go
     * to both delta and adjusted delta, while the ETF sum goes to delta only.
     */
    public GreeksAndMore getGreeksForMarket(float market) {
        GreeksAndMore totalGreeksAndMore = new GreeksAndMore();
        if (!ignoreDelta) {
	        // With a strike-group constructor, optionsMarket is null, so the normalization days
	        // fall back to 0 inside GreeksForMarket.
	        GreeksForMarket greeksForMarket = new GreeksForMarket(optionsMarket, market); 	
	        for (GreeksAndMore greeksAndMore : Predicates.from(this).transform(greeksForMarket)) {
	        	totalGreeksAndMore.addGreeks(greeksAndMore);
	        }
	        if (includeOutstanding) {
	        	for (GreeksAndMore greeksAndMore : Predicates.from(getOpenOrders()).transform(new OrderGreeksForMarket(optionsMarket, market))) {
	        		totalGreeksAndMore.addGreeks(greeksAndMore);
	        	}
	        }
	        if (stockToInclude != null) {
	        	int totalAmount = getTotalAmount(stockToInclude);
	            float stockDelta = (totalAmount / stockMultiplier);
	            aggregateDelta(totalGreeksAndMore, stockDelta);
	        }
	        if (basketTrader != null && includeBasket) {
	            // The basket receives the price scaled by the base asset's futures money
	            // multiplier, so baseAsset must be set whenever a basket trader is given.
	            float deltaBasket = basketTrader.calcBasketDeltaForMarket(market * baseAsset.getFuturesMoneyMultiplier(), includeOutstanding);
	            aggregateDelta(totalGreeksAndMore, deltaBasket);
	        }
	        if (etfs != null) {
	            float etfDelta = 0;
		        for (Tradable etf : etfs.keySet()) {
		        	int totalAmount = getTotalAmount(etf);
	                float curEtfDelta = ETFCalculator.getETFDelta(etfs.get(etf), new Date(), getLastClosingIndexValue());
	                etfDelta += (totalAmount / curEtfDelta);
		        }                
		        totalGreeksAndMore.setDelta(totalGreeksAndMore.getDelta() + etfDelta);
	        }
	        if (futureMarket != null) {
	            float totalFutureDelta = 0;
		        for (Future future : futureMarket.getFutures()){
	            	float futureDelta = getTotalAmount(future) * future.getDelta();
	                totalFutureDelta += futureDelta;
	            }
		        aggregateDelta(totalGreeksAndMore, totalFutureDelta);
	        }
        }
        return totalGreeksAndMore;
    }
    /**
     * Adds the same amount to both delta and adjusted delta, so the two stay in step for hedge
     * instruments whose delta needs no adjustment.
     */
    private void aggregateDelta(GreeksAndMore totalGreeksAndMore, float delta) {
    	totalGreeksAndMore.setDelta(totalGreeksAndMore.getDelta() + delta);
        totalGreeksAndMore.setAdjustedDelta(totalGreeksAndMore.getAdjustedDelta() + delta);
    }
    /**
     * Settled amount plus, when includeOutstanding is true, the outstanding position. For example,
     * 10 settled and 4 outstanding give 14, or 10 when the flag is false.
     */
    private int getTotalAmount(Tradable tradable) {
    	return tradable.getPosition().getTotalAmount() + (includeOutstanding ? tradable.getPosition().getOutstandingPosition() : 0);
    }
    
    
    /**
     * Follows getDelta term for term, but sums option and order adjusted deltas in double; the
     * stock, ETF and futures terms are the same unadjusted amounts as in getDelta.
     */
    @Override public double getAdjustedDelta() {
        double delta = 0;
        if (!ignoreDelta) {
	        delta = Predicates.from(this).sumD(ClosureCan.$adjustedDelta);
	        if (includeOutstanding)
	            delta += Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumD($optionOrderAdjustedDelta);
	        if (stockToInclude != null) {
	            delta += (stockToInclude.getPosition().getTotalAmount() / stockMultiplier);
	        }
			if (etfs != null) {
	            for (Tradable etf : etfs.keySet()) {	            	
		            float etfDelta = ETFCalculator.getETFDelta(etfs.get(etf), new Date(), getLastClosingIndexValue());
		            delta += (etf.getPosition().getTotalAmount() / etfDelta);
	            }
	        }
			if (futureMarket != null) {
				for (Future future : futureMarket.getFutures()) {
					float futureDelta = getTotalAmount(future) * future.getDelta();
					delta += futureDelta * future.getBaseAsset().getFuturesMoneyMultiplier() / future.getBaseAsset().getOptionsMoneyMultiplier();
				}
			}
        }
        return delta;
    }
    /**
     * Only options and first-layer open orders contribute; stock, ETFs and futures add no vega,
     * and neither ignore flag is read.
     */
    @Override public float getVega() {
        return Predicates.from(this).sumF(ClosureCan.$vega) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderVega).floatValue() : 0);
    }
    /**
     * A new transformer is built per call because it carries the target days; open orders use the
     * matching order-side transformer.
     */
    @Override
    public float getNormalizedVega(double daysToExpirationToNormalizeTo) {
        return Predicates.from(this).sumF(new ClosureCan.NormalizedVegaTransformer(daysToExpirationToNormalizeTo))
                + (includeOutstanding ?
                Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer)
                        .sumF(new OptionOrderNormalizedVegaTransformer(daysToExpirationToNormalizeTo)).floatValue() :
                0);
    }
    @Override public float getGamma() {
        return Predicates.from(this).sumF(ClosureCan.$gamma) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderGamma).floatValue() : 0);
    }
    @Override public float getTheta() {
        return Predicates.from(this).sumF(ClosureCan.$theta) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderTheta).floatValue() : 0);
    }
    /**
     * The sum is taken only when the flag is clear; otherwise 0 is returned without walking the
     * positions.
     */
    @Override public float getVanna() {
        float vanna = 0;
        if (!ignoreVannaVomma) {
            vanna += Predicates.from(this).sumF(ClosureCan.$vanna) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderVanna).floatValue() : 0);
        }
        return vanna;
    }
    @Override public double getAdjustedVanna() {
        double vanna = 0;
        if (!ignoreVannaVomma) {
            vanna += Predicates.from(this).sumD(ClosureCan.$adjustedVanna) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumD($optionOrderAdjustedVanna).doubleValue() : 0);
        }
        return vanna;
    }
    @Override public float getVomma() {
        float vomma = 0;
        if (!ignoreVannaVomma) {
            vomma += Predicates.from(this).sumF(ClosureCan.$vomma) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderVomma).floatValue() : 0);
        }
        return vomma;
    }
    @Override
    public float getNormalizedVomma(double daysToExpirationToNormalizeTo) {
        float vomma = 0;
        if (!ignoreVannaVomma) {
            vomma += Predicates.from(this).sumF(new ClosureCan.NormalizedVommaTransformer(daysToExpirationToNormalizeTo)) + 
                (includeOutstanding ?
                Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer)
                        .sumF(new OptionOrderNormalizedVommaTransformer(daysToExpirationToNormalizeTo)).floatValue() :
                0);
        }
        return vomma;
    }
    /**
     * Unlike most of the other greeks, charm takes no open orders, even when includeOutstanding is
     * true.
     */
    @Override public float getCharm() {
        return Predicates.from(this).sumF(ClosureCan.$charm);
    }
    /**
     * Summed in double, like the order transformer for speed, to match the double return.
     */
    @Override public double getSpeed() {
        return Predicates.from(this).sumD(ClosureCan.$speed) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumD($optionOrderSpeed).doubleValue() : 0);
    }
    @Override public double getZomma() {
        return Predicates.from(this).sumD(ClosureCan.$zomma) + (includeOutstanding ? Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumD($optionOrderZomma).doubleValue() : 0);
    }
    /**
     * The vol-parameter variants sum over option positions only, ignoring open orders and both
     * ignore flags.
     */
    @Override public float getVanna(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.VannaByVolTransformer(vol));
    }
    @Override public float getVomma(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.VommaByVolTransformer(vol));
    }
    @Override public float getDelta(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.DeltaByVolTransformer(vol));
    }
    @Override public float getVega(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.VegaByVolTransformer(vol));
    }
    @Override
    public float getPositionValue() {
        // The strike-group constructors leave optionsMarket unset; the strike group's market is
        // used then.
        OptionsMarket market = optionsMarket == null && sg != null ? sg.getOptionsMarket() : optionsMarket;
        // The order loop and the stock and ETF terms below add to this sum of option position
        // values.
        float positionValue = Predicates.from(this).sumF(ClosureCan.$positionValue);
        if (includeOutstanding) {
            positionValue += Predicates.from(getOpenOrders()).where(orderPriceIsFirstLayer).sumF($optionOrderPositionValue);
        }
        if (stockToInclude != null) {
            // The stock is valued at the market value of strike group 0.
            float marketValue = market.getStrikeGroup(0).getMarketValue();
            positionValue += marketValue * stockToInclude.getPosition().getTotalAmount();
        }
        if (etfs != null) {
            for (Tradable etf : etfs.keySet()) {
                EtfSettings etfSettings = etfs.get(etf);
                // ETF fair value is derived from the options market price and the last close, then
                // scaled by the ETF's money multiplier before being multiplied by its settled
                // amount.
                float fairValue = ETFCalculator.getETFFairValue(etfSettings, market.getMarketValue(), new Date(), getLastClosingIndexValue())* etf.getMoneyMultiplier();
                positionValue += fairValue * etf.getPosition().getTotalAmount();
            }
        }
        return positionValue;
    }
    /**
     * Adds the activity of options, the stock and ETFs; futures and open orders are not included.
     */
    @Override public float getTotalActivitySum() {
        float activitySum = Predicates.from(this).sumF(ClosureCan.$totalActivitySum);
        if (this.stockToInclude != null) {
            activitySum += stockToInclude.getPosition().getTotalActivitySum();
        }
        if (etfs != null) {
            for (Tradable etf : etfs.keySet()) {
                activitySum += etf.getPosition().getTotalActivitySum();
            }
        }
        return activitySum;
    }
    /**
     * Option positions only; no orders, stock, ETFs or futures are added.
     */
    @Override public float getDeltaDoneToday() {
        return Predicates.from(this).sumF(ClosureCan.$deltaDoneToday);
    }
    @Override public float getAmountDoneTodayPositionValue() {
        return Predicates.from(this).sumF(ClosureCan.$amountDoneTodayPositionValue);
    }
    /**
     * Scales the option's current delta by the order amount and the side's multiplier from
     * getBuySell; for delta 0.4 and amount 10, that gives 4 times the multiplier. The cast holds
     * for orders coming from getOpenOrders.
     */
    public static final F<Order, Float> $optionOrderDelta = new F<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getDelta() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    /**
     * Returns a Double so that getAdjustedDelta can sum in double precision.
     */
    public static final com.dalrolio.capital.util.predicates.F<Order, Double> $optionOrderAdjustedDelta = new com.dalrolio.capital.util.predicates.F<Order, Double>() {
        @Override public Double transform(Order order) {
            return ((StockOption) order.getTradable()).getAdjustedDelta() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    /**
     * This transformer and the ones after it follow the same pattern: the option's greek times
     * amount times the side multiplier.
     */
    public static final Transformer<Order, Float> $optionOrderVega = new Transformer<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getVega() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Float> $optionOrderGamma = new Transformer<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getGamma() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Float> $optionOrderTheta = new Transformer<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getTheta() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Float> $optionOrderVanna = new Transformer<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getVanna() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Double> $optionOrderAdjustedVanna = new Transformer<Order, Double>() {
        @Override public Double transform(Order order) {
            return ((StockOption) order.getTradable()).getAdjustedVanna() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Float> $optionOrderVomma = new Transformer<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getVomma() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Double> $optionOrderSpeed = new Transformer<Order, Double>() {
        @Override public Double transform(Order order) {
            return ((StockOption) order.getTradable()).getSpeed() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    public static final Transformer<Order, Double> $optionOrderZomma = new Transformer<Order, Double>() {
        @Override public Double transform(Order order) {
            return ((StockOption) order.getTradable()).getZomma() * 
                   order.getAmount() * order.getBuySell().getMult();
        }
    };

    /**
     * Holds the target days as state, so each getNormalizedVega call creates its own instance.
     */
    public static final class OptionOrderNormalizedVegaTransformer extends F<Order,Float> {
        private final double daysToExpirationToNormalizeTo;

        public OptionOrderNormalizedVegaTransformer(double daysToExpirationToNormalizeTo) {
            this.daysToExpirationToNormalizeTo = daysToExpirationToNormalizeTo;
        }

        @Override
        public Float transform(Order order) {
            return ((StockOption)order.getTradable()).getNormalizedVega(daysToExpirationToNormalizeTo) *
                   order.getAmount() * order.getBuySell().getMult();
        }
    };

    public static final class OptionOrderNormalizedVommaTransformer extends F<Order,Float> {
        private final double daysToExpirationToNormalizeTo;

        public OptionOrderNormalizedVommaTransformer(double daysToExpirationToNormalizeTo) {
            this.daysToExpirationToNormalizeTo = daysToExpirationToNormalizeTo;
        }

        @Override
        public Float transform(Order order) {
            return ((StockOption)order.getTradable()).getNormalizedVomma(daysToExpirationToNormalizeTo) *
                   order.getAmount() * order.getBuySell().getMult();
        }
    };
    /**
     * Recomputes one position's greeks at the fixed market price, using its total amount and its
     * option's interval. The normalization days are looked up for each position.
     */
    public static final class GreeksForMarket extends F<OptionPosition, GreeksAndMore> {
        private final float market;
        
        private OptionsMarket optionsMarket;
        public GreeksForMarket(OptionsMarket optionsMarket, float market) {
        	this.market = market;
        	this.optionsMarket = optionsMarket;
        }

        @Override
        public GreeksAndMore transform(OptionPosition position) {
        	float daysToExpirationToNormalizeTo = getDaysForNormalizedVega(optionsMarket);
        	return StrikeImpl.calcOptionGreeksByMarket(position.getOption(), position.getTotalAmount(), market, daysToExpirationToNormalizeTo,
        			position.getOption().getInterval());
        }
    };
    /**
     * Greeks for one open order recomputed at a fixed market price, using the order amount signed
     * by side.
     */
    public static final class OrderGreeksForMarket extends F<Order, GreeksAndMore> {
        private final float market;
        private OptionsMarket optionsMarket;
        public OrderGreeksForMarket(OptionsMarket optionsMarket, float market) {
        	this.market = market;
        	this.optionsMarket = optionsMarket;
        }

        @Override
        public GreeksAndMore transform(Order order) {
        	float daysToExpirationToNormalizeTo = getDaysForNormalizedVega(optionsMarket);
        	StockOption option = (StockOption) order.getTradable();
        	// The sign comes from isBuy here rather than from getMult: buying 5 gives 5, and
        	// selling 5 gives -5.
        	return StrikeImpl.calcOptionGreeksByMarket(option, order.getBuySell().isBuy() ? order.getAmount() : -order.getAmount(), market, daysToExpirationToNormalizeTo,
        			option.getInterval());
        }
    };
    /**
     * Returns 0 when no options market is given, which is the case for the strike-group
     * constructors.
     */
    public static float getDaysForNormalizedVega(OptionsMarket optionsMarket) {
        return optionsMarket != null ? NormalizedVegaProperties.getDaysToExpirationToNormalizeTo(optionsMarket) : 0;
    }
    /**
     * Reads the option's own position value; the order's amount, price and side do not enter.
     */
    public static final F<Order, Float> $optionOrderPositionValue = new F<Order, Float>() {
        @Override public Float transform(Order order) {
            return ((StockOption) order.getTradable()).getPosition().getPositionValue();
        }
    };
    
    
    /**
     * A buy counts if its price is at or above the current bid, and a sell if its price is at or
     * below the current ask. With a bid of 1.20, a buy at 1.20 passes and a buy at 1.19 is
     * excluded.
     */
    private static final Predicate<Order> orderPriceIsFirstLayer = new Predicate<Order>() {
        @Override public boolean evaluate(Order order) {
            if(order.getBuySell().isBuy()) {
                return order.getPrice() >= order.getTradable().getBid();
            } else {
                return order.getPrice() <= order.getTradable().getAsk();
            }
        }};
		/**
		 * @param includeOutstanding the includeOutstanding to set
		 */
		public void setIncludeOutstanding(boolean includeOutstanding) {
			// Takes effect from the next call, since nothing is cached between calls.
			this.includeOutstanding = includeOutstanding;
		}
		/**
		 * @param includeBasket the includeBasket to set
		 */
		public void setIncludeBasket(boolean includeBasket) {
			// Read only by getGreeksForMarket, and only when a basket trader was given.
			this.includeBasket = includeBasket;
		}
}
