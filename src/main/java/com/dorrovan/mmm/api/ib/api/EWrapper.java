/*
 * Declares the callbacks an implementation must supply to receive each kind of gateway message:
 * market ticks, order and execution reports, account and portfolio updates, contract details,
 * market depth, news, history, scanner results, timing and errors. Every method returns void, so
 * data reaches the rest of the program only through what the implementation does with each call.
 * Several result streams have a matching ...End method that takes the same request or ticker id,
 * which lets an implementation tell when a batch of rows for that id has finished.
 */
package com.dorrovan.mmm.api.ib.api;

/**
 * Callbacks for everything the broker's gateway sends; EClientSocket's reader thread calls them.
 */
public interface EWrapper {
    /**
     * canAutoExecute arrives as an int, not a boolean, so the implementation decides how to read
     * it.
     */
    void tickPrice(int tickerId, int field, double price, int canAutoExecute);
    void tickSize(int tickerId, int field, int size);
    void tickOptionComputation(int tickerId, int field, double impliedVol, double delta, double modelPrice, double pvDividend);
    void tickGeneric(int tickerId, int tickType, double value);
    void tickString(int tickerId, int tickType, String value);
    void tickEFP(int tickerId, int tickType, double basisPoints, String formattedBasisPoints, double impliedFuture, int holdDays,
                 String futureExpiry, double dividendImpact, double dividendsToExpiry);
    /**
     * The status, whyHeld and id arguments are passed through as they arrive;
     * EWrapperMsgGenerator.orderStatus prints them in a different order from this parameter list.
     */
    void orderStatus(int orderId, String status, int filled, int remaining, double avgFillPrice, int permId, int parentId,
                     double lastFillPrice, int clientId, String whyHeld);
    void openOrder(int orderId, IBContract contract, IBOrder order, IBOrderState orderState);
    void openOrderEnd();
    void updateAccountValue(String key, String value, String currency, String accountName);
    void updatePortfolio(IBContract contract, int position, double marketPrice, double marketValue, double averageCost,
                         double unrealizedPNL, double realizedPNL, String accountName);
    void updateAccountTime(String timeStamp);
    void accountDownloadEnd(String accountName);
    void nextValidId(int orderId);
    /**
     * contractDetails and bondContractDetails share the reqId parameter with contractDetailsEnd,
     * so all three can be matched to one request.
     */
    void contractDetails(int reqId, ContractDetails contractDetails);
    void bondContractDetails(int reqId, ContractDetails contractDetails);
    void contractDetailsEnd(int reqId);
    void execDetails(int reqId, IBContract contract, Execution execution);
    void execDetailsEnd(int reqId);
    void updateMktDepth(int tickerId, int position, int operation, int side, double price, int size);
    void updateMktDepthL2(int tickerId, int position, String marketMaker, int operation, int side, double price, int size);
    void updateNewsBulletin(int msgId, int msgType, String message, String origExchange);
    void managedAccounts(String accountsList);
    void receiveFA(int faDataType, String xml);
    void historicalData(int reqId, String date, double open, double high, double low, double close, int volume, int count,
                        double WAP, boolean hasGaps);
    void scannerParameters(String xml);
    void scannerData(int reqId, int rank, ContractDetails contractDetails, String distance, String benchmark, String projection,
                     String legsStr);
    void scannerDataEnd(int reqId);
    void realtimeBar(int reqId, long time, double open, double high, double low, double close, long volume, double wap, int count);
    void currentTime(long time);
    void fundamentalData(int reqId, String data);
    void deltaNeutralValidation(int reqId, UnderComp underComp);
    void tickSnapshotEnd(int reqId);
    /**
     * The three error overloads cover an exception, a bare message, and a message tied to a
     * request or order id plus a numeric code.
     */
    void error(Exception e);
    void error(String str);
    void error(int id, int errorCode, String errorMsg);
    void connectionClosed();
}
