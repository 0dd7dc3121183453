package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TAIFEXExchangeParser extends IDExchangeAbstractParser {

    /**
     * Captures the week digit or 'O', which is the monthly contract.
     */
    private static final Pattern weeklyOptionSymbolPattern = Pattern.compile("O:TX([1245O])\\\\.*");
    private static final Pattern taiwanOptionSymbolPattern = Pattern.compile("O:TXO\\\\.*");
    private static final Map<BaseAsset, Boolean> useWeeklyOptionsMap = GlobalProperties.getInstance().useWeeklyOptions();

    private boolean useWeeklyOptions = false;

    public TAIFEXExchangeParser(BaseAsset baseAsset) {
        // Missing assets default to monthly-only.
        useWeeklyOptions = useWeeklyOptionsMap.containsKey(baseAsset) ? useWeeklyOptionsMap.get(baseAsset) : false;
    }

    @Override
    public boolean shouldParseOption(String symbol) {
        if(useWeeklyOptions){
            Matcher matcher = weeklyOptionSymbolPattern.matcher(symbol);
            return matcher.matches();
        }else {
            Matcher matcher = taiwanOptionSymbolPattern.matcher(symbol);
            return matcher.matches();
        }
    }


    @Override
    public OptionPeriodType addOptionPeriodType(String symbol, String month) {
        // The weekly pattern also matches TXO, so this works whatever the flag.
        Matcher matcher = weeklyOptionSymbolPattern.matcher(symbol);

        if(matcher.matches()){
            String weekStr = matcher.group(1);
            if(weekStr != null){
                // TXO is the monthly contract; TX1, TX2, TX4 and TX5 are the weeklies of that week,
                // so weeks 4 and 5 shift down by one
                if(weekStr.equals("O")){
                    return OptionPeriodType.Monthly;
                }
                Integer weekIndex = Integer.parseInt(weekStr);
                      return OptionPeriodType.getByIndex(weekIndex > 3 ? weekIndex - 1 : weekIndex);
            }
        }
        return OptionPeriodType.Monthly;
    }

    /**
     * Always returns a date, without using configured days.
     */
    @Override
    public String addFutureContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex) {
        // the year is taken from the symbol
        contract.year = "20" + symbol.substring(monthIndex + 1, monthIndex + 3);
        Month month = Month.fromString(contract.month);
        // futures expire in the third week, on the same weekday as the options
        int dayInMonth = DateUtils.getDayInMonth(3, 3, Integer.parseInt(contract.year), month.getId());
        return contract.year + month.jpMonthIndex + String.valueOf(dayInMonth);
    }

    /**
     * @param symbol - full Symbol Directory String
     * @param monthIndex - this is where month char starts inside of the symbol
     * @return the strike of the option.
     */
    @Override
    public float parseStrike(String symbol, Integer monthIndex) {
        //+1 and +2 are for year, the strike starts at +4
        return Float.parseFloat(symbol.substring(monthIndex + 4));
    }

    @Override
    public String addOptionContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex) {
        // contract.periodType must already be set.
        Month month = Month.fromString(contract.month);
        contract.year = "20" + symbol.substring(monthIndex + 1, monthIndex + 3);

        // Options expire on Wednesday; the monthly contract in the third week
        int weekIndex = contract.periodType == OptionPeriodType.Monthly ? 3 :
                contract.periodType == OptionPeriodType.W1 || contract.periodType == OptionPeriodType.W2 ?
                        contract.periodType.index : contract.periodType.index + 1;
        int dayInMonth = DateUtils.getDayInMonth(3, weekIndex, Integer.parseInt(contract.year), month.getId());

        // Overwrites any strike set earlier.
        contract.strike = Float.parseFloat(symbol.substring(monthIndex + 4));
        return contract.year + month.jpMonthIndex + String.valueOf(dayInMonth);
    }

    @Override
    public Pair<MonthYear, MonthYear> parseSpreadMonthYearFromSymbol(String symbol, IDSpreadExt spreadExt) {

        // each leg is a month letter followed by a two-digit year
        String monthStr = symbol.substring(spreadExt.monthCharIndex);
        Month month1 = Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(monthStr.charAt(0)).index);
        int year1 = 2000 + Integer.parseInt(monthStr.substring(1, 3));
        Month month2 = Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(monthStr.charAt(4)).index);
         int year2 = 2000 + Integer.parseInt(monthStr.substring(5, 7));
         return Pair.pairOf(new MonthYear(month1, year1), new MonthYear(month2, year2));
    }
}
