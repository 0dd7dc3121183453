/*
 * Supplies the algo flag of a cover order; when it is null, getRegulatoryId falls back to Manual.
 */
package com.dorrovan.mmm.quoting;

public interface CoverInformation {
    AlgoFlag getAlgoFlag();
}
