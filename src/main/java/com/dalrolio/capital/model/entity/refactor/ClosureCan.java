/*
 * Shared function objects, each pulling one value out of a position, option, strike or strike
 * group, so that callers can map or aggregate collections without defining the extractor again.
 * Most are plain getter calls declared either as Transformer or as F, and the caller's expected
 * type decides which one fits. The nested ByVol classes instead build a Black-Scholes calculator
 * through getCalculator at a volatility fixed on construction. The Normalized classes delegate to
 * the option. Each ByVol and Normalized class scales the per-unit figure by the position's total
 * amount.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Transformer;

/**
 * A place to collect shared closure objects.
 */
public abstract class ClosureCan {

    /**
     * Declared as F rather than Transformer, like getTotalAmount, getTradable, daysToExpiration
     * and strikeGroupIndex; pick the constant whose declared type the consuming API accepts.
     */
    public static final com.dalrolio.capital.util.predicates.F<OptionPosition, Float> $delta = new com.dalrolio.capital.util.predicates.F<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getDelta();
        }
    };

    /**
     * Adjusted delta comes back as Double while plain delta is Float, so the two cannot share one
     * Float accumulator.
     */
    public static final com.dalrolio.capital.util.predicates.F<OptionPosition, Double> $adjustedDelta = new com.dalrolio.capital.util.predicates.F<OptionPosition, Double>(){
        @Override
        public Double transform(OptionPosition position) {
            return position.getAdjustedDelta();
        }
    };

    public static final Transformer<OptionPosition, Float> $deltaDoneToday = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getDeltaDoneToday();
        }
    };

    /**
     * These Greek extractors return whatever value the position already holds; unlike the ByVol
     * classes below, they compute nothing themselves.
     */
    public static final Transformer<OptionPosition, Float> $vega = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getVega();
        }
    };

    public static final Transformer<OptionPosition, Float> $gamma = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getGamma();
        }
    };

    public static final Transformer<OptionPosition, Float> $theta = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getTheta();
        }
    };

    public static final Transformer<OptionPosition, Float> $vanna = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getVanna();
        }
    };

    public static final Transformer<OptionPosition, Double> $adjustedVanna = new Transformer<OptionPosition, Double>(){
        @Override
        public Double transform(OptionPosition position) {
            return position.getAdjustedVanna();
        }
    };

    public  static final Transformer<OptionPosition, Float> $vomma = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getVomma();
        }
    };

    public static final Transformer<OptionPosition, Float> $charm = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getCharm();
        }
    };

    public static final Transformer<OptionPosition, Double> $speed = new Transformer<OptionPosition, Double>(){
        @Override
        public Double transform(OptionPosition position) {
            return position.getSpeed();
        }
    };

    public static final Transformer<OptionPosition, Double> $zomma = new Transformer<OptionPosition, Double>(){
        @Override
        public Double transform(OptionPosition position) {
            return position.getZomma();
        }
    };

    /**
     * Typed on Position rather than OptionPosition, so it accepts any position kind; most
     * dollar-prefixed constants accept only option positions.
     */
    public static final Transformer<Position, Integer> getAmountDoneToday = new Transformer<Position, Integer>(){
        @Override
        public Integer transform(Position position) {
            return position.getAmountDoneToday();
        }
    };

    public static final Transformer<OptionPosition, Float> $amountDoneTodayPositionValue = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getAmountDoneTodayPositionValue();
        }
    };

    public static final Transformer<OptionPosition, Float> $totalActivitySum = new Transformer<OptionPosition, Float>(){
        @Override
        public Float transform(OptionPosition position) {
            return position.getTotalActivitySum();
        }
    };

    public static final com.dalrolio.capital.util.predicates.F<Position, Integer> getTotalAmount = new com.dalrolio.capital.util.predicates.F<Position, Integer>(){
        @Override
        public Integer transform(Position position) {
            return position.getTotalAmount();
        }
    };

    /**
     * Package-private, like getCurrentBuyOpenOrderAmount and getCurrentSellOpenOrderAmount, so
     * only classes in this package can use it.
     */
    static final Transformer<Position, Integer> getStartAmount = new Transformer<Position, Integer>(){
        @Override
        public Integer transform(Position position) {
            return position.getStartAmount();
        }
    };

    public static final Transformer<StrikeGroup, Iterable<Strike>> getStrikes = new Transformer<StrikeGroup, Iterable<Strike>>() {
        @Override
        public Iterable<Strike> transform(StrikeGroup strikeGroup) {
            return strikeGroup.getStrikes();
        }
    };

    public static final Transformer<Strike, Float> getStrikeValue = new Transformer<Strike, Float>() {
        @Override
        public Float transform(Strike strike) {
            return strike.getStrikeValue();
        }
    };

    /**
     * The declared result type is Tradable while the override returns Call, which compiles as a
     * covariant return; callers see only Tradable and must cast to reach Call members.
     */
    public static final Transformer<Strike, Tradable> getCall = new Transformer<Strike, Tradable>() {
        @Override
        public Call transform(Strike strike) {
            return strike.getCall();
        }
    };

    /**
     * Same covariant pattern on the put side.
     */
    public static final Transformer<Strike, Tradable> getPut = new Transformer<Strike, Tradable>() {
        @Override
        public Put transform(Strike strike) {
            return strike.getPut();
        }
    };

    static final Transformer<Position, Integer> getCurrentBuyOpenOrderAmount = new Transformer<Position, Integer>() {
        @Override
        public Integer transform(Position position) {
            return position.getCurrentBuyOpenOrderAmount();
        }
    };

    static final Transformer<Position, Integer> getCurrentSellOpenOrderAmount = new Transformer<Position, Integer>() {
        @Override
        public Integer transform(Position position) {
            return position.getCurrentSellOpenOrderAmount();
        }
    };

    /**
     * Maps an option to its OptionPosition, so it can be composed with the OptionPosition
     * extractors here to go from options to their Greeks.
     */
    public static final Transformer<StockOption, OptionPosition> $optionPosition = new Transformer<StockOption, OptionPosition>() {
        @Override
        public OptionPosition transform(StockOption option) {
            return option.getPosition();
        }
    };

    public static final Transformer<OptionPosition, Float> $positionValue = new Transformer<OptionPosition, Float>() {
        @Override
        public Float transform(OptionPosition position) {
            return position.getPositionValue();
        }
    };

    /**
     * The suffix 2 marks the Position-typed twins of $totalActivitySum,
     * $amountDoneTodayPositionValue and $positionValue, which call the same getters but accept
     * only OptionPosition.
     */
    public static final Transformer<Position, Float> getTotalActivitySum2 = new Transformer<Position, Float>() {
        @Override
        public Float transform(Position position) {
            return position.getTotalActivitySum();
        }
    };

    public static final Transformer<Position, Float> getAmountDoneTodayPositionValue2 = new Transformer<Position, Float>() {
        @Override
        public Float transform(Position position) {
            return position.getAmountDoneTodayPositionValue();
        }
    };

    public static final Transformer<Position, Integer> getOutstandingPosition = new Transformer<Position, Integer>() {
        @Override
        public Integer transform(Position position) {
            return position.getOutstandingPosition();
        }
    };

    public static final Transformer<Position, Float> getPositionValue2 = new Transformer<Position, Float>() {
        @Override
        public Float transform(Position position) {
            return position.getPositionValue();
        }
    };

    public static final Transformer<Position, Integer> getVolume = new Transformer<Position, Integer>() {
        @Override
        public Integer transform(Position position) {
            return position.getVolume();
        }
    };

    public static final Transformer<Position, Integer> getBuyVolume = new Transformer<Position, Integer>() {
        @Override
        public Integer transform(Position position) {
            return position.getBuyVolume();
        }
    };

    public static final Transformer<Position, Integer> getSellVolume = new Transformer<Position, Integer>() {
        @Override
        public Integer transform(Position position) {
            return position.getSellVolume();
        }
    };

    public static final Transformer<Position, Double> getVolumeValue = new Transformer<Position, Double>() {
        @Override
        public Double transform(Position position) {
            return position.getVolumeValue();
        }
    };

    public static final com.dalrolio.capital.util.predicates.F<Position, Tradable> getTradable = new com.dalrolio.capital.util.predicates.F<Position, Tradable>() {
        @Override
        public Tradable transform(Position position) {
            return position.getTradable();
        }
    };

    /**
     * Inverse of getTradable: maps a tradable to its position.
     */
    public static final Transformer<Tradable, Position> getPosition= 	new Transformer<Tradable, Position>(){
        @Override
        public Position transform(Tradable tradable) {
            return tradable.getPosition();
        }
    };

    /**
     * Calls getPosition first, so a tradable whose position is null throws NullPointerException
     * here instead of yielding null.
     */
    public static final Transformer<Tradable, Position> getOnlinePosition= 	new Transformer<Tradable, Position>(){
        @Override
        public Position transform(Tradable tradable) {
            return tradable.getPosition().getOnlinePosition();
        }
    };

    /**
     * Walks option, tradable identifier and month settings in turn; a null at any link in that
     * chain throws NullPointerException.
     */
    public static final com.dalrolio.capital.util.predicates.F<OptionPosition, Integer> daysToExpiration = new com.dalrolio.capital.util.predicates.F<OptionPosition, Integer>() {
        @Override
        public Integer transform(OptionPosition position) {
            return position.getOption().getTradableIdentifier().getMonthSettings().getDaysToExpiration();
        }
    };
    public static final com.dalrolio.capital.util.predicates.F<OptionPosition, Integer> strikeGroupIndex = new com.dalrolio.capital.util.predicates.F<OptionPosition, Integer>() {
        @Override
        public Integer transform(OptionPosition position) {
            return position.getOption().getStrikeGroupIndex();
        }
    };

    /**
     * Computes vanna at a chosen volatility instead of reading it from the position. vol is fixed
     * per instance, each call builds a fresh calculator from the strike group's data, and the
     * per-unit vanna is multiplied by total amount and narrowed to float. For example, a vanna of
     * 0.02 on a total amount of -50 gives -1.0.
     */
    public static final class VannaByVolTransformer extends com.dalrolio.capital.util.predicates.F<OptionPosition, Float> {
        private final double vol;

        public VannaByVolTransformer(double vol) {
            this.vol = vol;
        }

        @Override
        public Float transform(OptionPosition position) {
            BlackScholesCalculator calculator = getCalculator(position , vol);
            double vanna = calculator.vanna();
            return (float) (vanna * position.getTotalAmount());
        }
    }

    /**
     * Same pattern as VannaByVolTransformer, for vomma; because a calculator is built on every
     * call, mapping a collection sets up one calculator per position.
     */
    public static final class VommaByVolTransformer extends com.dalrolio.capital.util.predicates.F<OptionPosition, Float>{
        private final double vol;

        public VommaByVolTransformer(double vol) {
            this.vol = vol;
        }

        @Override
        public Float transform(OptionPosition position) {
            BlackScholesCalculator calculator = getCalculator(position , vol);
            double vomma = calculator.vomma();
            return (float) (vomma * position.getTotalAmount());
        }
    }

    /**
     * Picks call or put delta by the option's type and scales it by the option's base-asset
     * multiplier divided by the base asset's own multiplier, then weights the result by total
     * amount. For example, multipliers of 200 and 100 give a ratio of 2, so a call delta of 0.5 on
     * a total amount of 10 yields 0.5 × 2 × 10 = 10.0.
     */
    public static final class DeltaByVolTransformer extends com.dalrolio.capital.util.predicates.F<OptionPosition, Float>{

        private final double vol;

        public DeltaByVolTransformer(double vol) {
            this.vol = vol;
        }

        @Override
        public Float transform(OptionPosition position) {
            BlackScholesCalculator calculator = getCalculator(position , vol);
            float adjustedStrikesMultiplier = position.getOption().getBaseAssetMultiplier() / position.getOption().getBaseAsset().getBaseAssetMultiplier();
            double delta = (position.getOption().isCall() ?
                    calculator.callDelta() : calculator.putDelta()) * adjustedStrikesMultiplier;
            return (float) (delta * position.getTotalAmount());
        }
    }

    /**
     * Chooses callVega or putVega by option type and weights it by total amount; unlike
     * DeltaByVolTransformer, it applies no multiplier ratio.
     */
    public static final class VegaByVolTransformer extends com.dalrolio.capital.util.predicates.F<OptionPosition, Float> {

        private final double vol;

        public VegaByVolTransformer(double vol) {
            this.vol = vol;
        }

        @Override
        public Float transform(OptionPosition position) {
            BlackScholesCalculator calculator = getCalculator(position , vol);

            double vega;
            vega = (position.getOption().isCall() ?
                    calculator.callVega() : calculator.putVega());

            return (float) (vega * position.getTotalAmount());
        }
    }

    /**
     * Builds the calculator shared by the ByVol classes. Spot is the strike group's market value,
     * and the rate is its short interest divided by 100, so 4 becomes 0.04. Time is the group's
     * time to expiration and strike is the option's strike. vol is passed through unchanged, with
     * no dividend term. Every call reads the group's values at that moment, so results follow
     * whatever the group holds when transform runs.
     */
    private static BlackScholesCalculator getCalculator(OptionPosition position , double vol){
        StrikeGroup sg = position.getOption().getStrikeGroup();
        float marketValue = sg.getMarketValue();
        float r = sg.getShortInterest() / 100f;
        float t = sg.getTimeToExpiration();
        return BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(marketValue,position.getOption().getStrikeValue() , r , t, vol);
    }

    /**
     * Delegates to the option's normalized vega for a target days-to-expiration fixed per
     * instance, then weights it by total amount; for example, 0.3 per unit on 20 units gives 6.0.
     */
    public static final class NormalizedVegaTransformer extends com.dalrolio.capital.util.predicates.F<OptionPosition, Float>{

        private final double daysToExpirationToNormalizeTo;

        public NormalizedVegaTransformer(double daysToExpirationToNormalizeTo) {
            this.daysToExpirationToNormalizeTo = daysToExpirationToNormalizeTo;
        }

        @Override
        public Float transform(OptionPosition position) {
            return position.getOption().getNormalizedVega(daysToExpirationToNormalizeTo) * position.getTotalAmount();
        }
    }

    /**
     * Vomma counterpart of NormalizedVegaTransformer, with the same target-days parameter and the
     * same weighting by total amount.
     */
    public static final class NormalizedVommaTransformer extends com.dalrolio.capital.util.predicates.F<OptionPosition, Float>{

        private final double daysToExpirationToNormalizeTo;

        public NormalizedVommaTransformer(double daysToExpirationToNormalizeTo) {
            this.daysToExpirationToNormalizeTo = daysToExpirationToNormalizeTo;
        }

        @Override
        public Float transform(OptionPosition position) {
            return position.getOption().getNormalizedVomma(daysToExpirationToNormalizeTo) * position.getTotalAmount();
        }
    }
}
