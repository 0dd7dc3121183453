package com.dorrovan.mmm.api.gen.oms.listeners;

/**
 * general order ,quote, position ,etc update from the OMS.
 *
 */
public interface OMSListener {
}
