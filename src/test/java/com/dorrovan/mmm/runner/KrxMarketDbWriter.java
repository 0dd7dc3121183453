package com.dorrovan.mmm.runner;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.TradableFactory;
import com.db4o.EmbeddedObjectContainer;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;

/**
 * Writes SavedData/marketManager.db4 for settings/OMS-KRX: the KRX order messages carry a 12-character
 * KRX issue code, so the SimLight market holds one KRX stock under such a code (KR7005930003), with
 * K2I (product 600) as its base asset. Run from settings/OMS-KRX like MarketManagerDbWriter.
 */
public class KrxMarketDbWriter {

    public static void main(String[] args) {
        TradableRegistryImpl<Tradable> master = new TradableRegistryImpl<Tradable>(null);
        StockMarket stockMarket = new StockMarket(master);
        // The code is 12 characters long, the length the KRX order messages carry.
        Stock stock = TradableFactory.createTradable(new StockTradableIdentifier("KR7005930003", "SAMSUNG", TradableType.stock, Exchange.KRX));
        IDStockExt stockExt = new IDStockExt(null, "");
        stockExt.baseAsset = TABaseAsset.K2I;
        stock.ext = stockExt;
        stockMarket.register(stock.getId(), stock);
        // The file name comes from the provider and is opened relative to where this runs.
        String fileName = DB4OConnectionProvider.getMarketManagerFileName();
        EmbeddedObjectContainer db = DB4OConnectionProvider.getInstance(fileName).getConnection();
        // Both the master registry and the market are stored, because the market was built on that
        // registry.
        db.store(master);
        db.store(stockMarket);
        // The container is released before the summary is printed and the process exits.
        DB4OConnectionProvider.releaseInstance(fileName);
        System.out.println("Wrote " + fileName + ": " + stockMarket.getAllTradableIds());
        System.exit(0);
    }
}
