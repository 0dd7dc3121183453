/*
 * Declares what a feed source gives the India feed handler: connecting with listeners, loading
 * fixed data and reporting completion through a listener, subscribing by symbol, and supplying the
 * task that parses the feed.
 */
package com.dorrovan.mmm.api.india;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFixedDataProcessor;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.io.IOException;

public interface IndiaFeed {
    /**
     * When true, the handler starts the parse task right after connecting; otherwise listening
     * starts elsewhere, as the player feed does on its first subscription.
     */
    boolean autoInit();

    void connect(ConnectionListener... connListeners) throws IOException;
    void disconnect() throws IOException;
    void queryWildCard(BaseAsset baseAsset, TradableType tt) throws IOException;
    void snapAndSubscribe(String kiteSymbol) throws IOException;
    void processFixedData(MarketsManager marketsManager, IndexesAndWeights indicesAndWeights, IDFixedDataProcessor.Listener fixDataListener);

    public Runnable getParseFeedTask();
}
