/*
 * Decides which option symbols this exchange's feed handler parses, and reads each option's expiry
 * period from the symbol. A per-asset flag, read from the global weekly-options setting in the
 * constructor, switches shouldParseOption between the weekly-capable pattern and the monthly-only
 * one. addOptionPeriodType always reads the week digit, whatever that flag says.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EurexExchangeParser extends IDExchangeAbstractParser {

    /**
     * Matches "O:OTX", an optional week digit 1, 2, 4 or 5, then a literal backslash and any rest.
     * With no digit it also matches the monthly symbols.
     */
    private static final Pattern weeklyOptionSymbolPattern = Pattern.compile("O:OTX([1245])?\\\\.*");
    private static final Pattern taiwanOptionSymbolPattern = Pattern.compile("O:OTX\\\\.*");
    private static final Map<BaseAsset, Boolean> useWeeklyOptionsMap = GlobalProperties.getInstance().useWeeklyOptions();

    private boolean useWeeklyOptions = false;

    public EurexExchangeParser(BaseAsset baseAsset) {
        // An asset absent from the setting parses monthly symbols only.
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
        Matcher matcher = weeklyOptionSymbolPattern.matcher(symbol);
        // "O:OTX4\..." gives getByIndex(3), "O:OTX2\..." gives getByIndex(2), and a symbol without
        // a digit falls through to Monthly.
        if(matcher.matches()){
            String weekStr = matcher.group(1);
            if(weekStr != null){
                // the digit is the expiry week; there is no week 3, so weeks 4 and 5 shift down by one
                Integer weekIndex = Integer.parseInt(weekStr);
                return OptionPeriodType.getByIndex(weekIndex > 3 ? weekIndex - 1 : weekIndex);
            }
        }
        return OptionPeriodType.Monthly;
    }
}
