/*
 * Two-valued Y or N flag with no attached data.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaBlockTradingType {
    Y, N
}
