/*
 * Feed handler for LSE that reuses the MXHSV feed handler and changes only its type tag and time
 * zone. Loading the class runs LSEBaseAssetDecorator.decorate once. initialize runs decorate again
 * when called, and the call also loads the class if it is not yet loaded.
 */
package com.dorrovan.mmm.api.lse.feedhandler;

import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.lse.feedhandler.util.baseassets.LSEBaseAssetDecorator;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;

public class LSEFeedHandler extends MXHSVFeedHandler {

    protected static final Logger log = Logger.getLogger(LSEFeedHandler.class);

    static
    {
        LSEBaseAssetDecorator.decorate();
    }

    public static void initialize()
    {
        LSEBaseAssetDecorator.decorate();
    }

    public LSEFeedHandler(final TheOnlyTradingConnection tradingConnection, final ModuleManager moduleManager, final Iterable<TradableGroup> tradableGroups, final LoginData loginData)
    {
        super(tradingConnection, moduleManager, tradableGroups, loginData);
    }

    @Override
    public FeedHandlerType getFeedHandlerType()
    {
        return FeedHandlerType.FeedHandlerTypeEnum.LSE;
    }

    @Override
    public DateTimeZone getDateTimeZone()
    {
        // A tz ID rather than a fixed offset, so the zone follows UK daylight-saving changes.
        return DateTimeZone.forID("Europe/London");
    }
}
