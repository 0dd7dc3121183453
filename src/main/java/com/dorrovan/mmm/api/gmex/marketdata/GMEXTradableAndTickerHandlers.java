/*
 * Empty deprecated class with no members.
 */
package com.dorrovan.mmm.api.gmex.marketdata;

@Deprecated
public class GMEXTradableAndTickerHandlers {
}
