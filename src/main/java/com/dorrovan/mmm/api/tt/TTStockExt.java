/*
 * Holds a fixed stock description, set once in the constructor and only read back: the exchange as
 * a string, the Exchange value, and the symbol.
 */
package com.dorrovan.mmm.api.tt;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.Exchange;

public class TTStockExt implements TradableExt {
    private Exchange exchange;
    private String TTExchange;
    private String symbol;

    public TTStockExt(String TTExchange, Exchange exchange, String symbol){
        this.TTExchange = TTExchange;
        this.exchange = exchange;
        this.symbol = symbol;
    }

    public String getTTExchange() {
        return TTExchange;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public String getSymbol() {
        return symbol;
    }
}
