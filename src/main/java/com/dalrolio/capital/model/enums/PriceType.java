/*
 * Names the kind of price: open, close, last or base.
 */
package com.dalrolio.capital.model.enums;

public enum PriceType{
    open, close, last, base
}
