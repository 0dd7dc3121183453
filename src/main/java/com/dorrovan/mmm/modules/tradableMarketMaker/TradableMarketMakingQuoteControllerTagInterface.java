/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.dorrovan.mmm.modules.tradableMarketMaker;

public interface TradableMarketMakingQuoteControllerTagInterface {

}
