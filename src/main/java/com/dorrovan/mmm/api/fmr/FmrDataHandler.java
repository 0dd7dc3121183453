/*
 * Callback that receives a string id, separately for ordinary and fixed data.
 */
package com.dorrovan.mmm.api.fmr;

public interface FmrDataHandler {

    void handleData(String id);

    void handleFixedData(String id);
}
