/*
 * Names the entity kinds this API distinguishes, such as instruments, orders and positions.
 */
package com.dorrovan.mmm.api.ukraine.model;

public enum UAEntityType {
    Instrument, Order, OrderFail, MarketDepth, Trade, MyTrade, Position, Portfolio, UxPortfolio, Quote, EntityDelta
}
