/*
 * Loads the native Omnet API library and binds each exported routine to a public static Function
 * field, which other classes invoke directly. init must run before any field is used, because
 * every field is null until then; OmnetOMS calls it from its constructor. After the first call,
 * init returns at once without touching the library again.
 */
package com.dorrovan.mmm.api.omnet.omnetapi;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.dorrovan.mmm.api.omnet.OmnetProperties;

public class OmnetAPIFunctions {

    public static Function createSessionFunction;

    public static Function loginFunction;

    public static Function logoutFunction;

    public static Function changePasswordFunction;

    public static Function getSeriesFunction;

    public static Function getCombinationsFunction;

    public static Function snapAndSubscribeFunction;

    public static Function queryClearingDateFunction;

    public static Function queryTradingStatesFunction;

    public static Function queryInstrumentStatusFunction;

    public static Function snapshotForSeriesFunction;

    public static Function startPollingThreadFunction;

    public static Function sleepUntilNewEventFunction;

    public static Function subscribeForTradingBroadcastsFunction;

    public static Function readyToTradeFunction;

    public static Function sendOrderFunction;

    public static Function updateOrderFunction;

    public static Function deleteOrderFunction;

    public static Function deleteAllOpenOrdersFunction;

    public static Function priceQuotationFunction;

    public static Function twoSidedPriceQuoteFunction;

    public static Function twoSidedPriceQuoteBlockFunction;

    public static Function queryMissingTradesFunction;

    public static Function queryTotalOrdersFunction;

    public static Function queryInactiveOrdersFunction;

    public static Function deleteInactiveOrderFunction;

    public static Function deleteAllInactiveOrdersFunction;

    public static Function activateOrderFunction;

    /**
     * This is set before the library is loaded. If loading or a lookup throws, later init calls
     * still return early, and the fields not yet assigned stay null.
     */
    private static boolean initialized = false;

    /**
     * This is called from every OmnetOMS constructor, so repeat calls are expected and do nothing
     * after the first.
     */
    public static void init() {
        if (!initialized) {
            initialized = true;
        } else {
            return;
        }

        // The library path comes from OmnetProperties, and this is the only place the library is
        // opened.
        Library libOmnetAPIDll = new Library(OmnetProperties.getInstance().getDllPath());

        // Field names and exported names do not always match. The delete fields bind to the
        // Cancel* routines, for example deleteOrderFunction to CancelOrder, and
        // queryInstrumentStatusFunction binds to instrumentStatusQuery.
        createSessionFunction = initFunction(libOmnetAPIDll, "createSessionSGX");
        loginFunction = initFunction(libOmnetAPIDll, "loginSGX");
        logoutFunction = initFunction(libOmnetAPIDll, "logoutSessionSGX");
        changePasswordFunction = initFunction(libOmnetAPIDll, "changePassword");
        getSeriesFunction = initFunction(libOmnetAPIDll, "GetSeries");
        getCombinationsFunction = initFunction(libOmnetAPIDll, "GetCombinations");
        snapAndSubscribeFunction = initFunction(libOmnetAPIDll, "snapAndSubscribeForMarketData");
        queryClearingDateFunction = initFunction(libOmnetAPIDll, "queryClearingDate");
        queryTradingStatesFunction = initFunction(libOmnetAPIDll, "queryTradingStates");
        queryInstrumentStatusFunction = initFunction(libOmnetAPIDll, "instrumentStatusQuery");
        snapshotForSeriesFunction = initFunction(libOmnetAPIDll, "getSnapshotForSeries");
        startPollingThreadFunction = initFunction(libOmnetAPIDll, "startPollingThread");
        sleepUntilNewEventFunction = initFunction(libOmnetAPIDll, "sleepUntilNewEvent");
        subscribeForTradingBroadcastsFunction = initFunction(libOmnetAPIDll, "subscribeForTradingBroadcasts");
        readyToTradeFunction = initFunction(libOmnetAPIDll, "readyToTrade");
        sendOrderFunction = initFunction(libOmnetAPIDll, "SendOrder");
        updateOrderFunction = initFunction(libOmnetAPIDll, "UpdateOrder");
        deleteOrderFunction = initFunction(libOmnetAPIDll, "CancelOrder");
        deleteAllOpenOrdersFunction = initFunction(libOmnetAPIDll, "CancelAllOrders");
        priceQuotationFunction = initFunction(libOmnetAPIDll, "priceQuotation");
        twoSidedPriceQuoteFunction = initFunction(libOmnetAPIDll, "twoSidedPriceQuote");
        twoSidedPriceQuoteBlockFunction = initFunction(libOmnetAPIDll, "twoSidedPriceQuoteBlock");
        queryMissingTradesFunction = initFunction(libOmnetAPIDll, "queryMissingTrades");
        queryTotalOrdersFunction = initFunction(libOmnetAPIDll, "queryTotalOrders");
        queryInactiveOrdersFunction = initFunction(libOmnetAPIDll, "queryInactiveOrders");
        deleteInactiveOrderFunction = initFunction(libOmnetAPIDll, "CancelInactiveOrder");
        deleteAllInactiveOrdersFunction = initFunction(libOmnetAPIDll, "CancelAllInactiveOrders");
        activateOrderFunction = initFunction(libOmnetAPIDll, "ActivateOrder");
    }

    /**
     * Looks up one exported routine by name and gives it the same calling convention value as
     * every other routine bound here.
     */
    private static Function initFunction(Library libOmnetAPIDll, String name) {
        Function function = libOmnetAPIDll.getFunction(name, null);
        function.setCallingConvention((byte) 1);
        return function;
    }

}
