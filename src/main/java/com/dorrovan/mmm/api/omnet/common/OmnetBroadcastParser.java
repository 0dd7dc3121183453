package com.dorrovan.mmm.api.omnet.common;

import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingResult;

/***
 * Interface for parsing Omnet a polling thread result. Used in OmnetPollingHelper.
 */
public interface OmnetBroadcastParser {
	
	/***
	 * Parse an Omnet message.
	 * @param result the Omnet message.
	 */
	void parseBroadcast(OmnetPollingResult result);
	
	/***
	 * Handle an error string.
	 * @param errorMessage the error string.
	 */
	void handleError(String errorMessage);
}
