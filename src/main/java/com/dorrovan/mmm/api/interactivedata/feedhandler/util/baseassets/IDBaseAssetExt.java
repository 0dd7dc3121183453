/*
 * Groups the optional extensions for one base asset (options, stocks, futures, spreads, index)
 * together with an exchange parser, and answers the BaseAssetExt capability queries by checking
 * which of them are present. Every constructor passes its arguments on to the six-argument
 * constructor and fills the parts it does not take with null, so a null field always means "not
 * configured". All fields are final, so the set of capabilities is fixed once the object is built.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange.IDExchangeParserIfc;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class IDBaseAssetExt implements BaseAssetExt {
    public final IDFutureExt futuresExt;
    public final IDIndexExt indexExt;
    public final IDOptionExt optionsExt;
    public final IDSpreadExt spreadExt;
    public final IDStockExt stocksExt;
    public final IDExchangeParserIfc exchangeParser;

    public IDBaseAssetExt( IDOptionExt a_optionsExt, IDStockExt a_stocksExt, IDFutureExt a_futureExt ) {
        this(a_optionsExt, a_stocksExt, a_futureExt, null, null);
    }

    /**
     * The four-argument constructors differ only in the type of their last parameter, so a caller
     * passing a literal null must cast it to pick one; otherwise the call is ambiguous and does
     * not compile.
     */
    public IDBaseAssetExt( IDOptionExt a_optionsExt, IDStockExt a_stocksExt, IDFutureExt a_futureExt, IDIndexExt a_indexExt ) {
        this(a_optionsExt, a_stocksExt, a_futureExt, null, a_indexExt, null);
    }

    public IDBaseAssetExt( IDOptionExt a_optionsExt, IDStockExt a_stocksExt, IDFutureExt a_futureExt, IDSpreadExt a_spreadExt ) {
        this(a_optionsExt, a_stocksExt, a_futureExt, a_spreadExt, null);
    }

    public IDBaseAssetExt( IDOptionExt a_optionsExt, IDStockExt a_stocksExt, IDFutureExt a_futureExt, IDExchangeParserIfc a_exchangeParser ) {
        this(a_optionsExt, a_stocksExt, a_futureExt, null, a_exchangeParser);
    }

    public IDBaseAssetExt( IDOptionExt a_optionsExt, IDStockExt a_stocksExt, IDFutureExt a_futureExt, IDSpreadExt a_spreadExt, IDExchangeParserIfc a_exchangeParser ) {
        this(a_optionsExt, a_stocksExt, a_futureExt, a_spreadExt, null, a_exchangeParser);
    }

    /**
     * Only this constructor assigns fields; it does no null checks, so any argument may be null.
     */
    public IDBaseAssetExt( IDOptionExt a_optionsExt, IDStockExt a_stocksExt, IDFutureExt a_futureExt, IDSpreadExt a_spreadExt, IDIndexExt a_indexExt, IDExchangeParserIfc a_exchangeParser ) {
        optionsExt = a_optionsExt;
        stocksExt = a_stocksExt;
        futuresExt = a_futureExt;
        spreadExt = a_spreadExt;
        indexExt = a_indexExt;
        exchangeParser = a_exchangeParser;
    }

    @Override
    public boolean hasFutures() {
        return futuresExt != null;
    }

    @Override
    public boolean hasOptions() {
        return optionsExt != null;
    }

    @Override
    public boolean hasStocks() {
        return stocksExt != null;
    }

    @Override
    public boolean hasMultiLegs() {
        // Needs a spread extension and one more condition: either this process runs as the feed
        // server, or the K300 feed source is not Manager. For example, with a spread set, not the
        // feed server and the source Manager, the result is false.
        return spreadExt != null && (SettingsLoader.isFeedServer || GlobalProperties.getInstance().getK300FeedSource() != K300FeedSource.Manager);
    }
}
