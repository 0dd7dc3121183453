package com.dorrovan.mmm.model.symbology;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class BloombergSymbolGenerator {

    /**
     * Strikes print with at most three decimals and no grouping, e.g. 1234.5 gives "1234.5" and
     * 12.34567 gives "12.346".
     */
    private static final NumberFormat strikeFormat = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));

    static {
        strikeFormat.setMinimumFractionDigits(0);
        strikeFormat.setMaximumFractionDigits(3);
        strikeFormat.setGroupingUsed(false);
        strikeFormat.setRoundingMode(RoundingMode.HALF_EVEN);
    }

    /**
     * Index underlyings take prefix, month letter, year digit, call/put and " Y " before the
     * strike; stocks take name, exchange, MM/YY, then call/put with the strike right after it. Any
     * other asset type gets an empty string.
     */
    public static String generateOptionSymbol(StockOption option) {

        BaseAsset baseAsset = option.getTradableIdentifier().getBaseAsset();
        OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();

        if (baseAsset.getBaseAssetType().isIndex()) {

            return baseAsset.getBloombergOptPrefix() +
                    getMonthChar(monthSettings) +
                    getYearChar(monthSettings) +
                    getCallPutChar(option) +
                    " Y " +
                    strikeFormat.format(option.getStrikeValue());

        } else if (baseAsset.getBaseAssetType().isStock()) {

            // (2 digits listed for month and year)
            // (no Y following the underlying equity ticker, instead a Space is required)

            return baseAsset.getName() + " " +
                    baseAsset.getBloombergOptExchange() + " " +
                    getMonth2Digits(monthSettings) + "/" +
                    getYear2Digits(monthSettings) + " " +
                    getCallPutChar(option) +
                    strikeFormat.format(option.getStrikeValue());
        }

        return "";
    }

    private static char getCallPutChar(StockOption option) {
        return ( option.isCall() ? 'C' : 'P' );

    }

    public static String generateFutureSymbol(Future future) {

        BaseAsset baseAsset = future.getBaseAsset();
        OptionMonthSettings monthSettings = future.getMonthSettings();

        // Prefix plus month letter plus one year digit, e.g. a December expiry in 2025 gives
        // prefix + "Z5".
        return baseAsset.getBloombergFutPrefix() +
                getMonthChar(monthSettings) +
                getYearChar(monthSettings);
    }


    /**
     * @param stock the stock to generate the symbol for
     * @param bloombergExchangeSymbol the exchange symbol in Bloomberg for the given stock, e.g. "US"
     * @return generated Bloomberg symbol for the stock, e.g. "IBM US"
     */
    public static String generateStockSymbol(Stock stock, String bloombergExchangeSymbol) {
        return generateStockSymbol(stock.getId(), bloombergExchangeSymbol);
    }

    /**
     * @param stockIdOrName the stock id or name; anything after a space, an "E:" prefix and anything after "_" are dropped
     * @param bloombergExchangeSymbol the exchange symbol in Bloomberg for the given stock, e.g. "US"
     * @return generated Bloomberg symbol for the stock, e.g. "IBM US"
     */
    public static String generateStockSymbol(String stockIdOrName, String bloombergExchangeSymbol) {

        // Cut at the first space, then strip "E:", then keep the part before the first "_":
        // "E:IBM_X rest" with "US" gives "IBM US".
        int i = stockIdOrName.indexOf(" ");
        if (i > -1) stockIdOrName = stockIdOrName.substring(0, i);
        if (stockIdOrName.startsWith("E:")) stockIdOrName = stockIdOrName.substring(2);
        if (stockIdOrName.contains("_")) stockIdOrName = stockIdOrName.split("_")[0];
        return stockIdOrName + " " + bloombergExchangeSymbol;
    }

    public static char getMonthChar(OptionMonthSettings monthSettings) {
        Month month = Month.fromString(monthSettings.getMonth());
        return BloombergMonthsMapping.translate(month);
    }

    /**
     * Only the last digit is kept, so expiries ten years apart get the same character.
     */
    public static String getYearChar(OptionMonthSettings monthSettings) {

        int year = new DateTime(monthSettings.getExpirationDate()).getYear();

        // take only last digit
        int yearLastDigit = (year % 10);

        return String.valueOf(yearLastDigit);
    }

    /**
     * Uses Month.valueOf rather than Month.fromString as getMonthChar does, so the month text must
     * match the enum constant name exactly.
     */
    private static String getMonth2Digits(OptionMonthSettings monthSettings) {

        int month = Month.valueOf(monthSettings.getMonth()).getId();

        // force all months to have 2 digits (by adding a leading zero to 1 digit months)

        return StringUtils.padWithZeros(String.valueOf(month), 2);
    }

    /**
     * Example: 2007 gives 7, padded to "07".
     */
    private static String getYear2Digits(OptionMonthSettings monthSettings) {
        int year = new DateTime(monthSettings.getExpirationDate()).getYear();

        // take only last 2 digits
        int yearLastTwoDigits = (year % 100);

        // force all years to have 2 digits (by adding a leading zero to 1 digit years)

        return StringUtils.padWithZeros(String.valueOf(yearLastTwoDigits), 2);
    }
}
