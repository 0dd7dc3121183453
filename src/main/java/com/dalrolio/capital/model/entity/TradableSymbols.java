package com.dalrolio.capital.model.entity;

/**
 * Holder for the symbols a tradable is known by; every tradable identifier owns one, not
 * persisted.
 */
public class TradableSymbols {
}
