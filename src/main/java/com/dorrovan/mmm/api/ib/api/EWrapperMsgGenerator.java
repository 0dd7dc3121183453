/*
 * Turns the arguments of selected EWrapper callbacks into one-line or multi-line log strings by
 * plain string concatenation. Each method is static and stateless, so an EWrapper implementation
 * can pass its callback arguments straight through. Objects such as contracts, executions and
 * contract details are embedded through their toString output, and a null object prints as "null"
 * except where a method calls a getter on it.
 */
package com.dorrovan.mmm.api.ib.api;

/**
 * Log lines for the broker callbacks.
 */
public class EWrapperMsgGenerator {

    /**
     * tickType is printed as its raw number, and tickString produces exactly the same layout, so
     * the two lines differ only in how the value is rendered.
     */
    public static String tickGeneric(int tickerId, int tickType, double value) {
        return "id=" + tickerId + "  " + tickType + "=" + value;
    }

    public static String tickString(int tickerId, int tickType, String value) {
        return "id=" + tickerId + "  " + tickType + "=" + value;
    }

    public static String tickEFP(int tickerId, int tickType, double basisPoints, String formattedBasisPoints, double impliedFuture,
                                 int holdDays, String futureExpiry, double dividendImpact, double dividendsToExpiry) {
        // The numeric basis points and the broker's formatted text are printed side by side,
        // separated by "/".
        return "id=" + tickerId + "  " + tickType + ": basisPoints = " + basisPoints + "/" + formattedBasisPoints
                + " impliedFuture = " + impliedFuture + " holdDays = " + holdDays + " futureExpiry = " + futureExpiry
                + " dividendImpact = " + dividendImpact + " dividends to expiry = " + dividendsToExpiry;
    }

    public static String orderStatus(int orderId, String status, int filled, int remaining, double avgFillPrice, int permId,
                                     int parentId, double lastFillPrice, int clientId, String whyHeld) {
        // Field order differs from the parameter order: clientId and permId follow orderId, and
        // parentId comes near the end, so orderStatus(7, "Filled", 100, 0, 10.5, 99, 0, 10.5, 1,
        // null) starts "order status: orderId=7 clientId=1 permId=99 status=Filled".
        return "order status: orderId=" + orderId + " clientId=" + clientId + " permId=" + permId + " status=" + status
                + " filled=" + filled + " remaining=" + remaining + " avgFillPrice=" + avgFillPrice + " lastFillPrice=" + lastFillPrice
                + " parent Id=" + parentId + " whyHeld=" + whyHeld;
    }

    public static String contractDetails(int reqId, ContractDetails contractDetails) {
        // contractDetails is concatenated, so a null argument prints "null" rather than failing.
        return "reqId = " + reqId + " ===================================\n ---- Contract Details begin ----\n" + contractDetails
                + "\n ---- Contract Details End ----\n";
    }

    public static String contractDetailsEnd(int reqId) {
        return "reqId = " + reqId + " =============== end ===============";
    }

    public static String scannerData(int reqId, int rank, ContractDetails contractDetails, String distance, String benchmark,
                                     String projection, String legsStr) {
        // Unlike contractDetails(), this dereferences contractDetails to get its summary, so a
        // null argument throws NullPointerException.
        return "id = " + reqId + " rank=" + rank + " " + contractDetails.getM_summary() + " distance=" + distance + " benchmark="
                + benchmark + " projection=" + projection + " legsStr=" + legsStr;
    }

    public static String scannerDataEnd(int reqId) {
        return "id = " + reqId + " =============== end ===============";
    }

    public static String execDetails(int reqId, IBContract contract, Execution execution) {
        // Uses the toString methods of IBContract and Execution, so the contract and fill each
        // appear on their own line between the begin and end markers.
        return " ---- Execution Details begin ----\nreqId = " + reqId + "\n" + contract + "\n" + execution
                + "\n ---- Execution Details end ----\n";
    }

    public static String nextValidId(int orderId) {
        return "Next Valid Order ID: " + orderId;
    }

    /**
     * error(5, 200, "no security") returns "id=5 code=200 msg=no security".
     */
    public static String error(int id, int errorCode, String errorMsg) {
        return "id=" + id + " code=" + errorCode + " msg=" + errorMsg;
    }

    public static String connectionClosed() {
        return "Connection Closed";
    }
}
