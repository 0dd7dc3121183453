/*
 * Prices options with a no-dividend Black-Scholes model. It uses the strike group's market value,
 * short interest and time to expiration, and applies one at-the-money volatility to every strike.
 * Results are memoized per option, so each option is computed at most once per calculator.
 */
package com.dorrovan.mmm.modules.utils.bs;

import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;

import java.util.HashMap;
import java.util.Map;

public class BSCachedCalculator
{
    private final StrikeGroup strikeGroup;
    private final double atmVol;
    /**
     * Entries are never cleared, so market data that changes after the first price of an option is
     * not reflected. Lookups rely on StockOption equality.
     */
    private Map<StockOption, Double> priceCache = new HashMap<>();

    public BSCachedCalculator(StrikeGroup strikeGroup, double atmVol)
    {
        this.strikeGroup = strikeGroup;
        this.atmVol = atmVol;
    }

    public double price(StockOption o)
    {
        Double price = priceCache.get(o);
        if (price == null)
        {
            // Short interest is scaled down by 100 before use, so 2.5 becomes 0.025.
            BlackScholesCalculator bsc = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend
                (
                    strikeGroup.getMarketValue(), //double underlyingPrice,
                    o.getStrikeValue(), //double strike,
                    strikeGroup.getShortInterest() / 100.0F, //double shortInterestRate,
                    strikeGroup.getTimeToExpiration(), //double timeToExpirationInYears,
                    atmVol  //double optionVolatility
                );
            // The option's multiplier is passed to the calculator, which applies it to the call or
            // put price.
            if (o.isCall())
            {
                price = bsc.callPrice(o.getBaseAssetMultiplier());
            }
            else
            {
                price = bsc.putPrice(o.getBaseAssetMultiplier());
            }
            priceCache.put(o,price);
        }

        return price;
    }
}
