/*
 * Holds fixed tables linking base assets to this broker's option and future symbols, filled once
 * when the class loads. Reverse maps built from those tables let the execution-report parser go
 * from a symbol back to a base asset, and an option period type where relevant. getSymbol goes the
 * other way for outgoing orders, and multi-leg instruments use their base asset's futures symbol.
 * Symbols are declared as RIC codes.
 */
package com.dorrovan.mmm.api.newedge.fix;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.HashMap;
import java.util.Map;

import quickfix.field.IDSource;

public class NewedgeSymbolProvider implements SymbolProvider {

    /**
     * The forward maps are private and read by getSymbol. The public reverse maps are read
     * directly by the parser.
     */
    private static Map<BaseAsset, NewedgeOptionData> optionSymbols = new HashMap<BaseAsset, NewedgeOptionData>();
    public static Map<String, Pair<BaseAsset, OptionPeriodType>> optionSymbolsOpp = new HashMap<String, Pair<BaseAsset, OptionPeriodType>>();

    private static Map<BaseAsset, String> futureSymbols = new HashMap<BaseAsset, String>();
    public static Map<String, BaseAsset> futureSymbolsOpp = new HashMap<String, BaseAsset>();

    public static Map<Exchange, String> exchangeSymbol = new HashMap<Exchange, String>();

    /**
     * Holds one monthly symbol per option base asset, plus optional weekly symbols keyed by period
     * type.
     */
    public static class NewedgeOptionData {
        public final String symbol;
        public final Map<OptionPeriodType,String> weeklySymbols = new HashMap<OptionPeriodType,String>();
        public NewedgeOptionData(String symbol) {
            this.symbol = symbol;
        }
        public void addWeeklySymbol(OptionPeriodType op, String symbol) {
            this.weeklySymbols.put(op,symbol);
        }
    }

    static {
        optionSymbols.put(TABaseAsset.NIKKEI255_OSAKA,          new NewedgeOptionData("N225"));
        futureSymbols.put(TABaseAsset.NIKKEI255_OSAKA,          "NMN");
        // "N225" is also the NIKKEI255_OSAKA option symbol. This causes no clash, since options
        // and futures are reversed into separate maps.
        futureSymbols.put(TABaseAsset.NIKKEI255_LARGE_OSAKA,    "N225");
        futureSymbols.put(TABaseAsset.JPX400,                   "JP400");
        futureSymbols.put(TABaseAsset.TOPIX,                    "TPX");
        futureSymbols.put(TABaseAsset.TOPIXMINI,                "MTP");
        NewedgeOptionData taifexOptionsData = new NewedgeOptionData("TXO");
        taifexOptionsData.addWeeklySymbol(OptionPeriodType.W1, "TX1");
        taifexOptionsData.addWeeklySymbol(OptionPeriodType.W2, "TX2");
        taifexOptionsData.addWeeklySymbol(OptionPeriodType.W3, "TX4");
        taifexOptionsData.addWeeklySymbol(OptionPeriodType.W4, "TX5");
        optionSymbols.put(TABaseAsset.TAIEX_TW,taifexOptionsData);
        futureSymbols.put(TABaseAsset.TAIEX_TW,"TXF");

        // Each monthly symbol maps to its asset paired with Monthly, and each weekly symbol to its
        // own period; "TX2" becomes (TAIEX_TW, W2). If two entries shared a symbol, the one put
        // last would win, and HashMap iteration order decides which that is.
        for (BaseAsset symbol : optionSymbols.keySet()) {
            NewedgeOptionData optionData = optionSymbols.get(symbol);
            optionSymbolsOpp.put(optionData.symbol, Pair.pairOf(symbol, OptionPeriodType.Monthly));
            for (OptionPeriodType op : optionData.weeklySymbols.keySet()) {
                optionSymbolsOpp.put(optionData.weeklySymbols.get(op), Pair.pairOf(symbol, op));
            }
        }

        // Futures symbols are inverted the same way, e.g. "TPX" maps back to TOPIX.
        for (BaseAsset symbol : futureSymbols.keySet()) {
            futureSymbolsOpp.put(futureSymbols.get(symbol), symbol);
        }

        // Exchange-to-code table, kept public for callers.
        exchangeSymbol.put(Exchange.OSAKA, "XOSE");
        exchangeSymbol.put(Exchange.TAIFEX, "XTAF");
    }

    public NewedgeSymbolProvider() {
    }

    @Override
    public String getSymbol(Tradable tradable) {
        // For a weekly strike group, the weekly table for its period is used. This gives null when
        // the asset has no weekly symbol for it; NIKKEI255_OSAKA has none. Non-weekly groups get
        // the monthly symbol. An unmapped base asset falls through to null.
        if (tradable.isOption()) {
            StockOption option = (StockOption)tradable;
            NewedgeOptionData newedgeOptionData = optionSymbols.get(option.getBaseAsset());
            if (newedgeOptionData != null) {
                if (option.getStrikeGroup().getPeriodType().isWeekly()) {
                    return newedgeOptionData.weeklySymbols.get(option.getStrikeGroup().getPeriodType());
                } else {
                    return newedgeOptionData.symbol;
                }
            }
        }
        else if (tradable.isFuture()) {
            Future future = (Future)tradable;
            return futureSymbols.get(future.getBaseAsset());
        }
        else if (tradable.isMultiLeg()) {
            // Multi-leg orders are sent under the futures symbol of their base asset, matching the
            // parser's multi-leg branch, which reads futureSymbolsOpp.
            MultiLeg multiLeg = (MultiLeg)tradable;
            return futureSymbols.get(multiLeg.getBaseAsset());
        }
        return null;
    }

    @Override
    public IDSource getSymbolSource() {
        return QuickFixConstants.RIC_CODE;
    }
}
