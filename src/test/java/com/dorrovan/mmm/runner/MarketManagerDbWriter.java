package com.dorrovan.mmm.runner;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.TradableFactory;
import com.db4o.EmbeddedObjectContainer;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;

/**
 * Writes SavedData/marketManager.db4 in the working folder (a runner's settings folder), the file
 * SimLightFeedHandler loads its markets from: a master registry and a stock market holding one
 * stock per base asset below, each under the base asset's underlying stock id, naming its base
 * asset in its extension and in continuous trading (TradingPhase.Normal, the phase the stock guards
 * price; a new tradable starts in BeforePreTrade).
 * Run from the settings folder:
 * java -cp target/mmm-1.0-SNAPSHOT.jar:$(cat target/classpath.txt) src/test/java/com/dorrovan/mmm/runner/MarketManagerDbWriter.java
 */
public class MarketManagerDbWriter {

    private static final TABaseAsset[] STOCKS = {TABaseAsset.TEVA, TABaseAsset.LEUMI, TABaseAsset.POALIM};

    public static void main(String[] args) {
        TradableRegistryImpl<Tradable> master = new TradableRegistryImpl<Tradable>(null);
        StockMarket stockMarket = new StockMarket(master);
        for (TABaseAsset baseAsset : STOCKS) {
            // The market key and the tradable identifier both use the underlying stock id.
            String id = baseAsset.getUnderlyingStockId();
            Stock stock = TradableFactory.createTradable(new StockTradableIdentifier(id, baseAsset.getName(), TradableType.stock, Exchange.TA));
            // the stock's base asset is read from its extension (Tradable.getBaseAssetByTradable)
            IDStockExt stockExt = new IDStockExt(IDExchange.idExchangesByExchange.get(Exchange.TA), "");
            stockExt.baseAsset = baseAsset;
            stock.ext = stockExt;
            // Set explicitly, because a new tradable starts in BeforePreTrade.
            stock.setTradingPhase(TradingPhase.Normal);
            stockMarket.register(id, stock);
        }
        String fileName = DB4OConnectionProvider.getMarketManagerFileName();
        EmbeddedObjectContainer db = DB4OConnectionProvider.getInstance(fileName).getConnection();
        // The master registry is stored before the market that refers to it, both in the same
        // file.
        db.store(master);
        db.store(stockMarket);
        DB4OConnectionProvider.releaseInstance(fileName);
        System.out.println("Wrote " + fileName + ": " + stockMarket.getAllTradableIds());
        System.exit(0);
    }
}
