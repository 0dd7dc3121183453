/*
 * Callback that receives the gathered instruments as one list in a single call.
 */
package com.dorrovan.mmm.api.ukraine.listeners;

import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;

import java.util.List;

public interface UAFixDataCollectedListener {

	void fixDataCollected(List<UAInstrumentInfo> instruments);
}
