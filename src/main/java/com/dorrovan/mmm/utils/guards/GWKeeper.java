/*
 * Declares gateway control: query, open and close the gateway, report guard violations, and check
 * whether opening is allowed.
 */
package com.dorrovan.mmm.utils.guards;

public interface GWKeeper {
    boolean isGwOpen();
    void openGW();
    void closeGW();
    void reportGuardViolation(boolean exception, String cause);
    void reportGuardViolation(boolean closeGW, boolean exception, boolean notifyUI, String cause);

    boolean isGwValidForOpen();
}
