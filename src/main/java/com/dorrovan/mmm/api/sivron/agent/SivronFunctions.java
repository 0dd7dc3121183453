/*
 * Loads the agent native library named by the caller, plus user32, and resolves every needed
 * export into a public final Function field, all within the constructor. Because the fields are
 * final and set once, one instance can be shared by every caller that needs these handles.
 * Deprecated entries are still looked up and assigned like the rest, so they remain usable through
 * the same object. Two of the handles, the last-error and error-string functions, are the ones the
 * synchronizer uses through its setters to turn failed calls into readable error messages.
 */
package com.dorrovan.mmm.api.sivron.agent;

import com.jniwrapper.Function;
import com.jniwrapper.Library;

public class SivronFunctions {
        /**
         * Native library loaded by the name passed to the constructor; all remaining handles
         * except sendMessage come from it.
         */
        public final Library agent;
    public final Library user32;
    /**
     * The only handle resolved from user32; like the other user32 lookups it passes null as the
     * second argument.
     */
    public final Function sendMessage;
    public final Function clearAccumulatedOrders;
    public final Function sendAccumulatedOrders;
        public final Function getAgentVersionFunction;
        public final Function connectToDAFunction;
        public final Function addCategoryFunction;
        public final Function fetchAllSecuritiesFixedDataFuntion;
        public final Function updateCategoryFunction;
        public final Function disconnectFromAgentFunction;
        public final Function fetchCtgVarDataFunction;
    /**
     * Deprecated handles are still resolved in the constructor, so constructing this object
     * depends on those exports being present too.
     */
    @Deprecated
    public final Function newOrderFunction;
    @Deprecated
    public final Function updateOrderFunction;
    @Deprecated
    public final Function fetchAllDealsFunction;
        public final Function fetchDataFunction;
    @Deprecated
    public final Function fetchOrdersFunction;
    @Deprecated
    public final Function deleteOrderFunction;
        /**
         * These two handles feed MultiToSingleThreadSynchronizator's setters; handleLastError
         * calls them to read and describe a failed call.
         */
        public final Function getLastErrorFunction;
        public final Function getErrorStringFunction;
        public final Function activateCategoryFunction;
        public final Function deActivateCategoryFunction;
    @Deprecated
    public final Function fetchBalancesFunction;
        public final Function fetchIndexesFunction;
        public final Function fetchIndexFixDataFunction;
    @Deprecated
    public final Function fetchPinCodeTableFunction;
    @Deprecated
    public final Function fetchWeightsFunction;
        public final Function fetchLimitStepsFunction;
        public final Function setIniFileFunction;
        public final Function fetchTickerTradesFunction;
        public final Function addTickerSecurity;
        public final Function setAgentLastError;
        public final Function removeFromCategory;
        public final Function sendOrderRequest;
        public final Function enableDeleteAfterFetchDeals;
        public final Function fetchOrdersFFFunction;
        public final Function fetchBalancesFFFunction;
        public final Function fetchAllPinCodesFunction;
        public final Function fetchDealsFFFunction;

        /**
         * All handles are looked up eagerly here, so every field is assigned before the object is
         * used.
         */
        public SivronFunctions(String agentName) {
        agent = new Library(agentName);
        user32 = new Library("user32");
        sendMessage = user32.getFunction("SendMessageA", null);

        // Export names are case-sensitive, which is why the strings keep the exact mixed casing,
        // e.g. "activateCtg" next to "UpdateCategory".
        clearAccumulatedOrders = agent.getFunction("ClearAccumulatedOrders");
        sendAccumulatedOrders = agent.getFunction("SendAccumulatedOrders");

                getAgentVersionFunction = agent.getFunction("getAgentVersion");
                connectToDAFunction = agent.getFunction("connectToDA");
                addCategoryFunction = agent.getFunction("addCategory");
                fetchAllSecuritiesFixedDataFuntion = agent.getFunction("FetchAllSecuritiesFixedData");
                updateCategoryFunction = agent.getFunction("UpdateCategory");
                disconnectFromAgentFunction = agent.getFunction("DisconnectFromAgent");
                fetchCtgVarDataFunction = agent.getFunction("FetchCtgVarData");
        newOrderFunction = agent.getFunction("NewOrder");
        updateOrderFunction = agent.getFunction("UpdateOrder");
        fetchAllDealsFunction = agent.getFunction("FetchAllDeals");
                fetchDataFunction = agent.getFunction("FetchData");
        fetchOrdersFunction = agent.getFunction("FetchOrders");
        deleteOrderFunction = agent.getFunction("DeleteOrder");
                // GetAgentLastError is invoked with only a UInt return value; GetErrorString is
                // invoked with a code and a 200-character output buffer.
                getLastErrorFunction = agent.getFunction("GetAgentLastError");
                getErrorStringFunction = agent.getFunction("GetErrorString");
                activateCategoryFunction = agent.getFunction("activateCtg");
                deActivateCategoryFunction = agent.getFunction("deActivateCtg");
        fetchBalancesFunction = agent.getFunction("FetchBalances");
                fetchIndexesFunction = agent.getFunction("FetchIndices");
                fetchIndexFixDataFunction = agent.getFunction("FetchIndexFixedData");
        fetchPinCodeTableFunction = agent.getFunction("FetchPinCodeTable");
        fetchWeightsFunction = agent.getFunction("fetchWeights");
                fetchLimitStepsFunction = agent.getFunction("FetchLimitSteps");
                setIniFileFunction = agent.getFunction("SetIniFile");
                fetchTickerTradesFunction = agent.getFunction("FetchTickerTrades");
                addTickerSecurity = agent.getFunction("AddTickerSecurity");
                setAgentLastError = agent.getFunction("SetAgentLastError");
                removeFromCategory = agent.getFunction("RemoveFromCategory");
                sendOrderRequest = agent.getFunction("SendOrderRequest");
                enableDeleteAfterFetchDeals = agent.getFunction("EnableDeleteAfterFetchDeals");
                fetchOrdersFFFunction = agent.getFunction("FetchOrdersFF");
                fetchBalancesFFFunction = agent.getFunction("FetchBalancesFF");
                fetchAllPinCodesFunction = agent.getFunction("FetchAllPinCodes");
                fetchDealsFFFunction = agent.getFunction("FetchDealsFF");
    }
}
