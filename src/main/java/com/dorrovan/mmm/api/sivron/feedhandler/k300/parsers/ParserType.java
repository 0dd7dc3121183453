/*
 * Categories that tag each parser; Empty marks parsers that interpret nothing.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers;

public enum ParserType {

    FixData,
    TradableChanged,
    TickerChanged,
    TenderTickerChanged,
    Timestamp,
    Maya,
    TradableTradingPhase,
    MarketTradingPhase,
    Empty,
    HighLow,
    IndexData,
    Snapshot

}
