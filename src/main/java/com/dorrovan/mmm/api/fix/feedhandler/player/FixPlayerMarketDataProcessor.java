/*
 * Joins market-data processing with playback control into one player type.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dorrovan.mmm.api.fix.feedhandler.marketdata.MarketDataProcessor;

public interface FixPlayerMarketDataProcessor extends MarketDataProcessor, FixPlayerProcessor {

}
