/*
 * Offers shared extractors from a StockOption to its strike, option type, month, base asset, month
 * index, days to expiration and expiration date, through the F and Transformer interfaces. Each
 * one reads straight from the option, its tradable identifier, that identifier's month settings or
 * the option's strike group. None of them checks types or nulls, so every input must be a non-null
 * StockOption.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Date;

public abstract class StockOptionClosures {

    /**
     * Returns the strike stored on the tradable identifier, whereas getStrikeValue below asks the
     * option itself.
     */
    public final static com.dalrolio.capital.util.predicates.F<StockOption, Float> getStrike = new com.dalrolio.capital.util.predicates.F<StockOption, Float>() {
        @Override
        public Float transform(StockOption stockOption) {
            return stockOption.getTradableIdentifier().getStrike();
        }
    };

    public final static Transformer<StockOption, Float> getStrikeValue = new Transformer<StockOption, Float>() {
        @Override
        public Float transform(StockOption option) {
            return option.getStrikeValue();
        }
    };

    /**
     * Checks the call flag first, then the put flag, and an option that reports neither maps to
     * null. Unlike TradableClosures.getOptionType, no strike-based Future or Call1 mapping is
     * applied.
     */
    public final static com.dalrolio.capital.util.predicates.F<StockOption, OptionType> getType = new com.dalrolio.capital.util.predicates.F<StockOption, OptionType>() {
        @Override
        public OptionType transform(StockOption stockOption) {
            return stockOption.isCall() ? OptionType.Call : stockOption.isPut() ? OptionType.Put : null;
        }
    };

    /**
     * Parses the month string held in the identifier's month settings.
     */
    public final static com.dalrolio.capital.util.predicates.F<StockOption, Month> getMonth = new com.dalrolio.capital.util.predicates.F<StockOption, Month>() {
        @Override
        public Month transform(StockOption stockOption) {
            return Month.fromString(stockOption.getTradableIdentifier().getMonthSettings().getMonth());
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<StockOption, BaseAsset> getBaseAsset = new com.dalrolio.capital.util.predicates.F<StockOption, BaseAsset>() {
        @Override
        public BaseAsset transform(StockOption tradable) {
            return tradable.getTradableIdentifier().getBaseAsset();
        }
    };

    /**
     * Takes the index from the strike group, whereas SomeMakerClosures.getMonthIndex reads it from
     * the identifier's month settings.
     */
    public final static com.dalrolio.capital.util.predicates.F<StockOption, Integer> getMonthIndex = new com.dalrolio.capital.util.predicates.F<StockOption, Integer>() {
        @Override
        public Integer transform(StockOption tradable) {
            return tradable.getStrikeGroup().getMonthIndex();
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<StockOption, Integer> getDaysToExpiration = new com.dalrolio.capital.util.predicates.F<StockOption, Integer>() {
        @Override
        public Integer transform(StockOption option) {
            return option.getDaysToExpiration();
        }
    };

    /**
     * Reads the date from the identifier's month settings, not from the strike group.
     */
    public final static com.dalrolio.capital.util.predicates.F<StockOption, Date> $expirationDate = new com.dalrolio.capital.util.predicates.F<StockOption, Date>() {
        @Override
        public Date transform(StockOption option) {
            return option.getTradableIdentifier().getMonthSettings().getExpirationDate();
        }
    };

}
