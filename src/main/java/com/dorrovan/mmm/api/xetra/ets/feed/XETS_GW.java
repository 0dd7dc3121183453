/*
 * Holds a single gateway address string, null until assigned.
 */
package com.dorrovan.mmm.api.xetra.ets.feed;

public class XETS_GW {
    
    public String gatewayAddress = null;
}
