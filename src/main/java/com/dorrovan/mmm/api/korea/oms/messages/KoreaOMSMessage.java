/*
 * Base type for OMS messages, where each subclass only reports its name.
 */
package com.dorrovan.mmm.api.korea.oms.messages;

public abstract class KoreaOMSMessage {
    public abstract String getName();
}
