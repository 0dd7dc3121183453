/*
 * Nine spread type constants, F, N and T0 through T6, with no attached data.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaDistinguishTheSpreadType {
    F,
    N,
    T0,
    T1,
    T2,
    T3,
    T4,
    T5,
    T6
}
