/*
 * Listener kinds; runner XML must spell them exactly, lowercase.
 */
package com.dorrovan.mmm.api.dictionary;

public enum SimulationWrapperListenerType {
    socket, csv
}
