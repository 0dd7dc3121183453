/*
 * Capability queries a base asset answers: futures, options, stocks and multi-leg instruments.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

public interface BaseAssetExt {
    boolean hasFutures();

    boolean hasOptions();

    boolean hasStocks();

    boolean hasMultiLegs();

}
